package elsalix.core.rnasprite;

import elsalix.core.annotation.SingleInterval;

import java.util.List;

/**
 * One RNA read and the names it carries; the first name is its name.
 */
public class RNAInterval extends SingleInterval {

	/**
	 * Not part of equals, hashCode or compareTo, which come from SingleInterval.
	 */
	private List<String> names;

	public RNAInterval(SingleInterval region, List<String> names) {
		super(region.getReferenceName(), region.getReferenceStartPosition(), region.getReferenceEndPosition(), region.getOrientation());
		// The list is kept, not copied, and is shared with every binned copy.
		this.names = names;
	}

	public String getName() {
		// Throws on an empty list.
		return names.get(0);
	}

	public List<String> getAllRNANames() {
		return names;
	}

	public boolean isIntron() {
		for(String name : names) {
			// A substring match on any of the names.
			if(name.contains("intron")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The plain interval, with the same strand.
	 */
	public SingleInterval getSingleInterval() {
		return new SingleInterval(getReferenceName(), getReferenceStartPosition(), getReferenceEndPosition(), getOrientation());
	}

	@Override
	public RNAInterval bin(int size) {
		return new RNAInterval(super.bin(size), names);
	}

}
