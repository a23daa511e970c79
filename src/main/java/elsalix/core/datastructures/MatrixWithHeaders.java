/*
 * Keeps a dense Jama matrix together with row and column name lists, plus name-to-position maps
 * built from those lists, so cells can be read and written either by position or by name. A file
 * is read whole: its first line supplies the column names, and the later lines supply the row
 * names and values. write produces the same layout, so a written matrix reads back with its names
 * and values. Submatrices are new objects filled by name lookups on this one.
 */
package elsalix.core.datastructures;

import Jama.Matrix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Jama matrix with named rows and columns. The file form is tab-separated: a corner cell and the
 * column names, then a row name and its values a line.
 */
public class MatrixWithHeaders {

	private Matrix data;
	private List<String> rowNames;
	private List<String> columnNames;
	/**
	 * Built once from the name lists; a name that appears twice maps to its last position.
	 */
	private Map<String, Integer> rowIndex;
	private Map<String, Integer> columnIndex;

	public MatrixWithHeaders(List<String> rows, List<String> columns) {
		this.rowNames = new ArrayList<String>(rows);
		this.columnNames = new ArrayList<String>(columns);
		this.rowIndex = index(rowNames);
		this.columnIndex = index(columnNames);
		// Jama starts every cell at zero, which incrementCount relies on for fresh counts.
		this.data = new Matrix(rows.size(), columns.size());
	}

	public MatrixWithHeaders(File file) throws IOException {
		this(Files.readAllLines(file.toPath()));
	}

	private MatrixWithHeaders(List<String> lines) {
		this(rowNames(lines), columnNames(lines));
		// Line i fills row i-1 and token j fills column j-1, skipping the header line and each
		// row's name token; a row with fewer values than columns leaves the rest at zero.
		for(int i = 1; i < lines.size(); i++) {
			String[] tokens = lines.get(i).split("\t");
			for(int j = 1; j < tokens.length; j++) {
				set(i-1, j-1, Double.parseDouble(tokens[j]));
			}
		}
	}

	private static List<String> rowNames(List<String> lines) {
		List<String> rtrn = new ArrayList<String>();
		for(int i = 1; i < lines.size(); i++) {
			rtrn.add(lines.get(i).split("\t")[0]);
		}
		return rtrn;
	}

	private static List<String> columnNames(List<String> lines) {
		String[] tokens = lines.get(0).split("\t");
		List<String> rtrn = new ArrayList<String>();
		for(int i = 1; i < tokens.length; i++) {
			rtrn.add(tokens[i]);
		}
		return rtrn;
	}

	private static Map<String, Integer> index(List<String> names) {
		Map<String, Integer> rtrn = new HashMap<String, Integer>();
		for(int i = 0; i < names.size(); i++) {
			rtrn.put(names.get(i), i);
		}
		return rtrn;
	}

	public void write(String save) throws IOException {
		FileWriter writer = new FileWriter(save);
		// The corner cell is written as "name" and dropped when read back, since column names
		// start at the second token.
		writer.write("name");
		for(String column : columnNames) {
			writer.write("\t" + column);
		}
		writer.write("\n");
		for(int i = 0; i < getNumberRows(); i++) {
			writer.write(rowNames.get(i));
			for(int j = 0; j < getNumberColumns(); j++) {
				writer.write("\t" + data.get(i, j));
			}
			writer.write("\n");
		}
		writer.close();
	}

	public Matrix getData() {
		// The live matrix, so changes made through it show in get and write.
		return data;
	}

	/**
	 * A copy, so that callers may add to it.
	 */
	public List<String> getRowNames() {
		return new ArrayList<String>(rowNames);
	}

	/**
	 * A copy, so that callers may add to it.
	 */
	public List<String> getColumnNames() {
		return new ArrayList<String>(columnNames);
	}

	public int getNumberRows() {
		return rowNames.size();
	}

	public int getNumberColumns() {
		return columnNames.size();
	}

	public int columnDimension() {
		return getNumberColumns();
	}

	public String getColoumnName(int i) {
		return columnNames.get(i);
	}

	public double get(String row, String column) {
		// An unknown row or column name makes the index lookup null, and unboxing it throws
		// NullPointerException.
		return data.get(rowIndex.get(row), columnIndex.get(column));
	}

	public void set(String row, String column, double value) {
		set(rowIndex.get(row), columnIndex.get(column), value);
	}

	public void set(int row, int column, double value) {
		data.set(row, column, value);
	}

	public double[] getRow(String row) {
		// A clone of the row, so writing into the returned array leaves the matrix as it was.
		return data.getArray()[rowIndex.get(row)].clone();
	}

	public void incrementCount(String row, String column) {
		incrementCount(row, column, 1);
	}

	public void incrementCount(String row, String column, double amount) {
		set(row, column, get(row, column)+amount);
	}

	public MatrixWithHeaders submatrixByRowNames(Collection<String> rows) {
		return submatrix(rows, columnNames);
	}

	public MatrixWithHeaders submatrixByColumnNames(Collection<String> columns) {
		return submatrix(rowNames, columns);
	}

	private MatrixWithHeaders submatrix(Collection<String> rows, Collection<String> columns) {
		// Positions come from the order of the given names, so r3, r1 puts r3 at row 0, and each
		// cell is copied by name from this matrix.
		MatrixWithHeaders rtrn = new MatrixWithHeaders(new ArrayList<String>(rows), new ArrayList<String>(columns));
		for(String row : rows) {
			for(String column : columns) {
				rtrn.set(row, column, get(row, column));
			}
		}
		return rtrn;
	}

}
