package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import elsalix.core.TestFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RNAContacts_OverloadNormalizationTest {

	@Test
	public void mainWritesSnRNAAndSnoRNAContactsObservedAndNormalized(@TempDir Path dir) throws Exception {
		String clusters = TestFiles.write(dir, "clusters.txt",
				"a\tDPM[+]_chr1:100-200\tDPM[+]_chr2:100-200\tRPM[+]_U1.snRNA_chr12:1-80\tRPM[+]_Malat1_chr11:1-80",
				"b\tDPM[+]_chr1:300-400\tRPM[+]_U1.snRNA_chr12:1-80\tRPM[+]_Snord3.snoRNA_chr3:1-80");
		String save = dir.resolve("contacts").toString();
		RNAContacts_OverloadNormalization.main(new String[] {clusters, save, "1000", "1", "10", "1"});

		// U1 is in both clusters, so chr1's bin, reached by a and b, holds 2, and chr2's, reached
		// only by a, holds 1.
		assertEquals(Arrays.asList("chr1\t0\t1000\t2.0\t2.0", "chr2\t0\t1000\t1.0\t2.0"), TestFiles.read(save + ".observed.U1.snRNA.bedgraph"));
		// Snord3 is only in b, whose one DNA read is on chr1.
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0\t1.0"), TestFiles.read(save + ".observed.Snord3.snoRNA.bedgraph"));
		// Malat1 is neither a snRNA nor a snoRNA, so it gets no file.
		assertFalse(Files.exists(Path.of(save + ".observed.Malat1.bedgraph")));
		// 3 DNA bins and 4 RNA reads make 7, and the binned clusters of sizes 4 and 3 give 6 + 3
		// pairs: chr1's mean for U1 is (2/7)*(2/7)*9, about 0.73, and chr2's (2/7)*(1/7)*9, about
		// 0.37; the Poisson 95th percentile of both is 2.
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0", "chr2\t0\t1000\t0.5"), TestFiles.read(save + ".normalized.U1.snRNA.bedgraph"));
	}

}
