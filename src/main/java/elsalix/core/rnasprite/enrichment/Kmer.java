package elsalix.core.rnasprite.enrichment;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A set of intervals, kept sorted, so that a pair added in either order is the same Kmer.
 */
public class Kmer<T extends Comparable<T>> implements Comparable<Kmer<T>> {

	/**
	 * equals is not overridden, so only sorted collections treat two Kmers with the same intervals
	 * as one.
	 */
	private TreeSet<T> coordinates = new TreeSet<T>();

	public void addInterval(T interval) {
		coordinates.add(interval);
	}

	public Collection<T> getCoordinates() {
		return coordinates;
	}

	@Override
	public int compareTo(Kmer<T> other) {
		// Lexicographic over the sorted intervals; when one is a prefix of the other the shorter
		// sorts first. Example: {a} before {a, b}.
		Iterator<T> iter = other.coordinates.iterator();
		for(T interval : coordinates) {
			if(!iter.hasNext()) {
				return 1;
			}
			int rtrn = interval.compareTo(iter.next());
			if(rtrn != 0) {
				return rtrn;
			}
		}
		return iter.hasNext() ? -1 : 0;
	}

}
