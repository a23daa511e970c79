/*
 * Checks that a cluster line is split into DNA and RNA reads with their strands and names, that
 * binning merges DNA reads landing in one bin and strand, and that a stream can be read again
 * after close.
 */
package elsalix.core.rnasprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elsalix.core.TestFiles;
import elsalix.core.annotation.Annotation;
import elsalix.core.annotation.SingleInterval;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ClusterTest {

	/**
	 * The first and third DNA tokens repeat chr1:150-250 on +, while the second has the same
	 * coordinates on -, so it stays a separate read.
	 */
	static String LINE = "bc\tDPM[+]_chr1:150-250\tDPM[-]_chr1:150-250\tDPM[+]_chr1:150-250\tDPM[+]_chr1:300-400"
			+ "\tRPM[-]_Malat1.exon;Malat1.intron_chr19:5795690-5795792\tRPM[+]_Malat1.exon_chr19:100-200\tother";

	@Test
	public void readsTokensWithTheirStrandsAndNames() {
		Cluster c = new Cluster(LINE);

		// The repeated DNA read counts once; the token "other" is skipped.
		assertEquals(3, c.getDNAClusterSize());
		assertEquals(2, c.getRNAClusterSize());
		assertEquals(5, c.getClusterSize());
		Iterator<SingleInterval> dna = c.getAllDNAIntervals().iterator();
		// The DNA set is ordered by coordinates and then strand, and POSITIVE comes before
		// NEGATIVE in the enum, so the + read of chr1:150-250 comes first.
		assertEquals(Annotation.Strand.POSITIVE, dna.next().getOrientation());
		assertEquals(Annotation.Strand.NEGATIVE, dna.next().getOrientation());

		// RNA reads keep their line order, so the first is the one carrying two names.
		RNAInterval first = c.getAllRNARegions().iterator().next();
		assertEquals("chr19:5795690-5795792", first.toUCSC());
		assertEquals(Annotation.Strand.NEGATIVE, first.getOrientation());
		assertEquals("Malat1.exon", first.getName());
		assertTrue(first.isIntron());

		assertEquals(Arrays.asList("Malat1.exon", "Malat1.intron"), Arrays.asList(c.getRNANames().toArray()));
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		counts.put("Malat1.exon", 2);
		counts.put("Malat1.intron", 1);
		// Malat1.exon is named by both RNA reads and Malat1.intron by one.
		assertEquals(counts, c.getRNACounts());
		assertTrue(c.containsRNA("Malat1.intron"));
		// Names match whole, so a prefix of a stored name is not found.
		assertFalse(c.containsRNA("Malat1"));
	}

	@Test
	public void binCollapsesEqualDNABinsAndKeepsRNANames() {
		Cluster binned = new Cluster(LINE).bin(1000);

		// chr1:150-250 and chr1:300-400 on + share a bin; the - read keeps its own.
		assertEquals(2, binned.getDNAClusterSize());
		assertEquals(LINE, binned.getLine());
		RNAInterval first = binned.getAllRNARegions().iterator().next();
		// 5795690/1000*1000 is 5795000, so the bin runs to 5796000.
		assertEquals("chr19:5795000-5796000", first.toUCSC());
		assertEquals(Arrays.asList("Malat1.exon", "Malat1.intron"), first.getAllRNANames());
	}

	@Test
	public void aPassAfterCloseStartsAgainAtTheFirstLine(@TempDir Path dir) throws Exception {
		// The second line holds only a barcode, so it gives a cluster with no reads.
		BarcodingDataStreaming data = new BarcodingDataStreaming(new File(TestFiles.write(dir, "clusters.txt", "a\tDPM[+]_chr1:1-100", "b")));
		data.hasNext();
		data.next();
		data.close();

		List<String> lines = new ArrayList<String>();
		while(data.hasNext()) {
			lines.add(data.next().getLine());
		}
		assertEquals(Arrays.asList("a\tDPM[+]_chr1:1-100", "b"), lines);
	}

}
