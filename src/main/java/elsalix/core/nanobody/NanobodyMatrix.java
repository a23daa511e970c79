/*
 * Turns comma-separated count tables into tab-separated tables of summed, filtered and normalised
 * scores. In each data line the name is in field 1 (nameIndex) and the counts start at field 4
 * (dataStartIndex), except in the parse(String, String) overload, which reads counts from field 2.
 * The main file paths stream the input, add up counts per name and per column, keep names whose
 * total count exceeds a threshold, and derive scores from the column totals. Those scores are
 * reads per million of a column total, a ratio to an expected count taken from the first column,
 * or a count divided by the 99th percentile of a Poisson distribution with that expected mean. The
 * static layout fields and threshold are shared by every method, and main currently runs only
 * normalizeRelativeToGroup.
 */
package elsalix.core.nanobody;

import elsalix.core.annotation.io.BEDFileIO;
import elsalix.core.datastructures.MatrixWithHeaders;
import elsalix.core.math.Statistics;
import elsalix.core.sequence.Sequence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.PascalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;

/**
 * Holds only static helpers plus a constructor that runs the scoring pipeline, so no instance
 * state is kept between calls.
 */
public class NanobodyMatrix {

	/**
	 * Row-total threshold that filter applies in parse(String, String); a row must exceed it
	 * strictly, so a total of exactly 50 is dropped. Methods that take an int minCount parameter
	 * shadow this field.
	 */
	private static double minCount=50;
	/**
	 * Reference sequence; the write methods report the Sequence.distance from each row name to it
	 * and to cherry.
	 */
	static String GFP="PEDTAVYYCSARSRGYVLSVLRSVDSYDYWGQGTQVTVS";
	static String cherry="SLKPDDTAVYYCAANLGNYISSNQRLYGYWGQGTQVTVS";
	static String NNK="MNSLKPEDTAVYYCAA[N10]DYWGQGTQVTVSS";
	/**
	 * getNNK strips this prefix and NNK_END from a row name that starts and ends with them,
	 * leaving the variable middle.
	 */
	static String NNK_START="MNSLKPEDTAVYYCAA";
	static String NNK_END="DYWGQGTQVTVSS";
	/**
	 * Field index of the first count in a comma-separated line. With a header "a,b,c,d,s1,s2" the
	 * data columns are s1 and s2.
	 */
	static int dataStartIndex=4;
	static int nameIndex=1;
	
	/**
	 * Runs the full parse-filter-score pipeline, which writes its table to save; the returned
	 * score matrix is not kept.
	 */
	public NanobodyMatrix(String inputFile, String save) throws IOException{
		parse(inputFile, save);
		
	}
	
	
	/**
	 * Copies the header with ",sum" appended, then each data line whose count sum exceeds minCount
	 * with that sum appended. It ends with a "-1,total" line holding per-column totals and their
	 * grand total. Column totals include every line, filtered or not.
	 */
	private static void count(String input, int minCount, String save) throws IOException {
		
		FileWriter writer=new FileWriter(save);
		List<String> lines=BEDFileIO.loadLines(input);
		String[] tokens=lines.get(0).split(",");
		List<String> columns=new ArrayList<String>();
		List<String> rows=new ArrayList<String>();
		rows.add("total");
		
		for(int i=dataStartIndex; i<tokens.length; i++){
			columns.add(tokens[i]);
			System.err.println(tokens[i]);
		}
		double[] sum=new double[columns.size()];
		
		int counter=0;
		writer.write(lines.get(0) + ",sum\n");
		
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			
			rows.add(name);
			double count=0;
			for(int j=dataStartIndex; j<list.length; j++){
				// Each count is parsed twice, once for the row sum and once for the column total;
				// a non-numeric field throws NumberFormatException.
				count+=Double.parseDouble(list[j]);
				sum[j-dataStartIndex]+=Double.parseDouble(list[j]);
			}
			if(count>minCount){
				counter++;
				writer.write(lines.get(i) + "," + count + "\n");
				System.out.println(name + " " + count + " " + counter);
			}
			 
			rows.add(name);
		}
		
		writer.write("-1,total");
		for(int i=0; i<sum.length; i++){
			writer.write("," + sum[i]);
		}
		writer.write("," + Statistics.sum(sum));
		writer.write("\n");
		
