/*
 * Covers the NascentTranscription entry points: main's per-RNA counts over two datasets, and three
 * constructors, told apart only by argument order, that write per-name cluster counts, intron and
 * chosen-RNA bedgraphs, and cluster-weighted genome tracks.
 */
package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;
import elsalix.core.rnasprite.BarcodingDataStreaming;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NascentTranscriptionTest {

	@Test
	public void mainCountsEachRNAInClustersWithU1AndInAllWithinTheSizes(@TempDir Path dir) throws Exception {
		// Sizes 3, 3 and 6: the last is outside [2, 4].
		String data1 = TestFiles.write(dir, "data1.txt",
				"a\tRPM[+]_U1.snRNA.repeat_chr12:1-80\tRPM[+]_X_chr1:1-80\tDPM[+]_chr2:1-100",
				"b\tRPM[+]_X_chr1:1-80\tRPM[+]_X_chr1:200-280\tDPM[+]_chr2:1-100",
				"c\tRPM[+]_X_chr1:1-80\tDPM[+]_chr2:1-100\tDPM[+]_chr2:200-300\tDPM[+]_chr2:400-500\tDPM[+]_chr2:600-700\tDPM[+]_chr2:800-900");
		String data2 = TestFiles.write(dir, "data2.txt", "d\tRPM[+]_X_chr1:1-80\tDPM[+]_chr2:1-100");
		String save = dir.resolve("u1.txt").toString();
		NascentTranscription.main(new String[] {data1, data2, save, "2", "4"});

		// The columns read as the first dataset with U1, the first in all, the second with U1, the
		// second in all, and the sum of the two all-dataset counts, 3+1 for X.
		assertEquals(Arrays.asList("U1.snRNA.repeat\t1\t1\t0\t0\t1", "X\t1\t3\t0\t1\t4"), TestFiles.read(save));
	}

	@Test
	public void twoDatasetsCountClustersPerNameWithTheTotalFirst(@TempDir Path dir) throws Exception {
		String data1 = TestFiles.write(dir, "data1.txt", "a\tRPM[+]_X_chr1:1-80\tRPM[+]_X;Y_chr1:100-180", "b\tRPM[+]_Y_chr1:1-80", "c\tDPM[+]_chr1:1-100");
		String data2 = TestFiles.write(dir, "data2.txt", "d\tRPM[+]_X_chr1:1-80");
		String save = dir.resolve("names.txt").toString();
		new NascentTranscription(stream(data1), stream(data2), save);

		// The total row counts every cluster, including c, which holds only DNA; X counts a once,
		// though two of its reads name X.
		assertEquals(Arrays.asList("total\t3\t1", "X\t1\t1", "Y\t2\t0"), TestFiles.read(save));
	}

	@Test
	public void nascentTracksCountIntronReadsAndSplitClustersByTheRNA(@TempDir Path dir) throws Exception {
		// Only a holds Z and U1; b's exon read is not nascent.
		String data = TestFiles.write(dir, "data.txt",
				"a\tRPM[+]_G.intron_chr1:100-200\tRPM[+]_Z;U1.snRNA.repeat_chr9:1-80\tDPM[+]_chr2:100-200",
				"b\tRPM[+]_G.intron_chr1:300-400\tRPM[+]_G.exon_chr1:500-600\tDPM[+]_chr3:100-200");
		String save = dir.resolve("z").toString();
		new NascentTranscription(stream(data), save, 1000, "Z");

		// Both intron reads count; b's exon read does not.
		assertEquals(Arrays.asList("chr1\t0\t1000\t2"), TestFiles.read(save + ".nascent.bedgraph"));
		// Only a holds Z, and the track shows a's chr1 read but not the chr9 bin of the Z read
		// itself.
		assertEquals(Arrays.asList("chr1\t0\t1000\t1"), TestFiles.read(save + ".ZRNA.bedgraph"));
		assertEquals(Arrays.asList("chr2\t0\t1000\t1"), TestFiles.read(save + ".ZDNA.bedgraph"));
		assertEquals(Arrays.asList("chr3\t0\t1000\t1"), TestFiles.read(save + ".notZDNA.bedgraph"));
		assertEquals(Arrays.asList("chr2\t0\t1000\t1.0"), TestFiles.read(save + ".norm.bedgraph"));

		String u1 = dir.resolve("u1").toString();
		// With no RNA name given, the RNA track is written under U1.snRNA.repeat's name.
		new NascentTranscription(stream(data), u1, 1000);
		assertEquals(Arrays.asList("chr1\t0\t1000\t1"), TestFiles.read(u1 + ".U1.snRNA.repeatRNA.bedgraph"));
	}

	@Test
	public void genomeTrackWeighsEachClusterOneAndNascentNeedsTheRNAsOwnBin(@TempDir Path dir) throws Exception {
		// a has three DNA bins, its two chr1 reads sharing one, and an RNA in that bin; b has one
		// DNA bin and U1, whose bin on chr3 holds none of b's DNA.
		String data = TestFiles.write(dir, "data.txt",
				"a\tDPM[+]_chr1:100-200\tDPM[+]_chr1:300-400\tDPM[+]_chr2:100-200\tDPM[+]_chr2:5000-5100\tRPM[+]_G_chr1:600-700",
				"b\tDPM[+]_chr1:100-200\tRPM[+]_U1.snRNA.repeat_chr3:1-80");
		String save = dir.resolve("g").toString();
		new NascentTranscription(stream(data), 1000, save, "U1.snRNA.repeat");

		// Each cluster adds 1, shared across its distinct DNA bins: a's three bins get 1/3 each,
		// and b's single bin gets 1.
		assertEquals(Arrays.asList("chr1\t0\t1000\t" + (1.0/3+1), "chr2\t0\t1000\t" + 1.0/3, "chr2\t5000\t6000\t" + 1.0/3), TestFiles.read(save + ".genome.bedgraph"));
		// Only a's RNA bin also holds a's own DNA, so it gets a's 1/3 weight; b's U1 bin on chr3
		// gets nothing.
		assertEquals(Arrays.asList("chr1\t0\t1000\t" + 1.0/3), TestFiles.read(save + ".nascent.bedgraph"));
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0"), TestFiles.read(save + ".rna.bedgraph"));
		assertEquals(Arrays.asList("chr1\t0\t1000\t1.0"), TestFiles.read(save + ".U1DNA.bedgraph"));
	}

	/**
	 * Builds a new stream on every call, so no two constructor calls share one.
	 */
	private static BarcodingDataStreaming stream(String file) {
		return new BarcodingDataStreaming(new File(file));
	}

}
