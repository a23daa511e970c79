package elsalix.core.rnasprite;

import elsalix.core.annotation.Annotation;
import elsalix.core.annotation.SingleInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One line of a cluster file: the barcode, then DNA reads such as DPM[+]_chr1:1000-1100 and RNA
 * reads such as RPM[-]_Malat1.exon;Malat1.intron_chr19:5795690-5795792, tab-separated. Other
 * tokens are skipped.
 */
public class Cluster {

	private String line;
	/**
	 * A set, so a DNA read repeated with the same coordinates and strand counts once; RNA reads
	 * are a list and keep repeats.
	 */
	private Collection<SingleInterval> dna = new TreeSet<SingleInterval>();
	private List<RNAInterval> rna = new ArrayList<RNAInterval>();

	public Cluster(String line) {
		this.line = line;
		String[] tokens = line.split("\t");
		// Token 0 is the barcode.
		for(int i = 1; i < tokens.length; i++) {
			String token = tokens[i];
			// RPM may appear anywhere in a token, DPM only at its start.
			if(!token.contains("RPM") && !token.startsWith("DPM")) {
				continue;
			}
			// The coordinates follow the last '_', the strand sits in the brackets
			SingleInterval region = new SingleInterval(token.substring(token.lastIndexOf('_')+1));
			// Without '[' indexOf gives -1, so the first character is read, and the strand is
			// UNKNOWN unless that character is + or -.
			char strand = token.charAt(token.indexOf('[')+1);
			region.setOrientation(strand == '+' ? Annotation.Strand.POSITIVE : strand == '-' ? Annotation.Strand.NEGATIVE : Annotation.Strand.UNKNOWN);
			if(token.contains("RPM")) {
				// The names lie between the first and the last '_' and are split on ';'.
				String names = token.substring(token.indexOf('_')+1, token.lastIndexOf('_'));
				rna.add(new RNAInterval(region, Arrays.asList(names.split(";"))));
			} else {
				dna.add(region);
			}
		}
	}

	private Cluster(String line, Collection<SingleInterval> dna, List<RNAInterval> rna) {
		this.line = line;
		this.dna = dna;
		this.rna = rna;
	}

	public String getLine() {
		return line;
	}

	public Collection<SingleInterval> getAllDNAIntervals() {
		// The live set, not a copy.
		return dna;
	}

	public Collection<RNAInterval> getAllRNARegions() {
		return rna;
	}

	public int getDNAClusterSize() {
		return dna.size();
	}

	public int getRNAClusterSize() {
		return rna.size();
	}

	public int getClusterSize() {
		return getDNAClusterSize()+getRNAClusterSize();
	}

	public int size() {
		return getClusterSize();
	}

	/**
	 * A new set, which callers may add to.
	 */
	public Collection<String> getRNANames() {
		Collection<String> rtrn = new TreeSet<String>();
		for(RNAInterval r : rna) {
			rtrn.addAll(r.getAllRNANames());
		}
		return rtrn;
	}

	/**
	 * A new map from each name to the number of RNA reads that carry it.
	 */
	public Map<String, Integer> getRNACounts() {
		Map<String, Integer> rtrn = new TreeMap<String, Integer>();
		for(RNAInterval r : rna) {
			for(String name : r.getAllRNANames()) {
				// A name repeated within one read counts each time.
				rtrn.merge(name, 1, Integer::sum);
			}
		}
		return rtrn;
	}

	public boolean containsRNA(String name) {
		// Exact match only: Malat1 does not match Malat1.exon.
		return getRNANames().contains(name);
	}

	public boolean hasRNA() {
		return !rna.isEmpty();
	}

	/**
	 * Each DNA read becomes its bin, so equal bins count once, and each RNA read its binned
	 * RNAInterval.
	 */
	public Cluster bin(int resolution) {
		Collection<SingleInterval> binnedDNA = new TreeSet<SingleInterval>();
		for(SingleInterval r : dna) {
			binnedDNA.add(r.bin(resolution));
		}
		List<RNAInterval> binnedRNA = new ArrayList<RNAInterval>();
		for(RNAInterval r : rna) {
			binnedRNA.add(r.bin(resolution));
		}
		// Keeps the unbinned line, so getLine is the same before and after binning.
		return new Cluster(line, binnedDNA, binnedRNA);
	}

}
