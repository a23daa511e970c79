/*
 * Checks strand-based DNA coverage: main prints the bins whose reads all sit on one strand and
 * saves the clusters without the reads in those bins, and the constructor writes per-strand
 * fragment counts per bin to two bedgraph files.
 */
package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;
import elsalix.core.rnasprite.BarcodingDataStreaming;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComputeDNACoverageTest {

	@Test
	public void mainDropsBinsWhoseReadsLieOnOneStrand(@TempDir Path dir) throws Exception {
		// chr1:0-1000 holds 12 reads, all on +; chr2:0-1000 holds 6 on each strand.
		String[] lines = new String[12];
		List<String> expected = new ArrayList<String>();
		for(int i = 0; i < 12; i++) {
			String chr2 = "chr2:" + (100+i) + "-" + (300+i);
			// Each cluster puts one + read in chr1's first 1000 bp bin and one read in chr2's,
			// taking + and - by turns.
			lines[i] = "BC" + i + "\tDPM[+]_chr1:" + (100+i) + "-" + (300+i) + "\tDPM[" + (i%2 == 0 ? "+" : "-") + "]_" + chr2 + "\tRPM[+]_A_chr5:1-80";
			// The kept line drops the chr1 read and lists the RNA read before the DNA read.
			expected.add("BC" + i + "\tRPM[+]_A_chr5:1-80\tDPM[+]_" + chr2);
		}
		String clusters = TestFiles.write(dir, "clusters.txt", lines);
		String save = dir.resolve("filtered.txt").toString();

		String excluded = TestFiles.printed(false, () -> ComputeDNACoverage.main(new String[] {clusters, save, "1000"}));

		// 0.5^12 is the chance that 12 reads all land on + when each strand is equally likely.
		assertEquals("chr1\t0\t1000\t" + Math.pow(0.5, 12), excluded.trim());
		assertEquals(expected, TestFiles.read(save));
	}

	@Test
	public void constructorCountsEachStrandsFragmentsPerBin(@TempDir Path dir) throws Exception {
		// chr1:150-250 lies over two bins; chr1:0-50 is 50 bp and is left out.
		String clusters = TestFiles.write(dir, "clusters.txt", "A\tDPM[+]_chr1:150-250\tDPM[-]_chr1:120-180\tDPM[+]_chr1:0-50", "B\tDPM[+]_chr1:110-190");
		String save = dir.resolve("coverage").toString();
		new ComputeDNACoverage(new BarcodingDataStreaming(new File(clusters)), save, 100);

		// The 100-200 bin counts A's 150-250 read and B's 110-190 read on +, and A's read also
		// adds 1 to 200-300.
		assertEquals(Arrays.asList("chr1\t100\t200\t2", "chr1\t200\t300\t1"), TestFiles.read(save + ".pos.bedgraph"));
		assertEquals(Arrays.asList("chr1\t100\t200\t1"), TestFiles.read(save + ".neg.bedgraph"));
	}

}
