package elsalix.core.annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * One stretch of a chromosome, 0-based with the end excluded, and its strand. Intervals are ordered
 * by chromosome, start, end and then strand, so the two strands of one bin are distinct keys.
 */
public class SingleInterval implements Annotation, Comparable<SingleInterval> {

	private String referenceName;
	private int startPosition;
	private int endPosition;
	/**
	 * Only the strand can change after construction; changing it on an interval already used as a
	 * sorted or hashed key leaves it filed under the old strand.
	 */
	private Strand orientation;

	public SingleInterval(String referenceName, int startPosition, int endPosition, Strand orientation) {
		this.referenceName = referenceName;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.orientation = orientation;
	}

	/**
	 * Parses chr:start-end; the strand is UNKNOWN.
	 */
	public SingleInterval(String ucsc) {
		// lastIndexOf(':') keeps a chromosome name that itself holds ':' whole; a string without
		// ':' or '-' throws.
		this(ucsc.substring(0, ucsc.lastIndexOf(':')),
				Integer.parseInt(ucsc.substring(ucsc.lastIndexOf(':')+1, ucsc.lastIndexOf('-'))),
				Integer.parseInt(ucsc.substring(ucsc.lastIndexOf('-')+1)), Strand.UNKNOWN);
	}

	public String getReferenceName() {
		return referenceName;
	}

	public int getReferenceStartPosition() {
		return startPosition;
	}

	public int getReferenceEndPosition() {
		return endPosition;
	}

	public Strand getOrientation() {
		return orientation;
	}

	public void setOrientation(Strand orientation) {
		this.orientation = orientation;
	}

	public int size() {
		return endPosition-startPosition;
	}

	public int getLength() {
		return size();
	}

	/**
	 * chr:start-end, without the strand.
	 */
	public String toUCSC() {
		return referenceName + ":" + startPosition + "-" + endPosition;
	}

	public String toBedgraph(double score) {
		return referenceName + "\t" + startPosition + "\t" + endPosition + "\t" + score;
	}

	/**
	 * The bin of this size that holds the start. Example: chr1:150-350 with 100 gives chr1:100-200.
	 */
	public SingleInterval bin(int size) {
		// Integer division; a size of 0 throws ArithmeticException.
		int start = (startPosition/size)*size;
		return new SingleInterval(referenceName, start, start+size, orientation);
	}

	/**
	 * Every bin of this size that the interval overlaps, in order. Example: chr1:150-350 with 100
	 * gives 100-200, 200-300 and 300-400.
	 */
	public Collection<SingleInterval> allBins(int size) {
		Collection<SingleInterval> rtrn = new ArrayList<SingleInterval>();
		// A zero-length interval on a bin boundary gives no bins; anywhere else it gives the one
		// bin holding its start.
		for(int start = (startPosition/size)*size; start < endPosition; start += size) {
			rtrn.add(new SingleInterval(referenceName, start, start+size, orientation));
		}
		return rtrn;
	}

	@Override
	public int compareTo(SingleInterval other) {
		int rtrn = referenceName.compareTo(other.referenceName);
		if(rtrn == 0) {rtrn = Integer.compare(startPosition, other.startPosition);}
		if(rtrn == 0) {rtrn = Integer.compare(endPosition, other.endPosition);}
		// Strands compare in Strand's declaration order; a null strand throws NullPointerException
		// here.
		if(rtrn == 0) {rtrn = orientation.compareTo(other.orientation);}
		return rtrn;
	}

	@Override
	public boolean equals(Object other) {
		// Equal exactly when compareTo gives 0, so sorted and hashed collections agree; an
		// RNAInterval equals a plain interval of the same coordinates and strand, whatever its
		// names.
		return other instanceof SingleInterval && compareTo((SingleInterval)other) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the four fields compareTo uses, so equal intervals hash alike.
		return Objects.hash(referenceName, startPosition, endPosition, orientation);
	}

}
