/*
 * Streams barcoded clusters once and keeps a random share whose DNA size lies within [min, max].
 * For these it tallies how often each RNA name co-occurs with each binned DNA region, plus totals
 * per RNA name and per DNA bin. The tallies are written as raw bedgraphs, then passed to
 * normalize, which divides each observed count by the 95th Poisson percentile of a mean that
 * assumes RNA and DNA meet independently across all pairs in the sampled clusters. Only RNA names
 * containing snRNA or snoRNA reach the output files. A static helper builds a symmetric bin-by-bin
 * contact matrix from the same kind of stream.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.SingleInterval;
import elsalix.core.datastructures.MatrixWithHeaders;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;
import elsalix.core.rnasprite.RNAInterval;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.PoissonDistribution;

public class RNAContacts_OverloadNormalization {
	
	/**
	 * Counts RNA-DNA contacts over a random sample of clusters with binned DNA,
	 * then writes observed and normalized bedgraphs for snRNAs and snoRNAs
	 */
	public RNAContacts_OverloadNormalization(BarcodingDataStreaming data, String save, int binSize, int min, int max, double proportion) throws IOException {
		// Keyed by the toUCSC string of each bin, so bins from different clusters with the same
		// coordinates share one counter.
		Map<String, Integer> dnaFrequencies = new TreeMap<String, Integer>();
		Map<String, Integer> rnaFrequencies = new TreeMap<String, Integer>();
		// Maps RNA name to DNA bin key to co-occurrence count; filled by updateContactsNames and
		// read by both writers and normalize.
		Map<String, Map<String, Double>> observedContacts = new TreeMap<String, Map<String, Double>>();
		// Sum over sampled clusters of the unordered pairs within each binned cluster, kept as a
		// long because it adds many choose2 results; it acts as the number of trials in the
		// Poisson mean.
		long clusterSizes = 0;
		double totalDNA=0;
		double totalRNA=0;
		int counter=0;
		
		while(data.hasNext()){
			Cluster c=data.next();
			// Math.random draws afresh for each cluster, so a proportion of 0.1 keeps roughly a
			// tenth of in-range clusters, 1 or more keeps all of them, and reruns sample
			// differently.
			if(c.getDNAClusterSize()>=min && c.getDNAClusterSize() <= max && Math.random() < proportion) {
				Cluster binned = c.bin(binSize);
				clusterSizes = clusterSizes + choose2(binned.size());
			for(SingleInterval r: binned.getAllDNAIntervals()) {
				totalDNA++;
				int count=0;
				String name = r.toUCSC();
				if(dnaFrequencies.containsKey(name)) {
					count = dnaFrequencies.get(name);
				}
				count++;
				dnaFrequencies.put(name, count);
			}
			
			Map<String, Integer> rnaCounts = new TreeMap<String, Integer>();
			
			// RNA tallies come from the original cluster c, while the DNA tallies above use the
			// binned copy.
			for(RNAInterval rna : c.getAllRNARegions()) {
				totalRNA++;
				String rnaName = rna.getName();
				
				int count=0;
				if(rnaFrequencies.containsKey(rnaName)) {
					count = rnaFrequencies.get(rnaName);
				}
				count++;
				rnaFrequencies.put(rnaName, count);
				
				count=0;
				if(rnaCounts.containsKey(rnaName)) {
					count = rnaCounts.get(rnaName);
				}
				count++;
				rnaCounts.put(rnaName, count);
			}
			
			// Every RNA name in the cluster is paired with every binned DNA bin, so a cluster with
			// 2 names and 3 bins adds 1 to each of 6 cells.
			updateContactsNames(binned.getAllDNAIntervals(), c.getRNANames(), observedContacts);
			// counter counts only sampled clusters, so a progress line appears for the first kept
			// cluster and then every 100000 kept clusters.
			if(counter%100000==0) {
				System.err.println(counter + " " + clusterSizes + " " + c.size() );
			}
			counter++;
				}
			}
			
		data.close();
		
		writeBedgraphs(observedContacts, rnaFrequencies, save + ".observed");

		// normalize divides both the RNA and the DNA count by this shared denominator.
		double total = totalDNA+totalRNA;
		Map<String, Map<String, Double>> normalized = normalize(observedContacts, rnaFrequencies, dnaFrequencies, total, clusterSizes);
		
		writeBedgraphs(normalized, save + ".normalized");
		
	}
	
	private void writeRNACounts(String save, Map<String, Integer> rnaFrequencies) throws IOException {
		FileWriter writer = new FileWriter(save);
		for(String rna : rnaFrequencies.keySet()) {
			int val = rnaFrequencies.get(rna);
			writer.write(rna + "\t" + val + "\n");
		}
		writer.close();
		
	}

	/**
	 * Writes one file per snRNA or snoRNA name that has a nonempty map, named
	 * saveBase.rna.bedgraph; each DNA key is rebuilt into an interval so that it can be printed as
	 * a bedgraph row.
	 */
	private void writeBedgraphs(Map<String, Map<String, Double>> normalized, String saveBase) throws IOException {
		
		for(String rna : normalized.keySet()) {
			
			if(rna.contains("snRNA") || rna.contains("snoRNA")) {
			
			Map<String, Double> map = normalized.get(rna);
			
			if(map.size()>0) {
				FileWriter writer = new FileWriter(saveBase + "." + rna + ".bedgraph");
				
				for(String dna : map.keySet()) {
					double val = map.get(dna);
					
					SingleInterval r = new SingleInterval(dna);
					writer.write(r.toBedgraph(val) + "\n");
				}
				
				writer.close();
			}
			
			}
		}
		
	}
	
	/**
	 * Same layout as the two-argument writer, but each row ends with a tab and the RNA's total
	 * count from rnaFreq, or 0 when the RNA is absent.
	 */
	private void writeBedgraphs(Map<String, Map<String, Double>> normalized, Map<String, Integer> rnaFreq, String saveBase) throws IOException {
		
		for(String rna : normalized.keySet()) {
			
			if(rna.contains("snRNA") || rna.contains("snoRNA")) {
			
			Map<String, Double> map = normalized.get(rna);
			
			double freq=0;
			
			if(rnaFreq.containsKey(rna)) {
				freq=rnaFreq.get(rna);
			}
			
			if(map.size()>0) {
				FileWriter writer = new FileWriter(saveBase + "." + rna + ".bedgraph");
				
				for(String dna : map.keySet()) {
					double val = map.get(dna);
					
					SingleInterval r = new SingleInterval(dna);
					writer.write(r.toBedgraph(val) + "\t" + freq + "\n");
				}
				
				writer.close();
			}
			
			}
		}
		
	}

	/**
	 * Example: an RNA count of 10, a DNA bin count of 20, a total of 1000 and clusterSizes of
	 * 1,000,000 give pi 0.01, pj 0.02 and a mean of 200. An observed 400 divided by the 95th
	 * percentile (a little above 200) then yields a score somewhat under 2.
	 */
	private Map<String, Map<String, Double>> normalize(Map<String, Map<String, Double>> observedContacts, Map<String, Integer> rnaFrequencies, Map<String, Integer> dnaFrequencies, double total, long clusterSizes) {
		Map<String, Map<String, Double>> rtrn = new TreeMap<String, Map<String, Double>>();
		
		for(String rna : observedContacts.keySet()) {
			
			if(rna.contains("snRNA") || rna.contains("snoRNA")) {
			
			double pi = get(rnaFrequencies, rna)/total;
			
			for(String dna : observedContacts.get(rna).keySet()) {
				double observed = get(observedContacts, rna, dna);	
							
				double pj = get(dnaFrequencies, dna)/total;
				
				double pij = pi*pj;
				
				double mean = pij*clusterSizes;
				
				double expected = percentile(mean, 0.95);
			
				
				double norm = observed/expected;
				
				add(rtrn, rna, dna, norm);
			}
			}
		}
		
		return rtrn;
	}
	
	private void add(Map<String, Map<String, Double>> rtrn, String rna, String dna, double norm) {
		if(!rtrn.containsKey(rna)) {rtrn.put(rna, new TreeMap<String, Double>());}
		Map<String, Double> map = rtrn.get(rna);
		map.put(dna, norm);		
	}

	/**
	 * Counts like updateContactsNames but reads names from RNAInterval objects, so two intervals
	 * with the same name add 2 to each DNA bin.
	 */
	private void updateContacts(Collection<SingleInterval> allDNA, Collection<RNAInterval> allRNA, Map<String, Map<String, Double>> map) {
		
		for(RNAInterval rna : allRNA) {
			String rnaName = rna.getName();
			if(!map.containsKey(rnaName)) {
				map.put(rnaName, new TreeMap<String, Double>());
			}
			
			Map<String, Double> rnaMap = map.get(rnaName);
			
			for(SingleInterval dna : allDNA) {
				
				String dnaName = dna.toUCSC();
				
				double count=0;
				
				if(rnaMap.containsKey(dnaName)) {
					count = rnaMap.get(dnaName);
				}
				
				count++;
				rnaMap.put(dnaName, count);
			}
			
			
		}
		
	}
	
	private void updateContactsNames(Collection<SingleInterval> allDNA, Collection<String> allRNA, Map<String, Map<String, Double>> map) {
		
		for(String rnaName : allRNA) {
			if(!map.containsKey(rnaName)) {
				map.put(rnaName, new TreeMap<String, Double>());
			}
			
			Map<String, Double> rnaMap = map.get(rnaName);
			
			for(SingleInterval dna : allDNA) {
				
				String dnaName = dna.toUCSC();
				
				double count=0;
				
				if(rnaMap.containsKey(dnaName)) {
					count = rnaMap.get(dnaName);
				}
				
				count++;
				rnaMap.put(dnaName, count);
			}
			
			
		}
		
	}

	private List<String> getList(Map<String, Integer> rnaFrequencies) {
		List<String> rtrn = new ArrayList<String>();
		rtrn.addAll(rnaFrequencies.keySet());
		return rtrn;
	}

	/**
	 * Returns 0 when either the RNA or the DNA key is missing, instead of unboxing a null.
	 */
	private double get(Map<String, Map<String, Double>> observedContacts, String rna, String dna) {
		double rtrn=0;
		if(observedContacts.containsKey(rna) && observedContacts.get(rna).containsKey(dna)) {
			rtrn = observedContacts.get(rna).get(dna);
		}
		return rtrn;
	}
	

	/**
	 * PoissonDistribution rejects a mean that is not positive, hence the guard; a zero mean, or a
	 * percentile of 0, yields 1, so normalize never divides by zero.
	 */
	private static double percentile(double mean, double percentile) {
		double rtrn = 1;
		if(mean > 0) {
			PoissonDistribution dist = new PoissonDistribution(mean);
			rtrn = Math.max(rtrn, dist.inverseCumulativeProbability(percentile));//Choose higher of percentile or 1
		}
		return rtrn;
		
	}
	
	private double get(Map<String, Integer> regionsAndFrequency, String row) {
		if(regionsAndFrequency.containsKey(row)) {
			return regionsAndFrequency.get(row);
		}
		
		return 0;
	}

	/**
	 * For in-range clusters, collects pairs of distinct bins that both appear in rowList,
	 * increments the matrix in both orientations so it stays symmetric, and writes it to save.
	 * rowList.contains scans the list, so the cost per bin grows with the list's length.
	 */
	private static MatrixWithHeaders getContactMatrixOverRegions(BarcodingDataStreaming data, List<String> rowList, int binSize, int minClusterSize, int maxClusterSize, String save) throws IOException {
		MatrixWithHeaders rtrn = new MatrixWithHeaders(rowList, rowList);
		
		int counter=0;
		
		while(data.hasNext()){
			Cluster c=data.next();
			if(c.getDNAClusterSize()>=minClusterSize && c.getDNAClusterSize() <= maxClusterSize) {
				
				Cluster binned = c.bin(binSize);
				
				Collection<SingleInterval> genomicPositions = binned.getAllDNAIntervals();
				
				Collection<Kmer<SingleInterval>> allKmers = new TreeSet<Kmer<SingleInterval>>();
						
				for(SingleInterval bin1 : genomicPositions){
					if(rowList.contains(bin1.toUCSC())){//Just calculate observed contacts for the rowList
				for(SingleInterval bin2 : genomicPositions){
					
					if(rowList.contains(bin2.toUCSC()) && !bin1.equals(bin2)){//We have a row for bin1/2
					Kmer<SingleInterval> pair = new Kmer<SingleInterval>();
					pair.addInterval(bin1);
					pair.addInterval(bin2);
					allKmers.add(pair);
					}
				}
				}	
					}
				
				
				for(Kmer<SingleInterval> pair : allKmers){
					Iterator<SingleInterval> iter = pair.getCoordinates().iterator();
					
					String row = iter.next().toUCSC();
					String column = iter.next().toUCSC();
					
					rtrn.incrementCount(row, column);//Update the matrix
					rtrn.incrementCount(column, row);
				}				
			}
			counter++;
			if(counter%100000==0) {
				System.err.println(counter);
			}
						}
		
		data.close();
		
		rtrn.write(save);
		
		return rtrn;
	}
	
	/**
	 * Counts unordered pairs among n items, so n=5 gives 10; the long cast before multiplying
	 * keeps n=70000 (about 4.9 billion) from overflowing int.
	 */
	public static long choose2(int n) {
		if(n < 2) {
			return 0;
		}
		return (long)n*(n-1)/2;
	}
	
	public static void main(String[] args) throws IOException {
		// Needs at least six arguments in the order shown by usage; otherwise only usage is
		// printed.
		if(args.length>5) {
			BarcodingDataStreaming data = new BarcodingDataStreaming(new File(args[0]));
			String save = args[1];
		int binSize = Integer.parseInt(args[2]);
		int min = Integer.parseInt(args[3]);
		int max = Integer.parseInt(args[4]);
		double proportion = Double.parseDouble(args[5]);
		new RNAContacts_OverloadNormalization(data, save, binSize, min, max, proportion);
		}else {
			System.err.println(usage);
		}
	}
	
	static String usage=" args[0]=clusters \n args[1]=save \n args[2]=bin size \n args[3]=min \n args[4]=max \n args[5]=proportion to sample";

}
