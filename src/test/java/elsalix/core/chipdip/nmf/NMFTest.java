/*
 * Tests NMF from the command line and directly. Through main, it reads a named matrix file,
 * factorizes it into two factors and writes W and H files whose names line up with the input. The
 * direct factorize path must keep both factors non-negative while bringing their product close to
 * V.
 */
package elsalix.core.chipdip.nmf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elsalix.core.TestFiles;
import elsalix.core.datastructures.MatrixWithHeaders;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NMFTest {

	// Rank 2: r2 is twice r1 and r4 is r2 plus r3.
	static double[][] V = {{1, 2, 3}, {2, 4, 6}, {1, 0, 1}, {3, 4, 7}};

	@Test
	public void mainWritesFactorsWhoseProductIsTheInput(@TempDir Path dir) throws Exception {
		String input = TestFiles.write(dir, "v.matrix", "name\tc1\tc2\tc3", "r1\t1\t2\t3", "r2\t2\t4\t6", "r3\t1\t0\t1", "r4\t3\t4\t7");
		String save = dir.resolve("out").toString();
		// The arguments are the input matrix file, the number of factors, which sets the k0 and k1
		// names, and the prefix the two output files are named from.
		NMF.main(new String[] {input, "2", save});

		MatrixWithHeaders w = new MatrixWithHeaders(new File(save + ".W.matrix"));
		MatrixWithHeaders h = new MatrixWithHeaders(new File(save + ".H.matrix"));
		assertEquals(Arrays.asList("r1", "r2", "r3", "r4"), w.getRowNames());
		assertEquals(Arrays.asList("k0", "k1"), w.getColumnNames());
		assertEquals(Arrays.asList("k0", "k1"), h.getRowNames());
		assertEquals(Arrays.asList("c1", "c2", "c3"), h.getColumnNames());
		// W (4x2) times H (2x3) must give back every entry of V within 0.1.
		assertClose(w.getData().times(h.getData()).getArray());
	}

	@Test
	public void randomStartStaysNonNegativeAndApproachesV() {
		NMF nmf = new NMF(new Array2DRowRealMatrix(V), 2, 1000, 0.0001, false);
		nmf.factorize();
		for(RealMatrix m : new RealMatrix[] {nmf.getW(), nmf.getH()}) {
			for(double[] row : m.getData()) {
				for(double val : row) {
					assertTrue(val >= 0);
				}
			}
		}
		// Unseeded starts end at different factorizations; over many runs the residual stayed
		// under a tenth of V's norm, where the random start is near nine tenths.
		RealMatrix v = new Array2DRowRealMatrix(V);
		// V's Frobenius norm is the square root of 146, about 12.08, so the residual must stay
		// below about 1.81.
		assertTrue(v.subtract(nmf.getW().multiply(nmf.getH())).getFrobeniusNorm() < 0.15*v.getFrobeniusNorm());
	}

	private static void assertClose(double[][] product) {
		for(int i = 0; i < V.length; i++) {
			for(int j = 0; j < V[i].length; j++) {
				assertEquals(V[i][j], product[i][j], 0.1);
			}
		}
	}

}
