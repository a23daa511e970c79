/*
 * Checks that main counts, for each RNA name, the clusters that hold the given RNA, those that do
 * not, and their sum, and that it reads both names of a "Y;Z" read.
 */
package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComputeEnrichmentForSpecificRNA_testTest {

	@Test
	public void mainSplitsEachNamesClustersByTheGivenRNA(@TempDir Path dir) throws Exception {
		String clusters = TestFiles.write(dir, "clusters.txt", "a\tRPM[+]_X_chr1:1-80\tRPM[+]_Y_chr1:1-80", "b\tRPM[+]_Y;Z_chr1:1-80", "c\tRPM[+]_X_chr1:1-80\tDPM[+]_chr1:1-100");
		String save = dir.resolve("table.txt").toString();
		ComputeEnrichmentForSpecificRNA_test.main(new String[] {clusters, "X", save});

		// Y shares cluster a with X and is in b without it; Z, found only in b, is never with X.
		assertEquals(Arrays.asList("X\t2\t0\t2", "Y\t1\t1\t2", "Z\t0\t1\t1"), TestFiles.read(save));
	}

}
