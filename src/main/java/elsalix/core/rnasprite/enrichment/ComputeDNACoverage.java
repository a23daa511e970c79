/*
 * Counts DNA fragments per genomic bin and strand from a stream of clusters, and rewrites cluster
 * lines without DNA fragments that fall in strand-biased bins. The constructor does one counting
 * pass and writes separate positive and negative bedgraphs. The filtering path starts with
 * excludeRegions, which counts strands per bin and flags biased bins. makeTree and overlaps then
 * test fragments against those bins, and newLine rebuilds each kept line. main runs only the
 * filtering path.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.Annotation;
import elsalix.core.annotation.SingleInterval;
import elsalix.core.annotation.io.BEDFileIO;
import elsalix.core.datastructures.IntervalTree;
import elsalix.core.math.Statistics;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Compute DNA bedgraphs of per-bin fragment counts for each strand
 *
 */
public class ComputeDNACoverage {

	/**
	 * Each fragment longer than 50 adds one to every bin it spans, in the map for its strand. Bins
	 * are compared as SingleInterval keys, so both outputs are ordered by the TreeMap.
	 */
	public ComputeDNACoverage(BarcodingDataStreaming data, String save, int binSize) throws IOException {
		Map<SingleInterval, Integer> pos=new TreeMap<SingleInterval, Integer>();
		Map<SingleInterval, Integer> neg=new TreeMap<SingleInterval, Integer>();
		
		int counter = 0;
		while(data.hasNext()) {
			Cluster c = data.next();
			
			//TODO Get all genomic intervals (may need to collapse)
			Collection<SingleInterval> regions = c.getAllDNAIntervals();
			for(SingleInterval r : regions) {
				//Skip fragments of 50 bp or less
				if(r.size() > 50) {
					Annotation.Strand strand = r.getOrientation();
					Collection<SingleInterval> bins = r.allBins(binSize);
					for(SingleInterval bin : bins) {
						int count = 0;
						if(strand.equals(Annotation.Strand.POSITIVE)) {
							if(pos.containsKey(bin)) {
								count = pos.get(bin);
							}
							count++;
							pos.put(bin, count);
						} else if(strand.equals(Annotation.Strand.NEGATIVE)) {
							if(neg.containsKey(bin)) {
								count = neg.get(bin);
							}
							count++;
							neg.put(bin, count);
						} else {
							// An unstranded fragment prints this message once per bin it covers,
							// and it is left out of both counts.
							System.err.println(r+" no strand");
						}
					}
				}
			}
			// Progress is printed at clusters 0, 100000, 200000 and so on, because the check runs
			// before the increment.
			if(counter % 100000 == 0) {
				System.err.println(counter + " " + c.getDNAClusterSize());
			}
			counter++;
		}
		data.close();
		BEDFileIO.writeBEDGraphInteger(pos, save+".pos.bedgraph");
		BEDFileIO.writeBEDGraphInteger(neg, save+".neg.bedgraph");
	}
	
	private static void filterClusters(BarcodingDataStreaming data, String save, int binSize) throws IOException {
		FileWriter writer = new FileWriter(save);
		Collection<String> regionsToExclude = excludeRegions(data, binSize);
		Map<String, IntervalTree<SingleInterval>> trees = makeTree(regionsToExclude);
		
		int counter = 0;
		while(data.hasNext()) {
			Cluster c = data.next();
			// A TreeSet sorts the kept fragments and drops any duplicates.
			Collection<SingleInterval> regions = new TreeSet<SingleInterval>();
			//Filter regions that overlap bad bins
			for(SingleInterval r : c.getAllDNAIntervals()) {
				if(r.getLength() > 50) {
					if(!overlaps(r, trees)) {
						regions.add(r);
					}
				}
			}
			//Make new line
			String newLine = newLine(c.getLine(), regions);
			// A line is written for every cluster, even when no DNA fragment is kept.
			writer.write(newLine+"\n");
			
			if(counter % 100000 == 0) {
				System.err.println(counter);
			}
			counter++;
		}
		data.close();
		writer.close();
	}

	/**
	 * Each excluded region string is parsed back into an interval and stored in one interval tree
	 * per reference name.
	 */
	private static Map<String, IntervalTree<SingleInterval>> makeTree(Collection<String> regionsToExclude) {
		Map<String, IntervalTree<SingleInterval>> rtrn = new TreeMap<String, IntervalTree<SingleInterval>>();
		for(String r : regionsToExclude) {
			SingleInterval t = new SingleInterval(r);
			if(!rtrn.containsKey(t.getReferenceName())) {
				rtrn.put(t.getReferenceName(), new IntervalTree<SingleInterval>());
			}
			IntervalTree<SingleInterval> tree = rtrn.get(t.getReferenceName());
			tree.put(t.getReferenceStartPosition(), t.getReferenceEndPosition(), t);
		}
		return rtrn;
	}

