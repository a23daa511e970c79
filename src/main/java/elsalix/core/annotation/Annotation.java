package elsalix.core.annotation;

/**
 * A stretch of a reference sequence; an interval parsed from a chr:start-end string has an UNKNOWN
 * strand.
 */
public interface Annotation {

	/**
	 * Declaration order is the last tie-break in SingleInterval.compareTo.
	 */
	public enum Strand {POSITIVE, NEGATIVE, UNKNOWN}

}
