/*
 * Checks that stored intervals exclude their end and that merging on put keeps whole stretches
 * findable, whatever order they were put in.
 */
package elsalix.core.datastructures;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class IntervalTreeTest {

	@Test
	public void touchingIntervalsDoNotOverlap() {
		IntervalTree<String> tree = new IntervalTree<String>();
		tree.put(100, 200, "a");
		tree.put(200, 300, "b");

		// 100-200 and 200-300 were merged into 100-300, so the query ending at 100 and the one
		// starting at 300 touch it without overlapping.
		assertFalse(tree.hasOverlappers(0, 100));
		assertFalse(tree.hasOverlappers(300, 400));
		assertTrue(tree.hasOverlappers(199, 201));
	}

	@Test
	public void aShortIntervalInsideALongOneHidesNoPartOfIt() {
		IntervalTree<String> tree = new IntervalTree<String>();
		// Put in both orders: the long one first, then the short one first.
		tree.put(100, 1000, "long");
		tree.put(200, 300, "short");
		tree.put(1500, 1550, "short");
		tree.put(1400, 1600, "long");

		assertTrue(tree.hasOverlappers(900, 950));
		assertTrue(tree.hasOverlappers(1560, 1570));
		// The merged stretches are 100-1000 and 1400-1600, leaving the gap between them empty.
		assertFalse(tree.hasOverlappers(1000, 1400));
	}

}
