/*
 * Streams RNA–DNA barcode clusters. For each RNA name, it counts how many clusters within an
 * inclusive size range touch each genomic bin, then scores each bin by how far its count exceeds a
 * Poisson 95th-percentile expectation. The constructor drives the path: computeCountsPerRNA reads
 * the stream once into per-RNA bin maps plus a pooled "total" map. These are written as bedGraph
 * files under counts/, and normalize turns them into observed/expected ratios written under
 * normalized/. Other helpers build a bin-by-RNA count matrix, permutation and simulated null
 * models, and frequency estimates; those that read the stream run it to its end and then close it.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.SingleInterval;
import elsalix.core.annotation.io.BEDFileIO;
import elsalix.core.datastructures.MatrixWithHeaders;
import elsalix.core.datastructures.Pair;
import elsalix.core.math.Statistics;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;
import elsalix.core.rnasprite.RNAInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.PoissonDistribution;

public class ComputeEnrichmentBasedOnAbundance {

	/**
	 * Inclusive lower and upper bounds on getClusterSize(). Clusters outside them are skipped by
	 * the counting passes, though computeCountsPerRNA still adds them to the pair total.
	 */
	int minCluster;
	int maxCluster;
	/**
	 * Bin width passed to Cluster.bin. The constructor replaces this default with its resolution
	 * argument before any pass runs.
	 */
	int binResolution=100000;
	/**
	 * Number of null replicates built by both getRandom overloads; the stream-based one makes a
	 * full pass over the data for each replicate.
	 */
	int numPerm=100;
	int minNum=10;
	
	/**
	 * Sum, over every streamed cluster in or out of the size range, of its size choose 2. It is
	 * set only at the end of computeCountsPerRNA.
	 */
	double totalNumberOfPairs;
	
	public ComputeEnrichmentBasedOnAbundance(BarcodingDataStreaming data, String saveDir, int resolution, int min, int max) throws IOException
	{
		this.minCluster=min;
		this.maxCluster=max;
		this.binResolution=resolution;
		// The fields must be set first, because computeCountsPerRNA reads minCluster, maxCluster
		// and binResolution from them rather than from its arguments.
		computeCoverage(data, minCluster, maxCluster, saveDir);
	}
	
	private void computeCoverage(BarcodingDataStreaming data, int min, int max, String saveDir) throws IOException 
	{
		Map<String, Map<SingleInterval, Double>> countsByRNA = computeCountsPerRNA(data, min, max);	
		// normalize builds new maps and leaves countsByRNA unchanged, so the raw counts written
		// here are exactly the ones that get scored.
		write(saveDir+"/counts/", countsByRNA);
		Map<String, Map<SingleInterval, Double>> normalized = normalize(countsByRNA);
		write(saveDir+"/normalized/", normalized);
		
	}
	/**
	 * Scores each bin as observed over a conservative expectation. p is the RNA's summed bin
	 * counts over the remaining total, and the mean is (the bin's "total" count minus the RNA's
	 * own count) times p. The expectation is the Poisson 95th percentile of that mean, at least 1.
	 * Example: a total sum of 11000 and an RNA sum of 1000 give p 0.1; at a bin with total 50 and
	 * observed 10 the mean is 4, the percentile is 8, so the score is 1.25.
	 */
	private Map<String, Map<SingleInterval, Double>> normalize(Map<String, Map<SingleInterval, Double>> countsByRNA) {
		Map<String, Map<SingleInterval, Double>> rtrn = new TreeMap<String, Map<SingleInterval, Double>>();
		// Every map is scaled against the pooled "total" map, so computeCountsPerRNA must have
		// added that key.
		double totalNumRegions = sumTotal(countsByRNA.get("total"));
			
		for(String rna: countsByRNA.keySet())
		{
			Map<SingleInterval, Double> enrichment = new TreeMap<SingleInterval, Double>();
			Map<SingleInterval, Double> map = countsByRNA.get(rna);
			double numRegions = Statistics.sum(countsByRNA.get(rna).values());
			double p = numRegions/(totalNumRegions-numRegions);
			
			for(SingleInterval region: map.keySet())
			{
				double observed = map.get(region);
				double mean = (countsByRNA.get("total").get(region)-observed)*p;
				// percentile never returns less than 1, so the division below is never by zero,
				// even when the mean is 0.
				double expected = percentile(mean, .95);
				enrichment.put(region, observed/expected);
			}
			rtrn.put(rna, enrichment);
		}
		return rtrn;
	}

	private double sumTotal(Map<SingleInterval, Double> map) {
		return Statistics.sum(map.values());
	}

	private void write(String save, Map<String, Map<SingleInterval, Double>> countsByRNA) throws IOException 
	{
		 // mkdir creates only the last path component, and its result is ignored; an existing
		 // folder is reused.
		 new File( save ).mkdir();
		
		for(String rna: countsByRNA.keySet())
		{
			Map<SingleInterval, Double> map = countsByRNA.get(rna);
			// RNAs with no bins get no file; every other RNA gets one bedGraph named after it.
			if(map.size()>0) BEDFileIO.writeBEDGraph(map, save+"/"+rna+".bedgraph");
		}
	}
	
	/**
	 * Makes a single pass over the stream. For each in-range cluster the DNA is binned once, and
	 * every RNA name it carries, plus the pooled "total" key, gets +1 on each of its bins through
	 * the Cluster-argument update overload.
	 */
	private Map<String, Map<SingleInterval, Double>> computeCountsPerRNA(BarcodingDataStreaming data, int min, int max)
	{
		double totalPairs=0;
		Map<String, Map<SingleInterval, Double>> rtrn = new TreeMap<String, Map<SingleInterval, Double>>();
		
		int counter=0;
		while(data.hasNext())
		{
			Cluster c = data.next();
			
			// Pairs are counted before the size filter, so the total covers every cluster.
			totalPairs+= Statistics.nChooseK(c.getClusterSize(), 2);
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster)
			{
				Cluster binned = c.bin(binResolution);
				Collection<SingleInterval> regions = binned.getAllDNAIntervals();
				Collection<String> rnaRegions = c.getRNANames();
				// Adding "total" to the name list makes the same loop build the pooled map that
				// normalize divides against. It is added even when the cluster has no RNA.
				rnaRegions.add("total");
				
				update(rtrn, rnaRegions, regions, c);
			}
			// Progress goes to stderr at cluster 0 and at every 1000th cluster after it.
			if(counter%1000==0) 
			{
				System.err.println(counter+" "+totalPairs);
			}
			counter++;
		}
		data.close();
		totalNumberOfPairs=totalPairs;
		return rtrn;
		
		
	}

	/**
	 * Takes per-name counts from getRNACounts and sets "total" to the number of RNA names. It then
	 * splits each region into binResolution-wide bins with allBins and adds that count to every
	 * bin.
	 */
	private void update(Map<String, Map<SingleInterval, Double>> rtrn, Collection<SingleInterval> regions, Cluster cluster, int binResolution) 
	{
		double weight=1;
		Map<String, Integer> rnaCounts = cluster.getRNACounts();
		rnaCounts.put("total", cluster.getRNANames().size());
		
		for(String rna: rnaCounts.keySet())
		{
			double numInstances = rnaCounts.get(rna);

			if(!rtrn.containsKey(rna))
			{
				rtrn.put(rna, new TreeMap<SingleInterval, Double>());
			}
					
			Map<SingleInterval, Double> map = rtrn.get(rna);
			
			for(SingleInterval r: regions)
			{
				Collection<SingleInterval> bins = r.allBins(binResolution);
				for(SingleInterval bin: bins)
				{
					double count=0;
					if(map.containsKey(bin))
					{
						count=map.get(bin);
					}
					count+=weight*numInstances;
					map.put(bin, count);
				}
			}	
		}
	}
	
	/**
	 * Adds each named RNA's interval count, scaled by 1 over the number of regions, to every bin
	 * of every region. Example: 4 regions and 2 matching intervals add 0.5 per bin, so a cluster's
	 * weight is spread across its regions rather than growing with their number.
	 */
	private void update(Map<String, Map<SingleInterval, Double>> rtrn, Collection<String> rnaRegions, Collection<SingleInterval> regions, Cluster cluster, int binResolution) 
	{
		double weight = 1.0/regions.size();
				
		for(String rna: rnaRegions)
		{
			double numInstances = numInstances(cluster.getAllRNARegions(), rna);

			if(!rtrn.containsKey(rna))
			{
				rtrn.put(rna, new TreeMap<SingleInterval, Double>());
			}
					
			Map<SingleInterval, Double> map = rtrn.get(rna);
			
			for(SingleInterval r: regions)
			{
				Collection<SingleInterval> bins = r.allBins(binResolution);
				for(SingleInterval bin: bins)
				{
					double count=0;
					if(map.containsKey(bin))
					{
						count=map.get(bin);
					}
					count+=weight*numInstances;
					map.put(bin, count);
				}
			}	
		}
	}
	
	/**
	 * Counts intervals, not names: an interval matches if its name collection contains rna, and it
	 * adds 1 however many names it has.
	 */
	private double numInstances(Collection<RNAInterval> allRNARegions, String rna) 
	{
		double rtrn=0;
		for(RNAInterval i: allRNARegions)
		{
			if(i.getAllRNANames().contains(rna)) rtrn++;
		}
		return rtrn;
	}

	/**
	 * Plain presence counting: each listed name, including any added "total", gets +1 on each
	 * region, so a region listed twice in the collection counts twice.
	 */
	private void update(Map<String, Map<SingleInterval, Double>> rtrn, Collection<String> rnaRegions, Collection<SingleInterval> regions, Cluster cluster) 
	{
		
		for(String rna: rnaRegions)
		{
			if(!rtrn.containsKey(rna))
			{
				rtrn.put(rna, new TreeMap<SingleInterval, Double>());
			}
			
			Map<SingleInterval, Double> map = rtrn.get(rna);
			for(SingleInterval region: regions)
			{
				double count=0;
				if(map.containsKey(region))
				{
					count=map.get(region);
				}
				count+=1;
				map.put(region, count);
			}
		}	
	}

	private int rnaCount(Cluster c, String rnaName) 
	{
		Collection<RNAInterval> rnas = c.getAllRNARegions();
		int rtrn=0;
		
		for(RNAInterval rna: rnas)
		{
			if(rna.getAllRNANames().contains(rnaName)) rtrn++;
		}
		return rtrn;
	}

	/**
	 * Matrix form of the scoring. p is a column's "num regions" entry over that of the "total"
	 * column, and the mean is the row's "total" count times p. The result is observed over the
	 * Poisson 95th percentile, at least 1. The two bookkeeping rows are scored like bins.
	 */
	private MatrixWithHeaders normalize(MatrixWithHeaders mwh) 
	{
		MatrixWithHeaders rtrn = new MatrixWithHeaders(mwh.getRowNames(), mwh.getColumnNames());
		
		double totalNumRegions = mwh.get("num regions", "total");
		
		for(String column: mwh.getColumnNames())
		{
			System.err.println(column);
			double numRegions = mwh.get("num regions", column);
			// For the "total" column p is 1, so each row is compared with its own count.
			double p = numRegions/totalNumRegions;
			
			for(String row: mwh.getRowNames())
			{
				double observed = mwh.get(row, column);
				double mean = mwh.get(row, "total")*p;
				double expected = percentile(mean, .95);
				rtrn.set(row, column, observed/expected);
			}
		}
		return rtrn;
	}

	private static double percentile(double mean, double percentile) 
	{
		double rtrn = 1;
		if(mean>0)
		{
			PoissonDistribution dist = new PoissonDistribution(mean);
			rtrn= Math.max(rtrn, dist.inverseCumulativeProbability(percentile));
		}
		
		return rtrn;
	}

	/**
	 * Keeps only columns whose "num clusters" row is strictly above minimum; a count equal to
	 * minimum is dropped.
	 */
	private MatrixWithHeaders filter(MatrixWithHeaders mwh, int minimum) 
	{
		Collection<String> rnas = new ArrayList<String>();
		for(String rna: mwh.getColumnNames())
		{
			double count = mwh.get("num clusters", rna);
			if(count>minimum) rnas.add(rna);
		}
		return mwh.submatrixByColumnNames(rnas);
	}

	/**
	 * Builds a bin-by-RNA matrix in three full passes: getRNAList fixes the columns, getAllGenomic
	 * the rows, and the last pass counts. Rows and columns must be known first, because the matrix
	 * is created with fixed headers.
	 */
	private MatrixWithHeaders computeCoverageMatrix(BarcodingDataStreaming data, int minCluster, int maxCluster) 
	{
		List<String> genomeBins = new ArrayList<String>();
		List<String> rnas = new ArrayList<String>();
	
		rnas.add("total");
		rnas.add("all RNA");
		
		rnas.addAll(getRNAList(data));
		genomeBins.add("num regions");
		genomeBins.add("num clusters");
		
		// Rows come from every cluster regardless of size, so bins seen only in out-of-range
		// clusters stay at zero.
		genomeBins.addAll(getAllGenomic(data));
		MatrixWithHeaders rtrn = new MatrixWithHeaders(genomeBins, rnas);
		
		
		int counter=0;
		while(data.hasNext())
		{
			Cluster c = data.next();
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster)
			{
				
				Cluster binned = c.bin(binResolution);
				Collection<SingleInterval> regions = binned.getAllDNAIntervals();
				Collection<String> rnaRegions = c.getRNANames();
				
				update(rtrn, "total", regions);
				
				// Clusters without RNA still count toward "total" but not toward "all RNA".
				if(rnaRegions.size()>0)
				{
					update(rtrn, "all RNA", regions);
					for(String rna: rnaRegions)
					{
						update(rtrn, rna, regions);
					}
				}
			}
			if(counter%100000==0) System.err.println(counter);
			counter++;
		}
		data.close();
		return rtrn;
	}

	/**
	 * Row keys are UCSC-format strings of the binned intervals, sorted and deduplicated by the
	 * TreeSet.
	 */
	private Collection<String> getAllGenomic(BarcodingDataStreaming data) 
	{
		Collection<String> rtrn = new TreeSet<String>();
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			Cluster binned = c.bin(binResolution);
			for(SingleInterval r: binned.getAllDNAIntervals())
			{
				rtrn.add(r.toUCSC());
			}
		}
		data.close();
		return rtrn;
	}

	/**
	 * Adds 1 to each region's row in the column, then raises the column's "num clusters" by 1 and
	 * "num regions" by the number of regions. normalize(MatrixWithHeaders) uses "num regions" as
	 * the column size.
	 */
	private void update(MatrixWithHeaders rtrn, String column, Collection<SingleInterval> regions) 
	{
		for(SingleInterval row: regions)
		{
			double score = rtrn.get(row.toUCSC(), column);
			score++;
			rtrn.set(row.toUCSC(), column, score);
			
		}
		rtrn.incrementCount("num clusters", column, 1);
		rtrn.incrementCount("num regions", column, regions.size());
		
	}

	private List<String> getRNAList(BarcodingDataStreaming data) 
	{
		Collection<String> temp = new TreeSet<String>();
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			temp.addAll(c.getRNANames());
		}
		data.close();
		
		List<String> rtrn = new ArrayList<String>();
		rtrn.addAll(temp);
		
		return rtrn;
	}

	/**
	 * Counts how many in-range clusters touch each bin. With rna set, clusters without RNA are
	 * skipped, since the condition reduces to !rna || c.hasRNA().
	 */
	private Map<SingleInterval, Integer> computeCoverage(BarcodingDataStreaming data, int resolution, int min, int max, boolean rna)
	{
		Map<SingleInterval, Integer> rtrn = new TreeMap<SingleInterval, Integer>();
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			if(c.getClusterSize()>=min && c.getClusterSize()<=max && (!rna || rna && c.hasRNA()))
			{
				Cluster binned = c.bin(resolution);
				
				for(SingleInterval bin: binned.getAllDNAIntervals())
				{
					int count=0;
					if(rtrn.containsKey(bin))
					{
						count=rtrn.get(bin);
					}
					count++;
					rtrn.put(bin, count);
				}
			}
		}
		data.close();
		return rtrn;
	}

	/**
	 * Maximum score in each replicate map, one entry per replicate.
	 */
	private double[] maxRandom(Map<SingleInterval, Double>[] randomScores) 
	{
		double[] rtrn = new double[randomScores.length];
		
		for(int i = 0; i<randomScores.length; i++)
		{
			rtrn[i]=Statistics.max(randomScores[i].values());
		}
		return rtrn;
	}
	
	/**
	 * The region's score in each replicate, with 0 where a replicate never hit it.
	 */
	private double[] getScores(Map<SingleInterval, Double>[] randomScores, SingleInterval region)
	{
		double[] rtrn = new double[randomScores.length];
		for(int i = 0; i<randomScores.length; i++)
		{
			rtrn[i] = get(randomScores[i], region);
		}
		return rtrn;
	}

	private double get(Map<SingleInterval, Double> map, SingleInterval region) 
	{
		if(map.containsKey(region))
		{
			return map.get(region);
		}
		return 0;
	}

	/**
	 * Each replicate re-reads the whole stream, so building numPerm replicates costs numPerm
	 * passes.
	 */
	private Map<SingleInterval, Double>[] getRandom(BarcodingDataStreaming data, double rnaFreq) 
	{
		Map<SingleInterval, Double>[] rtrn = new TreeMap[numPerm];
		for(int i = 0; i< numPerm; i++)
		{
			rtrn[i] = random(data, rnaFreq);
			System.err.println(i+" "+rtrn[i].size());
		}
		return rtrn;
		
	}

	/**
	 * Null model for one RNA. Each in-range cluster draws a Poisson count with mean (RNA size
	 * times rnaFreq), and if the draw is at least 1 it adds all its DNA bins once. Example: 5 RNA
	 * intervals at frequency 0.02 give mean 0.1, so the cluster is picked with chance 1 - e^-0.1,
	 * about 9.5%.
	 */
	private Map<SingleInterval, Double> random(BarcodingDataStreaming data, double rnaFreq) 
	{
		Map<SingleInterval, Double> rtrn = new TreeMap<SingleInterval, Double>();
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster)
			{
				Cluster binned = c.bin(binResolution);
				double p = c.getRNAClusterSize()*rnaFreq;
				// Clusters with no RNA give mean 0, which PoissonDistribution rejects, so they are
				// skipped.
				if(p>0)
				{
					PoissonDistribution poiss = new PoissonDistribution(p);
					int count = poiss.sample();
					if(count>=1)
					{
						addDNA(rtrn, binned);
					}
				}
				
			}
		}
		
		data.close();
		return rtrn;
	}

	private void addDNA(Map<SingleInterval, Double> rtrn, Cluster binned) 
	{
		for(SingleInterval region: binned.getAllDNAIntervals())
		{
			double score=0;
			if(rtrn.containsKey(region))
			{
				score=rtrn.get(region);
			}
			score++;
			rtrn.put(region, score);
		}
	}

	/**
	 * Runs the simulated null numPerm times and returns the hit count from each run.
	 */
	private double[] getRandom(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes) {
		double[] random = new double[numPerm];
		for(int i = 0; i<numPerm; i++)
		{
			random[i]=random( rnaFreq,  dnaFreq, sizes);
		}
		return random;
	}

	/**
	 * sizes holds one (DNA bin count, RNA count) pair per cluster, as built by getClusterSizes. A
	 * cluster is a hit when at least one of its DNA draws falls below dnaFreq and at least one of
	 * its RNA draws falls below rnaFreq.
	 */
	private double random(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes) {
		double hits=0;
		
		for(Pair<Integer> clusterSize: sizes)
		{
			boolean hit1=false;
			boolean hit2=false;
			
			for(int i = 0; i<clusterSize.getValue1(); i++)
			{
				double rand = Math.random();
				if(rand<dnaFreq) hit1=true;
			}
			
			for(int i = 0; i<clusterSize.getValue2(); i++)
			{
				double rand = Math.random();
				if(rand<rnaFreq) hit2=true;
			}
			
			if(hit1 && hit2) hits++;
			
		}
		return hits;
	}

	/**
	 * Fraction of all RNA intervals, across every cluster, whose name equals rnaName. With no RNA
	 * intervals this is 0/0, which gives NaN.
	 */
	private double getRNAFrequencies(BarcodingDataStreaming data, String rnaName) 
	{
		double specificCount=0;
		double totalCount=0;
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			for(RNAInterval rna: c.getAllRNARegions())
			{
				if(rna.getName().equals(rnaName)) specificCount++;
				
				totalCount++;
			}
		}
		data.close();
		
		return specificCount/totalCount;
	}

	/**
	 * Analytic counterpart of the simulation: sums dnaFreq times DNA size times rnaFreq times RNA
	 * size over the clusters. Example: dnaFreq 0.01 with 10 bins and rnaFreq 0.02 with 5 RNAs add
	 * 0.1*0.1 = 0.01.
	 */
	private double getExpected(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes)
	{
		double rtrn=0;
		
		for(Pair<Integer> clusterSize: sizes)
		{
			double freq1 = dnaFreq * clusterSize.getValue1();
			double freq2 = rnaFreq * clusterSize.getValue2();
			
			double joint = freq1*freq2;
			
			rtrn+=joint;
		}
		
		return rtrn;
	}

	/**
	 * Gives each bin's share of all bin occurrences over every cluster, with no size filter. The
	 * returned values add up to 1 when any bin was seen.
	 */
	private Map<SingleInterval, Double> getGenomicFrequencies(BarcodingDataStreaming data,
			Set<SingleInterval> regions, int resolution) {
		
		Map<SingleInterval, Double> rtrn = new TreeMap<SingleInterval, Double>();
		
		double allGenomicCount=0;
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			Cluster binned = c.bin(resolution);
			for(SingleInterval region: binned.getAllDNAIntervals())
			{
				double count=0;
				if(rtrn.containsKey(region))
				{
					count=rtrn.get(region);
				}
				count++;
				rtrn.put(region, count);
				allGenomicCount++;
			}
		}
		data.close();
		
		Map<SingleInterval, Double> normMap= new TreeMap<SingleInterval, Double>();
		for(SingleInterval region: rtrn.keySet())
		{
			double count = rtrn.get(region);
			double norm = count/allGenomicCount;
			normMap.put(region, norm);
		}
		return normMap;
	}

	/**
	 * DNA size is taken after binning at resolution; RNA size is taken from the unbinned cluster.
	 */
	private List<Pair<Integer>> getClusterSizes(BarcodingDataStreaming data, int resolution)
	{
		List<Pair<Integer>> rtrn = new ArrayList<Pair<Integer>>();
		while(data.hasNext())
		{
			Cluster c = data.next();
			Cluster binned = c.bin(resolution);
			int size1=binned.getDNAClusterSize();
			int size2 = c.getRNAClusterSize();
			Pair<Integer> sizes = new Pair<Integer>(size1, size2);
			rtrn.add(sizes);
		}
		data.close();
		return rtrn;
	}
	
	public static void main(String[] args) throws IOException
	{
		// Five arguments are needed: cluster file, output folder, bin resolution, and the
		// inclusive minimum and maximum cluster size. With fewer, usage is printed.
		if(args.length>4)
		{
			BarcodingDataStreaming data = new BarcodingDataStreaming(new File(args[0]));
			String saveDir = args[1];
			// saveDir is created here because write makes only the single-level counts/ and
			// normalized/ subfolders.
			new File( saveDir ).mkdir();
			int resolution = Integer.parseInt(args[2]);
			int min = Integer.parseInt(args[3]);
			int max = Integer.parseInt(args[4]);
			
			// All work happens in the constructor; the object is not kept.
			new ComputeEnrichmentBasedOnAbundance(data, saveDir, resolution, min, max);
		}
		else
		{
			System.err.println(usage);
		}
	}

	static String usage = "args[0]=cluster file \n args[1]=save directory \n args[2]=resolution \n args[3]=min cluster size \n args[4]=maxCluster size";
}