	private static boolean overlaps(SingleInterval r, Map<String, IntervalTree<SingleInterval>> trees) {
		// A fragment on a reference with no excluded bins never overlaps one.
		if(trees.containsKey(r.getReferenceName())) {
			return trees.get(r.getReferenceName()).hasOverlappers(r.getReferenceStartPosition(), r.getReferenceEndPosition());
		}
		return false;
	}
	
	private static Collection<String> excludeRegions(BarcodingDataStreaming data, int binSize) {
		//Map of bin and counts for each strand
		Map<String, int[]> scores=new TreeMap<String, int[]>();
		//P-value cutoff
		double alpha = 0.001;
		
		int counter = 0;
		while(data.hasNext()) {
			Cluster c = data.next();
			
			//TODO Get all genomic intervals (may need to collapse)
			Collection<SingleInterval> regions = c.getAllDNAIntervals();
			for(SingleInterval r : regions) {
				//Skip fragments of 50 bp or less
				if(r.size() > 50) {
					Annotation.Strand strand = r.getOrientation();
					Collection<SingleInterval> bins = r.allBins(binSize);
					for(SingleInterval bin : bins) {
						// A new {positive, negative} pair is created only for a bin that has not
						// been seen yet. An existing pair is updated in place, so the put below
						// matters only for new bins. An unstranded fragment still creates a zero
						// entry.
						int[] counts = new int[2];
						if(scores.containsKey(bin.toUCSC())) {
							counts = scores.get(bin.toUCSC());
						}
						if(strand.equals(Annotation.Strand.POSITIVE)) {
							counts[0]++;
						} else if(strand.equals(Annotation.Strand.NEGATIVE)) {
							counts[1]++;						
						}
						scores.put(bin.toUCSC(), counts);
					}
				}
			}
			if(counter % 100000 == 0) {
				System.err.println(counter + " " + c.getDNAClusterSize());
			}
			counter++;
		}
		data.close();
		
		//Flag bins whose strand counts are unlikely under an even split
		Collection<String> rtrn = new TreeSet<String>();
		for(String r : scores.keySet()) {
			int[] counts = scores.get(r);
			int n = counts[0]+counts[1];
			double p = 0.5;
			int k = counts[0];
			double binomialPval1 = Statistics.binomial(n, p, k);
			double binomialPval2 = Statistics.binomial(n, p, counts[1]);
			// n must be above 10, so a bin with 8 positive and 2 negative fragments (n = 10) is
			// never flagged. With 12 and 0 (n = 12), the bin is flagged when either binomial value
			// falls below alpha.
			if(n > 10 && (binomialPval1 < alpha || binomialPval2 < alpha)) {
				// Each flagged bin is printed to standard output with the binomial value for its
				// positive count.
				System.out.println(new SingleInterval(r).toBedgraph(binomialPval1));
				rtrn.add(r);
			}
		}
		return rtrn;
	}
	
	private static String newLine(String line, Collection<SingleInterval> bins) {
		// The first token is always kept. Later tokens are kept only if they contain "RPM", and
		// every other old token is dropped. For example, "B\tDPM_x\tRPM_y" with one kept region
		// becomes "B\tRPM_y\tDPM[+]_" followed by that region's UCSC string.
		String[] tokens = line.split("\t");
		String rtrn = tokens[0];
		//Remove old bins
		for(int i = 1; i < tokens.length; i++) {
			if(tokens[i].contains("RPM")) {
				rtrn+="\t"+tokens[i];
			}
		}
		//Add new bins
		for(SingleInterval r : bins) {
			// Every kept fragment gets the same "DPM[+]_" prefix, whatever its strand.
			rtrn+="\tDPM[+]_"+r.toUCSC();
		}
		return rtrn;
	}

	public static void main(String[] args) throws IOException {
		// The arguments are the input cluster file, the output path and an integer bin size.
		BarcodingDataStreaming data = new BarcodingDataStreaming(new File(args[0]));
		String save = args[1];
		int binSize = Integer.parseInt(args[2]);

		filterClusters(data, save, binSize);
	}



}
