/*
 * Checks that a matrix survives a write and read by name, and that submatrices keep their names in
 * the caller's order.
 */
package elsalix.core.datastructures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MatrixWithHeadersTest {

	@Test
	public void aWrittenMatrixReadsBackWithItsNamesAndValues(@TempDir Path dir) throws Exception {
		MatrixWithHeaders matrix = new MatrixWithHeaders(List.of("r1", "r2"), List.of("c1", "c2", "c3"));
		matrix.set("r1", "c2", 2.5);
		matrix.incrementCount("r2", "c3");
		// The cell starts at zero, so the two increments leave 1 and then 5.
		matrix.incrementCount("r2", "c3", 4);
		String save = dir.resolve("m.matrix").toString();
		matrix.write(save);

		// Values were written as Java double text, such as 2.5 and 5.0, which parse back exactly.
		MatrixWithHeaders read = new MatrixWithHeaders(new File(save));
		assertEquals(List.of("r1", "r2"), read.getRowNames());
		assertEquals(List.of("c1", "c2", "c3"), read.getColumnNames());
		assertArrayEquals(new double[] {0, 2.5, 0}, read.getRow("r1"));
		assertArrayEquals(new double[] {0, 0, 5}, read.getRow("r2"));
	}

	@Test
	public void submatricesKeepTheNamesInTheOrderGiven() {
		MatrixWithHeaders matrix = new MatrixWithHeaders(List.of("r1", "r2", "r3"), List.of("c1", "c2"));
		for(int r = 0; r < 3; r++) {
			for(int c = 0; c < 2; c++) {
				// Each cell holds ten times its row position plus its column position, so a value
				// tells where it came from.
				matrix.set(r, c, 10*r+c);
			}
		}

		MatrixWithHeaders rows = matrix.submatrixByRowNames(List.of("r3", "r1"));
		assertEquals(List.of("r3", "r1"), rows.getRowNames());
		assertArrayEquals(new double[] {20, 21}, rows.getRow("r3"));
		MatrixWithHeaders columns = matrix.submatrixByColumnNames(Arrays.asList("c2"));
		assertEquals(List.of("c2"), columns.getColumnNames());
		// r2 is row 1 and c2 is column 1, so the single column keeps 11.
		assertArrayEquals(new double[] {11}, columns.getRow("r2"));
	}

}
