/*
 * Runs each program with too few arguments and checks that the printed text names args[0], then
 * that the directory still holds only the input file, so no program wrote output.
 */
package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elsalix.core.TestFiles;
import elsalix.core.nanobody.NanobodyMatrix;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UsageTest {

	@Test
	public void programsGivenTooFewArgumentsPrintTheirUsageAndWriteNothing(@TempDir Path dir) throws Exception {
		// The single input file sets the directory's known starting count of 1.
		String clusters = TestFiles.write(dir, "clusters.txt", "a\tDPM[+]_chr1:1-100\tRPM[+]_U1.snRNA_chr12:1-80");
		String save = dir.resolve("out").toString();
		TestFiles.Job[] jobs = {
				() -> NanobodyMatrix.main(new String[] {clusters}),
				() -> ComputeEnrichmentBasedOnAbundance.main(new String[] {clusters, save, "1000", "1"}),
				() -> NascentTranscription.main(new String[] {clusters, clusters, save, "1"}),
				() -> RNAContacts_OverloadNormalization.main(new String[] {clusters, save, "1000", "1", "10"}),
				() -> RNAStability.main(new String[] {clusters, clusters, "1000"})};
		for(TestFiles.Job job : jobs) {
			assertTrue(TestFiles.printed(true, job).contains("args[0]"));
		}
		// The one entry is clusters.txt; any file a job wrote would raise the count.
		assertEquals(1, new File(dir.toString()).list().length);
	}

}