		writer.close();
		
	}

	/**
	 * Builds a matrix with one row per name plus a "total" row, keeping every line whatever its
	 * count. The first pass only logs lines above the minCount field; it does not filter.
	 */
	private static MatrixWithHeaders parse(String input) throws IOException{
		
		List<String> lines=BEDFileIO.loadLines(input);
		String[] tokens=lines.get(0).split(",");
		List<String> columns=new ArrayList<String>();
		List<String> rows=new ArrayList<String>();
		rows.add("total");
		
		for(int i=dataStartIndex; i<tokens.length; i++){
			columns.add(tokens[i]);
			System.err.println(tokens[i]);
		}
		double[] sum=new double[columns.size()];
		
		int counter=0;
		
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			
			rows.add(name);
			double count=sum(list);
			
			if(count>minCount){
				counter++;
				System.out.println(name + " " + count + " " + counter);
			}
			 
			rows.add(name);
		}
		
		MatrixWithHeaders rtrn=new MatrixWithHeaders(rows,columns);
		
		// A second pass fills the cells, because the matrix can only be built once all row names
		// are known. Column totals are accumulated here, not in the first pass.
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			
			
			for(int j=dataStartIndex; j<list.length; j++){
				sum[j-dataStartIndex]+=Double.parseDouble(list[j]);
				// The column name is taken from the header at the same field index, so a data line
				// with more fields than the header throws ArrayIndexOutOfBoundsException.
				rtrn.set(name, tokens[j], Double.parseDouble(list[j]));
			}
			
		}
		
		for(int i=0; i<sum.length; i++){
			rtrn.set("total", columns.get(i), sum[i]);
		}
		return rtrn;
		
	}
	
	/**
	 * Two passes. The first totals every column over all lines and collects names from any line
	 * whose own sum exceeds minCount. The second adds each kept name's counts into the matrix. The
	 * threshold is tested per line: a name whose lines each fall at or below minCount is dropped
	 * even if their combined sum is larger, but once one line passes, all of that name's lines are
	 * added.
	 */
	private static MatrixWithHeaders parse(String input, int minCount) throws IOException{
		
		List<String> lines=BEDFileIO.loadLines(input);
		String[] tokens=lines.get(0).split(",");
		List<String> columns=new ArrayList<String>();
		List<String> rows=new ArrayList<String>();
		rows.add("total");
		
		for(int i=dataStartIndex; i<tokens.length; i++){
			columns.add(tokens[i]);
			System.err.println(tokens[i]);
		}
		double[] sum=new double[columns.size()];
		
		int counter=0;
		
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			double count=sum(list);
			
			for(int j=dataStartIndex; j<list.length; j++){
				sum[j-dataStartIndex]+=Double.parseDouble(list[j]);
			}
			
			if(count>minCount){
				counter++;
				// rows is a list, so contains scans it linearly; this check is what keeps each
				// name to a single row.
				if(!rows.contains(name)){rows.add(name);}
			}
			if(i%100000==0){
				System.err.println(i + " " + counter + " " + name + " " + count);
			}
			 
		}
		
		System.err.println(rows.size() + " " + counter );
		
		MatrixWithHeaders rtrn=new MatrixWithHeaders(rows,columns);
		for(int i=0; i<sum.length; i++){
			rtrn.set("total", columns.get(i), sum[i]);
			System.err.println(columns.get(i) + " " + sum[i]);
		}
		
		counter=0;
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			
			// Uses update rather than set so that repeated lines with one name add up instead of
			// replacing each other.
			if(rows.contains(name)){
				if(counter%1000==0){
					System.err.println(name + " " + counter);
					
				}
				for(int j=dataStartIndex; j<list.length; j++){
					update(rtrn, name, tokens[j], Double.parseDouble(list[j]));
				}
				counter++;
			}
			
		}
		
		return rtrn;
		
	}


	/**
	 * Adds val to whatever the cell already holds.
	 */
	private static void update(MatrixWithHeaders rtrn, String row,
			String col, double val) {
		double newVal=rtrn.get(row, col)+val;
		rtrn.set(row, col, newVal);
	}


	/**
	 * Sums the count fields of one split line, starting at dataStartIndex; the name and leading
	 * fields are skipped.
	 */
	private static double sum(String[] list) {
		double count=0;
		for(int j=dataStartIndex; j<list.length; j++){
			count+=Double.parseDouble(list[j]);
		}
		return count;
	}


	/**
	 * Reads all lines into a matrix, drops rows whose total does not exceed the minCount field,
	 * then scores each cell against its expected share of the row's reads. It writes counts and
	 * scores through the double[] overload of write and returns the score matrix.
	 */
	private static MatrixWithHeaders parse(String input, String save) throws IOException{
		
		List<String> lines=BEDFileIO.loadLines(input);
		String[] tokens=lines.get(0).split(",");
		List<String> columns=new ArrayList<String>();
		List<String> rows=new ArrayList<String>();
		
		// This overload reads counts from field 2, not from dataStartIndex; the name is still at
		// nameIndex.
		for(int i=2; i<tokens.length; i++){
			columns.add(tokens[i]);
			System.err.println(tokens[i]);
		}
		// Column totals cover every line, including lines that filter later removes, so the column
		// shares below come from the unfiltered data.
		double[] sum=new double[columns.size()];
		
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			 
			rows.add(name);
		}
		
		MatrixWithHeaders rtrn=new MatrixWithHeaders(rows,columns);
		
		for(int i=1; i<lines.size(); i++){
			String[] list=lines.get(i).split(",");
			String name=list[nameIndex];
			
			for(int j=2; j<list.length; j++){
				sum[j-2]+=Double.parseDouble(list[j]);
				rtrn.set(name, tokens[j], Double.parseDouble(list[j]));
			}
			 
			rows.add(name);
		}
		
		rtrn=filter(rtrn, minCount);
		

		
		
		for(int i=0; i<sum.length; i++){
			System.out.println(sum[i]);
		}
		
		
		double totalSum=Statistics.sum(sum);
		//First construct scores based on norming to global distribution...
		MatrixWithHeaders normMatrix2=new MatrixWithHeaders(rtrn.getRowNames(), rtrn.getColumnNames());
		for(String row : rtrn.getRowNames()){
			for(int i=0; i<rtrn.columnDimension(); i++){
				
				
				// Column index i is used both for the matrix and for sum[i], so the matrix's
				// column order must match the header order.
				double score=rtrn.get(row, rtrn.getColoumnName(i));
				
				// The expected mean is the row total times this column's share of all reads,
				// floored at 1. Example: with column totals 600 and 400 and a row totalling 100,
				// column 0 gets mean 60. The score is the count divided by the 99th Poisson
				// percentile of that mean, so it rises above 1 only when the count exceeds that
				// percentile.
				double p=sum[i]/totalSum;
				double mean=Math.max(1, Statistics.sum(rtrn.getRow(row))*p);
				double expected=percentile(mean, .99);
				
				double norm=score/expected;
				normMatrix2.set(row, rtrn.getColoumnName(i), norm);
			}
		}
		
		
		
		
		write(rtrn, normMatrix2, sum, save);
		return normMatrix2;
		
	}
	
	
	/**
	 * Writes one tab-separated line per row. Each row name must contain ":" so it splits into a
	 * name and a barcode, or the index 1 lookup throws. The line carries both reference distances,
	 * the NNK middle or "NA", the row sum, the counts and then both normalised rows. All three
	 * matrices must share the row names.
	 */
	private static void write(MatrixWithHeaders countMatrix, MatrixWithHeaders normMatrix1, MatrixWithHeaders normMatrix2    , String save) throws IOException{
		FileWriter writer=new FileWriter(save);
		
		for(String row : countMatrix.getRowNames()){
			double[] vals=countMatrix.getRow(row);
			String name=row.split(":")[0];
			String barcode=row.split(":")[1];
			double sum=Statistics.sum(vals);
			
			writer.write(name + "\t" + barcode+ "\t" + distance(name, GFP) + "\t" + distance(name, cherry) + "\t" + getNNK(name, NNK_START, NNK_END)+   "\t" +sum);
			for(int i=0; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			vals=normMatrix1.getRow(row);
			for(int i=0; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			
			vals=normMatrix2.getRow(row);
			for(int i=0; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			writer.write("\n");
			
		}
		writer.close();
		
	}
	
	/**
	 * Writes a header of count columns and then enrichment columns starting at column index 1, so
	 * column 0 gets no enrichment column. Row lines follow the same layout and include only rows
	 * where hasEnrichment finds a positive score.
	 */
	private static void write(MatrixWithHeaders countMatrix, MatrixWithHeaders normMatrix1    ,double[] sum, String save) throws IOException{
		FileWriter writer=new FileWriter(save);
		
		writer.write("NNK\tsum");
		for(int i=0; i<countMatrix.columnDimension(); i++){
			String name=countMatrix.getColoumnName(i);
			writer.write("\t" + name +" count");
		}
		for(int i=1; i<countMatrix.columnDimension(); i++){
			String name=countMatrix.getColoumnName(i);
			writer.write("\t" + name +" enrichment");
		}
		
		writer.write("\n");
		
		for(String row : countMatrix.getRowNames()){
			double[] vals=countMatrix.getRow(row);
			double[] enrichments=normMatrix1.getRow(row);
			if(hasEnrichment(enrichments)){
			String name=row;
			double count=Statistics.sum(vals);
			
			writer.write(name  + "\t" +count);
			for(int i=0; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			vals=normMatrix1.getRow(row);
			for(int i=1; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			writer.write("\n");
			}
			
			
		}
		writer.close();
		
	}
	
	/**
	 * True as soon as any value is strictly positive; an empty array or an all-zero or
	 * all-negative row gives false.
	 */
	private static boolean hasEnrichment(double[] enrichments) {
		for(int i=0;i<enrichments.length; i++){
			if(enrichments[i]>0){
				return true;
			}
		}
		return false;
	}


	/**
	 * Keeps the rows whose summed values strictly exceed minCount2, in the order getRowNames
	 * returns them.
	 */
	private static MatrixWithHeaders filter(MatrixWithHeaders rtrn, double minCount2) {
		List<String> toUse=new ArrayList<String>();
		for(String row: rtrn.getRowNames()){
			double[] vals=rtrn.getRow(row);
			double sum=Statistics.sum(vals);
			if(sum>minCount2){
				toUse.add(row);
			}
		}
		return rtrn.submatrixByRowNames(toUse);
	}


	/**
	 * Returns the smallest k with P(X <= k) >= percentile for a Poisson with the given mean, never
	 * less than 1. This floor keeps callers that divide by the result from dividing by zero. A
	 * mean of zero or less returns 1.
	 */
	private static double percentile(double mean, double percentile) {
		double rtrn=1;
		
		if(mean>0){
			PoissonDistribution dist = new PoissonDistribution(mean);
			rtrn= Math.max(rtrn, dist.inverseCumulativeProbability(percentile));
		}
		
		return rtrn;
	}

	/**
	 * Poisson cumulative probability P(X <= observed); a mean of zero or less returns 0.
	 */
	private static double pval(double mean, int observed) {
		double p=0;
		if(mean>0){
			PoissonDistribution dist = new PoissonDistribution(mean);
			p=dist.cumulativeProbability(observed);
		}
		return p;
	}


	/**
	 * Sets each cell to log2 of its value over the mean of its row. Example: row (4, 1, 1) has
	 * mean 2, so its first cell becomes 1 and the others -1. Cells with a zero score, or in a row
	 * whose mean is zero, are left unset.
	 */
	private static MatrixWithHeaders normToInput(MatrixWithHeaders matrix) {
		MatrixWithHeaders rtrn=new MatrixWithHeaders(matrix.getRowNames(), matrix.getColumnNames());
		
		for(String row : matrix.getRowNames()){
			for(String column : matrix.getColumnNames()){
				double score=matrix.get(row, column);
				double input=Statistics.mean(matrix.getRow(row));
				
				double norm=Math.log(score/input)/Math.log(2);
				if(input>0&& score>0) {rtrn.set(row, column, norm);}
			}
			
		}
		return rtrn;
	}

	/**
	 * Same per-row layout as the three-matrix write, but without the row sum and with only one
	 * block of values.
	 */
	private static void write(MatrixWithHeaders matrix, String save) throws IOException{
		FileWriter writer=new FileWriter(save);
		
		for(String row : matrix.getRowNames()){
			double[] vals=matrix.getRow(row);
			String name=row.split(":")[0];
			String barcode=row.split(":")[1];
			
			writer.write(name + "\t" + barcode+ "\t" + distance(name, GFP) + "\t" + distance(name, cherry) + "\t" + getNNK(name, NNK_START, NNK_END));
			for(int i=0; i<vals.length; i++){
				writer.write("\t" + vals[i]);
			}
			writer.write("\n");
			
		}
		writer.close();
		
	}


	private static boolean contains(String name, String nnkStart, String nnkEnd) {
		if(name.startsWith(nnkStart) && name.endsWith(nnkEnd)){
			return true;
		}
		return false;
	}
	/**
	 * replaceAll treats the prefix and suffix as regular expressions and removes every occurrence,
	 * not only those at the ends. Example: NNK_START + "ABC" + NNK_END gives "ABC". Names without
	 * both ends give "NA".
	 */
	private static String getNNK(String name,String nnkStart, String nnkEnd) {
		if(name.startsWith(nnkStart) && name.endsWith(nnkEnd)){
			String newSeq=name.replaceAll(nnkStart, "");
			newSeq=newSeq.replaceAll(nnkEnd, "");
			return newSeq;
		}
		return "NA";
	}


	private static int distance(String name, String gfp) {
		return Sequence.distance(name, gfp);
	}


	/**
	 * Counts values strictly greater than 1, not greater than 0.
	 */
	private static int countIfPos(double[] vals) {
		int count=0;
		for(int i=0; i<vals.length;i++){
			if(vals[i]>1){
				count=count+1;
			}
		}
		return count;
	}


	/**
	 * Scales each column down to the smallest column total in the "total" row: proportion = min /
	 * column total. Each cell becomes the Poisson median of count × proportion. Example: with
	 * totals 1000 and 500, a count of 40 in the first column gets mean 20 and median 20. The added
	 * "sum" column holds the mean of the new values over the original columns.
	 */
	private static MatrixWithHeaders downsampleMatrix(MatrixWithHeaders matrix) {
		double min=Statistics.min(matrix.getRow("total"));
		List<String> columns=matrix.getColumnNames();
		columns.add("sum");
		MatrixWithHeaders rtrn=new MatrixWithHeaders(matrix.getRowNames(), columns);
		
		double[] proportion=new double[matrix.getColumnNames().size()];
		
		for(int i=0; i<matrix.getColumnNames().size(); i++){
			String name=matrix.getColumnNames().get(i);
			double total=matrix.get("total", name);
			proportion[i]=min/total;
		}
		
		for(String row : matrix.getRowNames()){
			
			double sum=0;
			for(int i=0; i<matrix.getColumnNames().size(); i++){
				String column=matrix.getColumnNames().get(i);					
				double val=matrix.get(row, column);
				
				double mean=val*proportion[i];
				double newVal=percentileOfPoisson(mean, .5);
				sum=sum+newVal;
				rtrn.set(row, column, newVal);
				}	
				rtrn.set(row, "sum", sum/matrix.getNumberColumns());
			}
			
		
		return rtrn;
	}
	
	/**
	 * Each entry as a fraction of the array's sum; a zero sum yields NaN.
	 */
	private static double[] proportionsOfTotal(double[] totals) {
		double sum=Statistics.sum(totals);
		
		double[] proportion=new double[totals.length];
		for(int i=0; i<totals.length; i++){
			double total=totals[i];
			proportion[i]=total/sum;
			System.out.println(totals[i] + "\t" + proportion[i]);
		}
		
		return proportion;
		
	}
	
	/**
	 * Each entry relative to the first entry, so proportion[0] is 1. Example: totals (200, 50,
	 * 400) give (1, 0.25, 2). A first entry of 0 yields Infinity or NaN.
	 */
	private static double[] proportionsOfInput(double[] totals) {
		double input=totals[0];
		
		double[] proportion=new double[totals.length];
		for(int i=0; i<totals.length; i++){
			double total=totals[i];
			proportion[i]=total/input;
			System.out.println(totals[i] + "\t" + proportion[i]);
		}
		
		return proportion;
		
	}


	/**
	 * Divides each cell by its column's value in the "total" row, and puts the sum of those
	 * fractions in an added "sum" column.
	 */
	private static MatrixWithHeaders fractionMatrix(MatrixWithHeaders matrix) {
		List<String> columns=matrix.getColumnNames();
		columns.add("sum");
		MatrixWithHeaders rtrn=new MatrixWithHeaders(matrix.getRowNames(), columns);
		
		for(String row : matrix.getRowNames()){
			
			double sum=0;
			for(int i=0; i<matrix.getColumnNames().size(); i++){
				String column=matrix.getColumnNames().get(i);
				double total=matrix.get("total", column);
				double val=matrix.get(row, column);
				double p=val/total;
				sum=sum+p;
				rtrn.set(row, column, p);
				}	
				rtrn.set(row, "sum", sum);
			}
			
		
		return rtrn;
	}
	

	/**
	 * Draws one random Poisson value with mean p × val; a mean of zero or less returns 0 without
	 * sampling.
	 */
	private static double sample(double val, double p) {
		double mean=p*val;
		if(mean>0){
			PoissonDistribution dist = new PoissonDistribution(mean);
			return dist.sample();
		}
		else{return 0;}
		
		
	}

	/**
	 * Selects rows by the count in the first column of matrix, but returns them from downsampled,
	 * so every kept name must also be a row there.
	 */
	private static MatrixWithHeaders filterByInput(MatrixWithHeaders matrix, MatrixWithHeaders downsampled, int minCount) {
		List<String> list=new ArrayList<String>();
		
		for(String row : matrix.getRowNames()){
			String col=matrix.getColoumnName(0);
			double count=matrix.get(row, col);
			if(count>minCount){
				list.add(row);
			}
		}
		MatrixWithHeaders rtrn=downsampled.submatrixByRowNames(list);
		return rtrn;
	}
	

	/**
	 * Like filterByInput, but tests the sum over all of a row's columns.
	 */
	private static MatrixWithHeaders filterBySum(MatrixWithHeaders matrix, MatrixWithHeaders downsampled, int minCount) {
		List<String> list=new ArrayList<String>();
		
		for(String row : matrix.getRowNames()){
			
			double count=Statistics.sum(matrix.getRow(row));
			if(count>minCount){
				list.add(row);
			}
		}
		MatrixWithHeaders rtrn=downsampled.submatrixByRowNames(list);
		return rtrn;
	}
	
	/**
	 * Streams the file once. It adds up the counts of all lines sharing a name in a TreeMap, so
	 * output is sorted by name, and adds up column totals over every line. It then writes the
	 * header to four files, a "total" line to the collapsed and filtered files, and every name to
	 * the collapsed file. Names whose summed counts exceed minCount also go to the filtered,
	 * per-million and enrichment files.
	 */
	private static void collapseByName(String input, int minCount) throws IOException{
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		int counter=0;
		
		Map<String, double[]> map=new TreeMap<String, double[]>();
		double[] totals=null;
		FileWriter writerCollapsed=new FileWriter(input + ".collapsed.counts");
		FileWriter writerFiltered=new FileWriter(input + ".filtered"+minCount + ".counts");
		FileWriter writerNorm=new FileWriter(input + ".normToTotal.scores");
		FileWriter writerEnrich=new FileWriter(input + ".enrichmentToInput.scores");
		
		while ((nextLine=reader.readLine()) != null)   {
			  // The first line is taken as the header; its field count fixes the width of totals,
			  // so a data line with more count fields than the header overflows totals.
			  if(counter==0){
			  	String[] list=nextLine.split(",");
			  	write(list, writerCollapsed);
			  	write(list, writerFiltered);
			  	write(list, writerNorm);
			  	write(list, writerEnrich, "sum");
			 
			  	int dataSize=(list.length-dataStartIndex);
			  	totals=new double[dataSize];
			  }
			  else if(counter >0){
			  	String[] list=nextLine.split(",");
			  	String name=list[nameIndex];
			  	double[] vals=getVals(list);
			  	
			  	totals=sum(vals, totals);
			  	
			  	if(!map.containsKey(name)){
			  		// The first array for a name is stored as is; later lines go through merge,
			  		// which builds a new array, so totals is never aliased by a map value.
			  		map.put(name, vals);
			  	}
			  	else{
			  		double[] merged=merge(vals, map.get(name));
			  		map.put(name, merged);
			  	}
			  			  	
			  	
			 }
			 
			  	  
			  counter++;
			  if(counter%100000==0){
			  	System.err.println(counter);
			  }
		}
		reader.close();
		
		//Print total line...
		write("total", totals, writerCollapsed);
		write("total", totals, writerFiltered);
		
		// Column totals relative to the first count column, which the enrichment file uses as the
		// input reference.
		double[] proportion=proportionsOfInput(totals);
		
		//Write collapsed and filtered files
		for(String name : map.keySet()){
			write(name, map.get(name), writerCollapsed);	

			double sum=Statistics.sum(map.get(name));
		  	if(sum>minCount){
			  	write(name, map.get(name), writerFiltered);	
			  	writeNorm(name, map.get(name), writerNorm, totals);
			  	writeEnrich(name, map.get(name), writerEnrich, totals, proportion);
		  	}
		}
			
		writerCollapsed.close();
		writerFiltered.close(); 
		writerNorm.close();
		writerEnrich.close();
		
	}
	
	
	/**
	 * For each column, the expected count is the name's first-column count (at least 1) times that
	 * column's total over the first column's total, and the score is the count over the 99th
	 * Poisson percentile of that mean. Example: totals (1000, 500) and a name with (10, 30) give
	 * column 1 mean 5, percentile 11 and score about 2.73. Column 0 gets percentile 18 and score
	 * about 0.56. The line ends with the raw count sum.
	 */
	private static void writeEnrich(String name, double[] vals,
			FileWriter writer, double[] totals, double[] proportion) throws IOException {
		
		writer.write(name);
		for(int i=0; i<vals.length; i++){
			double val=vals[i];
			
			double inputVal=Math.max(1, vals[0]);
			double mean=inputVal*proportion[i];
			
			
			double expected=percentile(mean, .99);
			double norm=val/expected;
			writer.write("\t" + norm);
		}
		
		//Write sum also
		writer.write("\t" + Statistics.sum(vals));
		writer.write("\n");
		
	}




	/**
	 * Does the same per-name aggregation without writing anything and adds the column totals under
	 * the key "total". That entry replaces any data name that is literally "total".
	 */
	private static Map<String, double[]> collapseByName(String input) throws IOException {
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		int counter=0;
		
		Map<String, double[]> map=new TreeMap<String, double[]>();
		double[] totals=null;

		while ((nextLine=reader.readLine()) != null)   {
			  if(counter==0){
			  
			  	String[] list=nextLine.split(",");
			  	int dataSize=(list.length-dataStartIndex);
			  	totals=new double[dataSize];
			  }
			  else if(counter>0){
			  	String[] list=nextLine.split(",");
			  	String name=list[nameIndex];
			  	double[] vals=getVals(list);
			  	
			  	totals=sum(vals, totals);
			  	
			  	if(!map.containsKey(name)){
			  		map.put(name, vals);
			  	}
			  	else{
			  		double[] merged=merge(vals, map.get(name));
			  		map.put(name, merged);
			  	}
			  			  	
			  }
			 
			  	  
			  counter++;
			  if(counter%100000==0){
			  	System.err.println(counter);
			  }
		}
		reader.close();
		map.put("total", totals);
		return map;
	}


	/**
	 * Joins two collapsed files on name. A name missing from one file is padded with zeros of that
	 * file's width, so every output line has the same number of fields. Lines are printed to
	 * standard output in sorted order when the combined sum exceeds minCount, and the "total" key
	 * of both maps takes part like any name.
	 */
	private static void mergeFiles(String input1, String input2, int minCount) throws IOException {
		String header=getHeader(input1, input2);
		System.out.println(header);
		
		Map<String, double[]> map1=collapseByName(input1);
		Map<String, double[]> map2=collapseByName(input2);
		double[] empty1=new double[map1.get("total").length];
		double[] empty2=new double[map2.get("total").length];
		
		
		Collection<String> allKeys=new TreeSet<String>();
		allKeys.addAll(map1.keySet());
		allKeys.addAll(map2.keySet());
		
		
		
		for(String key : allKeys){
			
			double[] v1=get(map1, key, empty1);
			double[] v2=get(map2, key, empty2);
			double sum=Statistics.sum(v1)+Statistics.sum(v2);
			if(sum>minCount){write(key, v1, v2);}
			
		}
		
		
		
	}


	/**
	 * Joins the first file's name header with the count headers of both files, tab-separated.
	 */
	private static String getHeader(String input1, String input2) throws IOException {
		String[] header1=getHeader(input1);
		String[] header2=getHeader(input2);
		
		String line=header1[0];
		for(int i=1; i<header1.length;i++)
			line=line + "\t" + header1[i];
		for(int i=1; i<header2.length;i++)
			line=line + "\t" + header2[i];
		
		return line;
	}


	/**
	 * Returns the name-column header followed by the count-column headers of the first line, or
	 * null for an empty file.
	 */
	private static String[] getHeader(String input) throws IOException {
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		
		String nextLine;
		String[] rtrn=null;
		if ((nextLine=reader.readLine()) != null) {
			String[] list=nextLine.split(",");
			rtrn=new String[(list.length-dataStartIndex)+1];
			rtrn[0]=list[nameIndex];
			for(int i=dataStartIndex; i<list.length; i++){
				rtrn[(i-dataStartIndex)+1]=list[i];
			}
		}
		reader.close();
		
		return rtrn;
	}


	/**
	 * Returns the default array when the key is absent; the default is shared, not copied.
	 */
	private static double[] get(Map<String, double[]> map1, String key,
			double[] empty1) {
		if(map1.containsKey(key))
			return map1.get(key);
		return empty1;
	}


	/**
	 * Prints the key and both value arrays as one tab-separated line to standard output.
	 */
	private static void write(String key, double[] v1, double[] v2) {
		String line=key;
		
		for(int i=0; i<v1.length;i++)
			line=line + "\t" + v1[i];
		
		for(int i=0; i<v2.length;i++)
			line=line + "\t" + v2[i];
		
		System.out.println(line);
		
	}



	/**
	 * Adds ds into totals in place and returns the same array; totals must be at least as long as
	 * ds.
	 */
	private static double[] sum(double[] ds, double[] totals) {
		for(int i=0; i<ds.length; i++){
			totals[i]+=ds[i];
		}
		return totals;
	}

	/**
	 * Parses the count fields, from dataStartIndex to the end, into a new array.
	 */
	private static double[] getVals(String[] list) {
		double[] rtrn=new double[list.length-dataStartIndex];
		for(int i=dataStartIndex; i<list.length; i++){
			rtrn[i-dataStartIndex]=Double.parseDouble(list[i]);
		}
		return rtrn;
	}


	/**
	 * Returns a new element-wise sum sized by vals; ds must be at least as long.
	 */
	private static double[] merge(double[] vals, double[] ds) {
		double[] rtrn=new double[vals.length];
		
		for(int i=0; i<vals.length; i++){
			rtrn[i]=vals[i]+ds[i];
		}
		return rtrn;
	}



	/**
	 * Streams the comma-separated input once, writing the tab-separated header and every line
	 * whose count sum exceeds minCount, followed by a "total" line. Column totals include the
	 * lines that were filtered out. It then derives per-million and Poisson-scored files from that
	 * output.
	 */
	private static String filterFileBySum(String input, int minCount, String save) throws IOException{
		String output=save+".filtered" + minCount + ".counts";
		FileWriter writer=new FileWriter(output);
		double[] sum=new double[0];
		String[] names=new String[0];
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		int counter=0;
		while ((nextLine=reader.readLine()) != null)   {
			  if(counter==0){
				  String[] list=nextLine.split(",");
				  sum=new double[(list.length-dataStartIndex)];
				  names=new String[(list.length-dataStartIndex)];
				  
				  for(int i=dataStartIndex; i<list.length; i++){
					  names[i-dataStartIndex]=list[i];
					  
				  }
				  write(list, writer);
			  }
			  else if (counter > 0) {
				  String[] list=nextLine.split(",");
				  double count=sum(list);
				  if(count>minCount){
					  write(list, writer);
				  }
				  
				  for(int j=dataStartIndex; j<list.length; j++){
					  sum[j-dataStartIndex]+=Double.parseDouble(list[j]);
				  }
			  }
			  	  
			  counter++;
			  if(counter%100000==0){
				  System.err.println(counter);
				  }
			  }
		reader.close();
		
		write("total", sum, writer);
		writer.close();
		
		
		// Both derived files read the tab-separated output just written, where field 0 is the name
		// and field i holds column i-1 of sum.
		divideByTotal(output, sum, save+".filtered" + minCount + ".divideByTotal.scores");
		downSampleCounts(output, sum, save+".filtered" + minCount + ".normCounts.scores");
		return output;
			 
	}
	
	/**
	 * Copies the header, then scores every later line, including the final "total" line. Expected
	 * mean is the line's first count (at least 1) times its column's total over the first column's
	 * total, and the score is the count over the 99th Poisson percentile of that mean. Each line
	 * ends with the largest score in it.
	 */
	private static void downSampleCounts(String input, double[] sum, String output) throws IOException{
		
		FileWriter writer=new FileWriter(output);
		double[] proportion=proportionsOfInput(sum);
		
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		int counter=0;
		while ((nextLine=reader.readLine()) != null)   {
			  if(counter==0){
				  writer.write(nextLine + "\n");
			  }
			  else if (counter > 0) {
				  	String[] tokens=nextLine.split("\t");
				  writer.write(tokens[0]);
				  double max=0;
				  for(int i=1; i<tokens.length; i++){
					  double val=Double.parseDouble(tokens[i]);
					  double inputVal=Math.max(1, Double.parseDouble(tokens[1]));
					  double mean=inputVal*proportion[i-1];
					  
					  
					  double expected=percentile(mean, .99);
					  double norm=val/expected;
					  max=Math.max(max, norm);
					  
					  
					  writer.write("\t" + norm);
				  	}
				  writer.write("\t" + max);
				  writer.write("\n");
			  }
			  	  
			  counter++;
			  if(counter%100000==0){
				  System.err.println(counter);
				  }
			  }
		reader.close();
		
		writer.close();
		
		
	}

	/**
	 * Same inverse-CDF lookup as percentile, but floored at 0 instead of 1, so callers get 0 for a
	 * mean of zero or less.
	 */
	public static double percentileOfPoisson(double mean, double percentile) {
		double rtrn=0;
		if(mean>0){
			PoissonDistribution dist = new PoissonDistribution(mean);
			rtrn= Math.max(rtrn, dist.inverseCumulativeProbability(percentile));
		}
		return rtrn;
	}



	/**
	 * Rescales each value to counts per million of its column total. Example: 25 in a column
	 * totalling 500000 becomes 50. The "total" line therefore becomes 1000000 in every column.
	 */
	private static void divideByTotal(String input, double[] sum, String output) throws IOException{
		FileWriter writer=new FileWriter(output);
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		int counter=0;
		while ((nextLine=reader.readLine()) != null)   {
			  if(counter==0){
				  writer.write(nextLine + "\n");
			  }
			  else if (counter > 0) {
				  	String[] tokens=nextLine.split("\t");
				  writer.write(tokens[0]);
				  for(int i=1; i<tokens.length; i++){
					  double score=Double.parseDouble(tokens[i]);
					  double val=(score/sum[(i-1)])*1000000;
					  writer.write("\t" + val);
				  }
				  writer.write("\n");
			  }
			  	  
			  counter++;
			  if(counter%100000==0){
				  System.err.println(counter);
				  }
			  }
		reader.close();
		writer.close();
	}
	

	/**
	 * Converts a split comma-separated line into tab-separated form, keeping the name field and
	 * the count fields and dropping the fields in between.
	 */
	private static void write(String[] list, FileWriter writer) throws IOException {
		writer.write(list[nameIndex]);
		for(int i=dataStartIndex; i<list.length; i++){
			writer.write("\t" + list[i]);
		}
		writer.write("\n");
		
	}
	
	/**
	 * Same as the two-argument form, with one extra trailing field.
	 */
	private static void write(String[] list, FileWriter writer, String append) throws IOException {
		writer.write(list[nameIndex]);
		for(int i=dataStartIndex; i<list.length; i++){
			writer.write("\t" + list[i]);
		}
		
		writer.write("\t" + append);
		writer.write("\n");
		
	}
	
	/**
	 * Writes a name and its values as one tab-separated line.
	 */
	private static void write(String name, double[] sum, FileWriter writer) throws IOException {
		writer.write(name);
		for(int i=0; i<sum.length; i++){
			writer.write("\t" + sum[i]);
		}
		writer.write("\n");
		
	}
	
	/**
	 * Writes each value as counts per million of the matching column total; a zero total yields
	 * Infinity or NaN.
	 */
	private static void writeNorm(String name, double[] sum, FileWriter writer, double[] totals) throws IOException {
		writer.write(name);
		for(int i=0; i<sum.length; i++){
			double norm=((sum[i]/totals[i])*1000000);
			writer.write("\t" + norm);
		}
		writer.write("\n");
		
	}
	
	/**
	 * Reads a tab-separated table whose header is copied to both outputs and which must contain a
	 * row named "total"; without it, proportionsOfInput fails on null. A repeated name keeps only
	 * its last line. For each name, the expected count is its first value times the column's total
	 * over the first column's total, and enrichment is value over expected. Example: totals (1000,
	 * 500) and a name with (10, 30) give expected (10, 5) and enrichment (1, 6).
	 */
	private static void normalizeRelativeToGroup(String input) throws IOException{
		FileWriter writer=new FileWriter(input + ".relativeNorm.enrichments");
		FileWriter writerExpected=new FileWriter(input + ".expected.scores");
		Map<String, double[]> map=new TreeMap<String, double[]>();
		
		int counter=0;
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		String nextLine;
		while ((nextLine=reader.readLine()) != null){
			String[] tokens=nextLine.split("\t");
			if(counter==0){
				//For header
				writer.write(nextLine + "\n");
				writerExpected.write(nextLine + "\n");
			}
			else if(counter>0){
				String name=tokens[0];
				double[] vals=new double[tokens.length-1];
				
				for(int i=1; i<tokens.length; i++){
					vals[i-1]=Double.parseDouble(tokens[i]);
				}
				map.put(name,  vals);
			}
			counter++;
		}  
		reader.close();
		


		
		int numPerm=100;
		double[] proportions = proportionsOfInput(map.get("total"));
		for(String name : map.keySet()){
			double[] vals=map.get(name);
			double[] enrichment=new double[vals.length];
			double[] expectedScores=new double[vals.length];
			
			for(int i=0; i<proportions.length; i++){
				int n=(int)Math.rint(vals[0]);
				
				double mean=vals[0]*proportions[i];
				
				double expected=mean;
				expectedScores[i]=expected;
				enrichment[i]=vals[i]/expected;
			}
			write(name, enrichment, writer);
			write(name, expectedScores, writerExpected);
		}
		
		writer.close();
		writerExpected.close();
	}


	/**
	 * Repeats the binomial draw numPerm times, giving an empirical distribution of downsampled
	 * counts.
	 */
	private static int[] downsample(int n, double p, int numPerm) {
		int[] rtrn=new int[numPerm];
		for(int i=0; i<rtrn.length; i++){
			rtrn[i]=downsample(n, p);
		}
		return rtrn;
	}

	/**
	 * Draws a binomial(n, p) value by running n Bernoulli trials with Math.random.
	 */
	private static int downsample(int n, double p) {
		int rtrn=0;
		for(int i=0; i<n; i++){
			if(Math.random()<p){rtrn=rtrn+1;}
		}
		return rtrn;
	}

	/**
	 * Inverse CDF of a Pascal (negative binomial) distribution with n successes and success
	 * probability p.
	 */
	private static double negBinomialPercentile(int n, double p, double percentile) {
		PascalDistribution dist = new PascalDistribution(n, p);
		return dist.inverseCumulativeProbability(percentile);
		
	}

	/**
	 * With two or more arguments, main runs normalizeRelativeToGroup on args[0] and exits the JVM;
	 * with fewer, it prints the usage line.
	 */
	public static void main(String[] args) throws IOException {

		if(args.length>1){
			normalizeRelativeToGroup(args[0]);
			System.exit(0);
			String input=args[0];
			int minCount=Integer.parseInt(args[1]);
			collapseByName(input, minCount);
			System.exit(0);
	  		filterFileBySum(args[0], Integer.parseInt(args[2]), args[1]);
		}
		else{System.err.println(" args[0]=input1 \n args[1]= min counts ");}
		
	}	
		
}
