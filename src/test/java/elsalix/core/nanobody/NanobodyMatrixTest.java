package elsalix.core.nanobody;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.distribution.PoissonDistribution;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NanobodyMatrixTest {

	@Test
	public void mainScoresEachRowAgainstTheTotalRow(@TempDir Path dir) throws Exception {
		// The total row gives shares 1, 0.5 and 2 of the input column.
		String table = TestFiles.write(dir, "table.tsv", "name\tinput\tA\tB", "total\t100\t50\t200", "x\t10\t8\t30");
		// main ends with System.exit, so it runs in a JVM of its own.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), NanobodyMatrix.class.getName(), table, "5").inheritIO().start();
		// A non-zero exit means main failed.
		assertEquals(0, process.waitFor());

		// x is divided by its expected row: 8/5 = 1.6 and 30/20 = 1.5.
		assertEquals(Arrays.asList("name\tinput\tA\tB", "total\t1.0\t1.0\t1.0", "x\t1.0\t1.6\t1.5"), TestFiles.read(table + ".relativeNorm.enrichments"));
		// Expected is the row's input times the column share: 10, 5 and 20.
		assertEquals(Arrays.asList("name\tinput\tA\tB", "total\t100.0\t50.0\t200.0", "x\t10.0\t5.0\t20.0"), TestFiles.read(table + ".expected.scores"));
	}

	@Test
	public void constructorKeepsRowsAboveFiftyAndScoresThemAgainstPoisson(@TempDir Path dir) throws Exception {
		// DDD sums to exactly 50 and BBB to 9: both are left out, but still count in the column
		// totals of 75, 116 and 20.
		String csv = TestFiles.write(dir, "counts.csv", "id,name,input,A,B", "1,AAA,40,30,10", "2,BBB,5,3,1", "3,CCC,10,60,2", "4,DDD,20,23,7");
		String save = dir.resolve("scores").toString();
		new NanobodyMatrix(csv, save);

		List<String> lines = TestFiles.read(save);
		// Only AAA (80) and CCC (72) are above 50; the grand total is 211.
		assertEquals(Arrays.asList("NNK\tsum\tinput count\tA count\tB count\tA enrichment\tB enrichment",
				"AAA\t80.0\t40.0\t30.0\t10.0\t" + 30/expected(80, 116) + "\t" + 10/expected(80, 20),
				"CCC\t72.0\t10.0\t60.0\t2.0\t" + 60/expected(72, 116) + "\t" + 2/expected(72, 20)), lines);
	}

	private static double expected(double rowTotal, double columnTotal) {
		// The 99th percentile of a Poisson whose mean is the row total times the column total over
		// 211; for AAA and A that mean is about 44.
		return new PoissonDistribution(rowTotal*columnTotal/211).inverseCumulativeProbability(.99);
	}

}
