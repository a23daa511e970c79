package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComputeEnrichmentBasedOnAbundanceTest {

	@Test
	public void mainCountsClustersPerRNAAndBin(@TempDir Path dir) throws Exception {
		// Sizes 3, 2, 2, 2, 5 and 1: the last two are outside [2, 3], so chr2 and chr4 are never
		// counted. The first cluster's two reads share one bin.
		String clusters = TestFiles.write(dir, "clusters.txt",
				"a\tDPM[+]_chr1:100-200\tDPM[+]_chr1:300-400\tRPM[+]_A_chr5:1-80",
				"b\tDPM[+]_chr1:100-200\tRPM[+]_A;B_chr5:1-80",
				"c\tDPM[+]_chr3:100-200\tRPM[+]_C_chr5:1-80",
				"d\tDPM[+]_chr1:500-600\tRPM[+]_C_chr5:1-80",
				"e\tDPM[+]_chr2:100-200\tDPM[+]_chr2:300-400\tDPM[+]_chr2:500-600\tDPM[+]_chr4:100-200\tRPM[+]_C_chr5:1-80",
				"f\tDPM[+]_chr2:5000-5100");
		String save = dir.resolve("out").toString();
		// Bin size 1000 and cluster sizes 2 to 3, both ends kept, since b, c and d (size 2) and a
		// (size 3) all count.
		ComputeEnrichmentBasedOnAbundance.main(new String[] {clusters, save, "1000", "2", "3"});

		// a counts once in chr1:0-1000 even though both its reads lie there, so A gets 2, from a
		// and b.
		assertEquals(Arrays.asList("chr1\t0\t1000\t2.0"), TestFiles.read(save + "/counts/A.bedgraph"));
		// b's "A;B" read counts toward each of the two names.
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0"), TestFiles.read(save + "/counts/B.bedgraph"));
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0", "chr3\t0\t1000\t1.0"), TestFiles.read(save + "/counts/C.bedgraph"));
		// total counts each kept cluster once per bin: a, b and d on chr1, c on chr3.
		assertEquals(Arrays.asList("chr1\t0\t1000\t3.0", "chr3\t0\t1000\t1.0"), TestFiles.read(save + "/counts/total.bedgraph"));
		// A holds 2 of the 4 region counts, so p = 2/2 and chr1's mean is (3-2)*1; the Poisson
		// 95th percentile of a mean of 1 is 3.
		assertEquals(Arrays.asList("chr1\t0\t1000\t" + 2.0/3), TestFiles.read(save + "/normalized/A.bedgraph"));
	}

}
