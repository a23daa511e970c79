/*
 * Checks that chr:start-end text parses and prints back unchanged with an UNKNOWN strand, that
 * binning keeps the strand, and that interval equality and TreeMap keys depend on the strand.
 */
package elsalix.core.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

public class SingleIntervalTest {

	@Test
	public void parsesAndPrintsChrStartEnd() {
		SingleInterval r = new SingleInterval("chr1:150-350");
		assertEquals("chr1:150-350", r.toUCSC());
		assertEquals(200, r.size());
		assertEquals(Annotation.Strand.UNKNOWN, r.getOrientation());
		// The bedGraph form holds the coordinates and the score only, with the score in Java's own
		// double text.
		assertEquals("chr1\t150\t350\t2.5", r.toBedgraph(2.5));
	}

	@Test
	public void allBinsCoversEachOverlappedBinKeepingTheStrand() {
		List<String> bins = new ArrayList<String>();
		for(SingleInterval bin : new SingleInterval("chr1", 150, 350, Annotation.Strand.NEGATIVE).allBins(100)) {
			assertEquals(Annotation.Strand.NEGATIVE, bin.getOrientation());
			bins.add(bin.toUCSC());
		}
		// Bins start at 150/100*100 = 100 and step by 100 while below the end 350, giving three.
		assertEquals(List.of("chr1:100-200", "chr1:200-300", "chr1:300-400"), bins);
		assertEquals("chr1:100-200", new SingleInterval("chr1:150-350").bin(100).toUCSC());
	}

	@Test
	public void theTwoStrandsOfOneBinAreDifferentKeys() {
		Map<SingleInterval, Integer> map = new TreeMap<SingleInterval, Integer>();
		map.put(new SingleInterval("chr1", 0, 100, Annotation.Strand.POSITIVE), 1);
		map.put(new SingleInterval("chr1", 0, 100, Annotation.Strand.NEGATIVE), 2);
		// Comparing equal to the first key, this put replaces its value 1 with 3 rather than
		// adding a third entry.
		map.put(new SingleInterval("chr1", 0, 100, Annotation.Strand.POSITIVE), 3);

		assertEquals(2, map.size());
		assertEquals(3, map.get(new SingleInterval("chr1", 0, 100, Annotation.Strand.POSITIVE)));
		assertNotEquals(new SingleInterval("chr1", 0, 100, Annotation.Strand.POSITIVE), new SingleInterval("chr1", 0, 100, Annotation.Strand.NEGATIVE));
	}

}
