package elsalix.core.sequence;

public class Sequence {

	/**
	 * The number of positions at which the two sequences differ, plus the difference of their
	 * lengths.
	 */
	public static int distance(String seq1, String seq2) {
		// Example: ACGT and AGG give 1 for the length and 1 mismatch, so 2.
		int rtrn = Math.abs(seq1.length()-seq2.length());
		for(int i = 0; i < Math.min(seq1.length(), seq2.length()); i++) {
			if(seq1.charAt(i) != seq2.charAt(i)) {
				rtrn++;
			}
		}
		return rtrn;
	}

}
