package elsalix.core.datastructures;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers whether any stored [start, end) overlaps a query. Overlapping or touching intervals are
 * merged as they are put, so the stored stretches are disjoint and only the last one starting
 * before a query's end can overlap it.
 */
public class IntervalTree<T> {

	private TreeMap<Integer, Integer> endsByStart = new TreeMap<Integer, Integer>();

	public void put(int start, int end, T value) {
		Map.Entry<Integer, Integer> before = endsByStart.floorEntry(start);
		// The >= merges a stretch that ends exactly at start, so touching intervals join.
		if(before != null && before.getValue() >= start) {
			start = before.getKey();
			end = Math.max(end, before.getValue());
		}
		// The inclusive end also absorbs a stretch that starts exactly at end.
		Iterator<Integer> iter = endsByStart.subMap(start, true, end, true).values().iterator();
		while(iter.hasNext()) {
			end = Math.max(end, iter.next());
			iter.remove();
		}
		endsByStart.put(start, end);
	}

	public boolean hasOverlappers(int start, int end) {
		// lowerEntry, because a stretch starting at end only touches the query; the > start check
		// holds the same rule at the other side. Example: with 100-300 stored, 300-400 gives
		// false.
		Map.Entry<Integer, Integer> last = endsByStart.lowerEntry(end);
		return last != null && last.getValue() > start;
	}

}
