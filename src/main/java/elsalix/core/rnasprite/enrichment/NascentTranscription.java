/*
 * Streams barcoded clusters, each holding RNA and DNA intervals, and tallies them into per-name
 * count pairs or per-bin genome tracks, which are written as tab-separated tables or bedgraph
 * files. Each public constructor runs one whole analysis, so constructing the object is the work:
 * it drains the given streams and closes each, fills TreeMaps through the overloaded update
 * helpers, then writes its outputs. Clusters are split by how many RNA names contain a chosen
 * substring, U1 by default. Counts from those clusters are compared with counts from the rest by
 * scaling background bins and taking a Poisson 95th percentile as the expected value. main runs
 * only the U1 frequency table over two datasets, limited to clusters within a size range.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.Annotation;
import elsalix.core.annotation.SingleInterval;
import elsalix.core.annotation.io.BEDFileIO;
import elsalix.core.datastructures.Pair;
import elsalix.core.math.Statistics;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;
import elsalix.core.rnasprite.RNAInterval;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.PoissonDistribution;

public class NascentTranscription {
	
	/**
	 * These strings are matched as substrings of RNA names; u1 is the default target of the
	 * three-argument constructor and the fixed target of hasSNRNA.
	 */
	static String u1 = "U1.snRNA.repeat";
	static String u2 = "U2.snRNA.repeat";
	static String u4 = "U4.snRNA.repeat";
	static String u5 = "U5.snRNA.repeat";
	static String u6 = "U6.snRNA.repeat";
	
	/**
	 * For each RNA name, counts how many clusters of the first dataset list it (first value) and
	 * how many of the second do (second value). The extra key "total" gains one per cluster, so
	 * its pair holds the two cluster counts. Both streams are drained and closed, so they cannot
	 * be reused afterwards.
	 */
	public NascentTranscription(BarcodingDataStreaming data1, BarcodingDataStreaming data2, String save) throws IOException {
		Map<String, Pair<Integer>> map = new TreeMap<String, Pair<Integer>>();
		
		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			update(map, c, 0);
			counter++;
			// Progress goes to standard error every million clusters.
			if(counter%1000000==0) {System.err.println(counter);}
		}
		data1.close();
		

		counter = 0;
		while(data2.hasNext()) {
			Cluster c = data2.next();
			update(map, c, 1);
			counter++;
			if(counter%1000000==0) {System.err.println(counter);}
		}
		data2.close();
		
		// TreeMap key order decides row order, though writePairs pulls "total" ahead of the rest.
		writePairs(save, map);
	}

	
	/**
	 * Writes four integer bedgraphs and one normalized one; the argument order, with save before
	 * binSize, is what separates this from the constructor that takes binSize first.
	 */
	public NascentTranscription(BarcodingDataStreaming data1, String save, int binSize, String rna) throws IOException {
		Map<SingleInterval, Integer> map = new TreeMap<SingleInterval, Integer>();
		Map<SingleInterval, Integer> u1Map = new TreeMap<SingleInterval, Integer>();
		Map<SingleInterval, Integer> u1DNAMap = new TreeMap<SingleInterval, Integer>();
		Map<SingleInterval, Integer> notU1DNAMap = new TreeMap<SingleInterval, Integer>();

		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			// Only intronic RNA intervals count as nascent signal; the same set feeds both the
			// plain tally and the U1-weighted tally.
			Collection<SingleInterval> regions = getNascentDNA(c);
			update(map, regions, binSize);
			
			int u1Count = hasU1(c, rna);

			
			// Called even when u1Count is 0, which stores 0 for every intronic bin, so the U1 RNA
			// track lists bins with a score of zero.
			update(u1Map, regions, binSize, u1Count);
			
			// Each cluster's DNA goes to exactly one of the two tracks: the non-U1 track gains 1
			// per bin, and the U1 track gains u1Count per bin, so a cluster with two matching
			// names adds 2.
			if(u1Count==0){update(notU1DNAMap, c.getAllDNAIntervals(), binSize);}
			else{update(u1DNAMap, c.getAllDNAIntervals(), binSize, u1Count);}
			counter++;
			if(counter%1000000==0) {System.err.println(counter);}
		}
		data1.close();
		
		writeBedgraph(save + ".nascent.bedgraph", map);
		writeBedgraph(save + "." + rna + "RNA.bedgraph", u1Map);
		writeBedgraph(save + "." + rna +"DNA.bedgraph", u1DNAMap);
		writeBedgraph(save + ".not"+ rna +"DNA.bedgraph", notU1DNAMap);
		
		// U1 DNA counts are judged against the non-U1 DNA counts as background.
		Map<SingleInterval, Double> norm = normalizeMaps(u1DNAMap, notU1DNAMap);
		BEDFileIO.writeBEDGraph(norm, save + ".norm.bedgraph");
	}
	
	
	/**
	 * Writes one row per RNA name seen in either dataset. Each row gives the counts in U1 clusters
	 * and in all in-range clusters for dataset 1, the same two for dataset 2, then the sum of the
	 * two all-cluster counts. Both streams are closed inside score.
	 */
	private static void computeU1Frequencies(BarcodingDataStreaming data1, BarcodingDataStreaming data2, String save, int min, int max) throws IOException{
		FileWriter writer = new FileWriter(save);
		
		Map<String, Pair<Integer>> counts1 = score(data1, min, max);
		Map<String, Pair<Integer>> counts2 = score(data2, min, max);
		
		Collection<String> all = new TreeSet<String>();
		all.addAll(counts1.keySet());
		all.addAll(counts2.keySet());
		
		for(String rna : all){
			// A name found in only one dataset gets a fresh (0,0) pair for the other; that pair is
			// not added to the map.
			Pair<Integer> score1 = get(counts1, rna);
			Pair<Integer> score2 = get(counts2, rna);
			
			int sum = sum(score1, score2);
			
			writer.write(rna + "\t" + String.valueOf(score1.getValue1()) + "\t" + String.valueOf(score1.getValue2()) + "\t" + String.valueOf(score2.getValue1()) + "\t" + String.valueOf(score2.getValue2()) + "\t" + sum + "\n");
		}
		
		writer.close();
	}
	
	private static Pair<Integer> get(Map<String, Pair<Integer>> counts1, String rna) {
		if(counts1.containsKey(rna)){
			return counts1.get(rna);
		}
		else{return new Pair<Integer>(0,0);}
	}


	/**
	 * Adds only the second values, the counts over all in-range clusters; for (3,5) and (1,4) it
	 * returns 9.
	 */
	private static int sum(Pair<Integer> score1, Pair<Integer> score2) {
		return score1.getValue2()+score2.getValue2();
	}
	
	/**
	 * Replaces any zero with 1 before dividing, and does so on the passed pairs themselves, so the
	 * callers' maps change. Example: (4,2) against (1,2) gives 2/0.5 = 4, whose log2 is 2.
	 */
	private static double enrichment(Pair<Integer> score1, Pair<Integer> score2){
		if(score1.getValue1()==0){score1.setValue1(1);}
		if(score2.getValue1()==0){score2.setValue1(1);}
		if(score1.getValue2()==0){score1.setValue2(1);}
		if(score2.getValue2()==0){score2.setValue2(1);}
		
		double num = (double)score1.getValue1()/score1.getValue2();
		double denom = (double)score2.getValue1()/score2.getValue2();
		return Math.log(num/denom)/Math.log(2);
	}

	/**
	 * The first value sums each RNA's count times the number of matching names, over clusters that
	 * have the target. The second value sums plain counts from clusters without it, so each
	 * cluster feeds one side only.
	 */
	private static Map<String, Pair<Integer>> score(BarcodingDataStreaming data1, String u1) {
		Map<String, Pair<Integer>> rtrn = new TreeMap<String, Pair<Integer>>();
		
		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			int u1Count = hasU1(c, u1);
			
			Map<String, Integer> rnaCounts = c.getRNACounts();
			for(String rna : rnaCounts.keySet()){
				if(!rtrn.containsKey(rna)){rtrn.put(rna, new Pair<Integer>(0, 0));}
				Pair<Integer> pair = rtrn.get(rna);
				int add = rnaCounts.get(rna);
				
				if(u1Count>0){
					pair.setValue1(pair.getValue1()+add*u1Count);
				}
				else{
					pair.setValue2(pair.getValue2()+add);
				}
			}
						
			counter++;
			if(counter%1000000==0) {System.err.println(counter);}
		}
	
		data1.close();
		return rtrn;
	}
	
	/**
	 * Every cluster whose size lies between min and max, both inclusive, adds to the second value,
	 * and those with a u1 match also add to the first, so the first never exceeds the second.
	 */
	private static Map<String, Pair<Integer>> score(BarcodingDataStreaming data1, int min, int max) {
		Map<String, Pair<Integer>> rtrn = new TreeMap<String, Pair<Integer>>();
		
		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			
			if(c.getClusterSize()>=min && c.getClusterSize()<=max ){
				int u1Count = hasSNRNA(c);
				Map<String, Integer> rnaCounts = c.getRNACounts();
				for(String rna : rnaCounts.keySet()){
					if(!rtrn.containsKey(rna)){rtrn.put(rna, new Pair<Integer>(0, 0));}
					Pair<Integer> pair = rtrn.get(rna);
					int add = rnaCounts.get(rna);
					
					if(u1Count>0){
						pair.setValue1(pair.getValue1()+add);
					}
					
					pair.setValue2(pair.getValue2()+add);
					
				}		
			}
			
			counter++;
			if(counter%1000000==0) {System.err.println(counter);}
		}
	
		data1.close();
		return rtrn;
	}


	/**
	 * Counts RNA regions per bin from bin(100), one per region, and writes the counts as an
	 * integer bedgraph.
	 */
	private static void rnabedgraph(BarcodingDataStreaming data1, String save) throws IOException {
		Map<SingleInterval, Integer> map = new TreeMap<SingleInterval, Integer>();
		
		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			Collection<RNAInterval> rnas = c.getAllRNARegions();
			
			for(RNAInterval rna : rnas){
				SingleInterval bin = rna.bin(100);
				int count = 0;
				
				if(map.containsKey(bin)){count = map.get(bin);}
				count++;
				
				map.put(bin, count);
			}
			counter++;
			if(counter%1000000==0) {System.err.println(counter);}
		}
		data1.close();
		
		BEDFileIO.writeBEDGraphInteger(map, save);

	}

	/**
	 * Scales each background bin by p, the ratio of the two maps' totals, takes the Poisson 95th
	 * percentile of that as the expected value, and reports observed divided by expected. Example:
	 * totals of 50 and 500 give p = 0.1; a bin whose background is 0 or missing has mean 0 and
	 * expected 1, so it keeps its raw count. Only keys of counts appear in the output.
	 */
	private Map<SingleInterval, Double> normalizeMaps(
			Map<SingleInterval, Integer> counts,
			Map<SingleInterval, Integer> background) {
		Map<SingleInterval, Double> rtrn = new TreeMap<SingleInterval, Double>();
		
		double totalNumRegions = Statistics.sum(background.values());
		double numRegions = Statistics.sum(counts.values());
		double p = numRegions/totalNumRegions;
		
		for(SingleInterval region : counts.keySet()){
			double observed = counts.get(region);
			double mean = getI(background, region) * p;
			double expected = percentile(mean, .95);
			rtrn.put(region, observed/expected);
		}
		
		return rtrn;
	}

	private double getI(Map<SingleInterval, Integer> background, SingleInterval region) {
		double rtrn = 0.0;
		if(background.containsKey(region)){
			rtrn = background.get(region);
		}
		return rtrn;
	}


	/**
	 * Uses the U1 substring as the target.
	 */
	public NascentTranscription(BarcodingDataStreaming data1, String save,
			int binSize) throws IOException {
		this(data1, save, binSize, u1);
	}

	/**
	 * RNAInterval is a SingleInterval, so intron intervals go straight into the set; the TreeSet
	 * drops entries that compare as equal.
	 */
	private Collection<SingleInterval> getNascentDNA(Cluster c) {
		Collection<RNAInterval> rnas = c.getAllRNARegions();
		Collection<SingleInterval> rtrn = new TreeSet<SingleInterval>();
		
		for(RNAInterval rna : rnas){
			if(rna.isIntron()){
				rtrn.add(rna);
			}
		}
		
		return rtrn;
	}


	/**
	 * Adds score to every bin an interval covers; an interval spanning three bins adds score three
	 * times, once per bin.
	 */
	private void update(Map<SingleInterval, Integer> map,
			Collection<SingleInterval> regions, int binSize, int score) {
		
		for(SingleInterval r : regions){
			Collection<SingleInterval> bins = r.allBins(binSize);
			for(SingleInterval bin : bins){
				int count = 0;
				if(map.containsKey(bin)) {count = map.get(bin);}
				count += score;
				map.put(bin, count);
			}
		}
		
	}
	
	/**
	 * Behaves like the scored overload with a score of 1.
	 */
	private void update(Map<SingleInterval, Integer> map,
			Collection<SingleInterval> regions, int binSize) {
		
		for(SingleInterval r : regions){
			Collection<SingleInterval> bins = r.allBins(binSize);
			for(SingleInterval bin : bins){
				int count = 0;
				if(map.containsKey(bin)) {count = map.get(bin);}
				count++;
				map.put(bin, count);
			}
		}
		
	}


	private void writeBedgraph(String save, Map<SingleInterval, Integer> map) throws IOException {
		BEDFileIO.writeBEDGraphInteger(map, save);
		
	}


	private void writePairs(String save, Map<String, Pair<Integer>> map) throws IOException {
		FileWriter writer = new FileWriter(save);
		try {
			// Written first so it heads the file. It is fetched with no null check, so an empty
			// map throws here, and the writer is still closed.
			Pair<Integer> total = map.get("total");
			writer.write("total" + "\t" + String.valueOf(total.getValue1()) + "\t" + String.valueOf(total.getValue2()) + "\n");
			
			for(String rna : map.keySet()){
				if(!rna.equals("total")){
					Pair<Integer> vals = map.get(rna);
					writer.write(rna + "\t" + String.valueOf(vals.getValue1()) + "\t" + String.valueOf(vals.getValue2()) + "\n");		
				}
			}
		} finally {
			writer.close();
		}
		
	}


	/**
	 * Adds "total" to the collection returned by getRNANames before counting. i selects the side:
	 * 0 for the first value, 1 for the second, and any other value only creates empty pairs.
	 */
	private void update(Map<String, Pair<Integer>> map, Cluster c, int i) {
		Collection<String> names = c.getRNANames();
		names.add("total");
		
		for(String name : names){
			if(!map.containsKey(name)){map.put(name, new Pair<Integer>(0, 0));}
			Pair<Integer> pair = map.get(name);
			
			if(i==0){
				int count = pair.getValue1();
				count++;
				pair.setValue1(count);
			}
			if(i==1){
				int count = pair.getValue2();
				count++;
				pair.setValue2(count);
			}
			
		}
		
		
	}


	/**
	 * Builds nine bedgraphs from one stream. DNA coverage is weighted by one over the binned DNA
	 * cluster size, so a cluster with four DNA bins adds 0.25 to each. The U1 and non-U1 splits
	 * count only clusters of size 10 or less, weighted by u1Count or by 1 rather than by that
	 * weight.
	 */
	public NascentTranscription(BarcodingDataStreaming data1, int binSize, String save, String u1) throws IOException{
		Map<SingleInterval, Double> genomeCoverage = new TreeMap<SingleInterval, Double>();
		Map<SingleInterval, Double> nascentCoverage = new TreeMap<SingleInterval, Double>();
		
		Map<SingleInterval, Double> U1Coverage = new TreeMap<SingleInterval, Double>();
		Map<SingleInterval, Double> nonU1Coverage = new TreeMap<SingleInterval, Double>();
		
		Map<SingleInterval, Double> rnaCoverage = new TreeMap<SingleInterval, Double>();
		Map<SingleInterval, Double> U1RNA = new TreeMap<SingleInterval, Double>();
		Map<SingleInterval, Double> nonU1RNA = new TreeMap<SingleInterval, Double>();
		
		
		int counter = 0;
		while(data1.hasNext()) {
			Cluster c = data1.next();
			// hasU1 and the cluster size use the unbinned cluster; the weight uses the binned one.
			Cluster binned = c.bin(binSize);
			int u1Count = hasU1(c, u1);
			double weight = 1.0/binned.getDNAClusterSize();
			int clusterSize = c.getClusterSize();
			
			for(SingleInterval bin : binned.getAllDNAIntervals()){
				double count = 0.0;
				
				if(genomeCoverage.containsKey(bin)){count = genomeCoverage.get(bin);}
				count += weight;
				genomeCoverage.put(bin, count);
				
				if(u1Count>0 && clusterSize<=10){
					count = 0.0;
					if(U1Coverage.containsKey(bin)){count = U1Coverage.get(bin);}
					count += u1Count;
					U1Coverage.put(bin, count);
				}
				else if (u1Count==0 && clusterSize<=10){
					count = 0.0;
					if(nonU1Coverage.containsKey(bin)){count = nonU1Coverage.get(bin);}
					count++;
					nonU1Coverage.put(bin, count);
				}
				
			}
			
			for(RNAInterval rna : c.getAllRNARegions()){
				// Names containing "repeat" are skipped, which with the default target
				// "U1.snRNA.repeat" keeps the U1 RNA itself out of all three RNA tracks.
				if(!repeat(rna)){
					Collection<SingleInterval> bins = rna.allBins(binSize);
					for(SingleInterval bin : bins){
						double score = 0;
						if(rnaCoverage.containsKey(bin)){score = rnaCoverage.get(bin);}
						score++;
						rnaCoverage.put(bin, score);
						
						if(u1Count>0 && clusterSize<=10){
							score = 0.0;
							if(U1RNA.containsKey(bin)){score = U1RNA.get(bin);}
							score += u1Count;
							U1RNA.put(bin, score);
						}
						else if(u1Count==0 && clusterSize<=10){
							score = 0.0;
							if(nonU1RNA.containsKey(bin)){score = nonU1RNA.get(bin);}
							score++;
							nonU1RNA.put(bin, score);
						}
						
					}
					
				}
			}
			
			// An RNA bin counts as nascent when its coordinates equal a DNA bin of the same
			// cluster. The RNA interval itself is the key, and it gains the same 1/size weight as
			// the genome track.
			for(RNAInterval rna : binned.getAllRNARegions()){
				if(binned.getAllDNAIntervals().contains(rna.getSingleInterval())){
					double count = 0.0;
					
					if(nascentCoverage.containsKey(rna)){count = nascentCoverage.get(rna);}
					count += weight;
					nascentCoverage.put(rna, count);
					
				}
			}
			
			counter++;
			// Progress is printed every 100,000 clusters here.
			if(counter%100000==0) {System.err.println(counter);}
		}
		data1.close();
		
		Map<SingleInterval, Double> u1RNANorm = normalize(U1RNA, nonU1RNA);
		Map<SingleInterval, Double> u1DNANorm = normalize(U1Coverage, nonU1Coverage);
		
		write(save + ".genome.bedgraph", genomeCoverage);
		write(save + ".nascent.bedgraph", nascentCoverage);
		write(save + ".rna.bedgraph", rnaCoverage);
		
		write(save + ".U1DNA.bedgraph", U1Coverage);
		write(save + ".nonU1DNA.bedgraph", nonU1Coverage);
		
		write(save + ".U1RNA.bedgraph", U1RNA);
		write(save + ".nonU1RNA.bedgraph", nonU1RNA);
		
		write(save + ".U1RNANorm.bedgraph", u1RNANorm);
		write(save + ".U1DNANorm.bedgraph", u1DNANorm);

	}
	
	/**
	 * Works like normalizeMaps but subtracts, so the result is observed minus the Poisson
	 * 95th-percentile expectation and can be negative. A bin absent from the background has
	 * expected 1, giving observed minus 1.
	 */
	private Map<SingleInterval, Double> normalize(
			Map<SingleInterval, Double> u1RNA,
			Map<SingleInterval, Double> nonU1RNA) {
		double num = sum(u1RNA);
		double denom = sum(nonU1RNA);
		double p = num/denom;
		
		Map<SingleInterval, Double> rtrn = new TreeMap<SingleInterval, Double>();
		
		for(SingleInterval r : u1RNA.keySet()){
			double observed = u1RNA.get(r);
			double mean = 0;
			if(nonU1RNA.containsKey(r)){
				mean = nonU1RNA.get(r)*p;
			}
			
			double expected = percentile(mean, .95);
			
			double norm = observed-expected;
			
			rtrn.put(r, norm);
		}
		
		
		
		
		return rtrn;
	}





	private double sum(Map<SingleInterval, Double> nonU1RNA) {
		return Statistics.sum(nonU1RNA.values());
	}


	/**
	 * Returns at least 1.0, and exactly 1.0 when mean is zero or negative; this floor keeps
	 * normalizeMaps from dividing by zero. Example: mean 0.05 gives 0 from the distribution, which
	 * is raised to 1.
	 */
	private static double percentile(double mean, double percentile) {
		double rtrn = 1.0;
		
		if(mean>0){
			PoissonDistribution dist = new PoissonDistribution(mean);
			rtrn = Math.max(rtrn, dist.inverseCumulativeProbability(percentile));
		}
		
		return rtrn;
	}


	/**
	 * Writes one row per key of u1Coverage: its UCSC coordinates, then the four maps' values at
	 * those coordinates with both strands added.
	 */
	private void write(String save, Map<SingleInterval, Double> genomeCoverage,
			Map<SingleInterval, Double> rnaCoverage,
			Map<SingleInterval, Double> u1Coverage,
			Map<SingleInterval, Double> u1rna) throws IOException {

		FileWriter writer = new FileWriter(save);
		
		for(SingleInterval r : u1Coverage.keySet()){
			writer.write(r.toUCSC() + "\t" + get(genomeCoverage, r) + "\t" + get(rnaCoverage,r) + "\t" + get(u1Coverage,r) + "\t" + get(u1rna, r) + "\n");
		}
		
		writer.close();
		
		
		
	}
	
	/**
	 * Rebuilds the interval from its UCSC string, looks it up as both the positive and the
	 * negative strand, and sums the two, so strand-specific entries at the same coordinates merge;
	 * a missing entry counts as 0.
	 */
	private double get(Map<SingleInterval, Double> genomeCoverage, SingleInterval r){
		SingleInterval pos = new SingleInterval(r.toUCSC());
		pos.setOrientation(Annotation.Strand.POSITIVE);
		
		SingleInterval neg = new SingleInterval(r.toUCSC());
		neg.setOrientation(Annotation.Strand.NEGATIVE);
		
		return getScore(genomeCoverage, pos) + getScore(genomeCoverage, neg);
	}


	private double getScore(Map<SingleInterval, Double> genomeCoverage, SingleInterval r) {
		if(genomeCoverage.containsKey(r)){return genomeCoverage.get(r);}
		return 0.0;
	}


	/**
	 * A substring test, so any name containing "repeat" matches.
	 */
	private boolean repeat(RNAInterval rna) {
		for(String name : rna.getAllRNANames()){
			if(name.contains("repeat")){return true;}
		}
		return false;
	}


	/**
	 * Counts matching names, not regions: a region whose two names both contain the target adds 2.
	 */
	private static int hasU1(Cluster c, String u1) {
		Collection<RNAInterval> rnas = c.getAllRNARegions();
		int rtrn = 0;
		
		for(RNAInterval rna : rnas){
			for(String name : rna.getAllRNANames()){
				if(name.contains(u1)){
					rtrn++;
				}
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Gives the same count as hasU1, with the target fixed to the static u1 string.
	 */
	private static int hasSNRNA(Cluster c) {
		Collection<RNAInterval> rnas = c.getAllRNARegions();
		int rtrn = 0;
		
		for(RNAInterval rna : rnas){
			for(String name : rna.getAllRNANames()){
				if(name.contains(u1)){
					rtrn++;
				}
			}
		}
		
		return rtrn;
	}


	/**
	 * Divides each nascent value by the genome value stored under the same key.
	 */
	private void write(String save, Map<SingleInterval, Double> genomeCoverage, Map<SingleInterval, Double> nascentCoverage) throws IOException {
		FileWriter writer = new FileWriter(save);
		
		for(SingleInterval r : nascentCoverage.keySet()){
			double num = nascentCoverage.get(r);
			double denom = genomeCoverage.get(r);
			double ratio = num/denom;
			writer.write(r.toBedgraph(ratio) + "\n");
		}
		
		writer.close();
		
	}
	
	private void write(String save, Map<SingleInterval, Double> genomeCoverage) throws IOException {
		FileWriter writer = new FileWriter(save);
		
		for(SingleInterval r : genomeCoverage.keySet()){
			double score = genomeCoverage.get(r);
			
			writer.write(r.toBedgraph(score) + "\n");
		}
		
		writer.close();
		
	}


	public static void main(String[] args) throws IOException{
		// Needs at least five arguments; with fewer it prints the usage text.
		if(args.length > 4) {
			BarcodingDataStreaming data1 = new BarcodingDataStreaming(new File(args[0]));
			BarcodingDataStreaming data2 = new BarcodingDataStreaming(new File(args[1]));
			String save = args[2];
			int min = Integer.parseInt(args[3]);
			int max = Integer.parseInt(args[4]);
			
			computeU1Frequencies(data1, data2, save, min, max);
			
		}
		 
		
		else{
			System.err.println(usage);
		}
	}
	
	static String usage = " args[0]=barcoding data 1 \n args[1]=barcoding data 2 \n args[2]=save \n args[3]=min \n args[4]=max";

	}
