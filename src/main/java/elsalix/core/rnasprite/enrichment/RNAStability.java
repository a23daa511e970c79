/*
 * Turns each of two cluster streams into a per-bin RNA coverage score, normalized by that stream's
 * total count of RNA reads. Both scores are written in per-million units, together with their log2
 * fold, as three bedgraphs. Each stream is read to its end and closed inside getScore, so it can
 * be scored only once.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.SingleInterval;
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

public class RNAStability {
	
	public RNAStability(BarcodingDataStreaming data1, BarcodingDataStreaming data2, int binSize, String save) throws IOException {
		Map<SingleInterval, Double> scores1 = getScore(data1, binSize);
		Map<SingleInterval, Double> scores2 = getScore(data2, binSize);
		
		write(scores1, scores2, save);
		
	}
	
	/**
	 * Scores one stream and prints its per-million bedgraph rows to standard output instead of
	 * writing files.
	 */
	public RNAStability(BarcodingDataStreaming data1, int binSize) {
		Map<SingleInterval, Double> scores1 = getScore(data1, binSize);
		write(scores1);		
	}

	private void write(Map<SingleInterval, Double> scores1) {
		for(SingleInterval r : scores1.keySet()) {
			System.out.println(r.toBedgraph(scores1.get(r)*1000000));
		}		
	}
	
	private Map<SingleInterval, Double> getScore(BarcodingDataStreaming data, int binSize) {
		Map<SingleInterval, Double> rtrn = new TreeMap<SingleInterval, Double>();
		
		double totalRNA=0;
		
		int counter=0;
		
		while(data.hasNext()){
			Cluster c=data.next();
			
			Collection<RNAInterval> rnas = c.getAllRNARegions();
			
			totalRNA+=rnas.size();
			
			for(RNAInterval rna : rnas) {
				// An RNA spanning several bins adds 1 to each of those bins but only 1 to
				// totalRNA, so the scores across bins can sum to more than 1.
				Collection<SingleInterval> regions = rna.allBins(binSize);
				
				for(SingleInterval region : regions) {
					double count=0;
					if(rtrn.containsKey(region)) {
						count = rtrn.get(region);
					}
					count++;
					rtrn.put(region, count);
				}
			}
			
			counter++;
			if(counter%1000000==0) {
				System.err.println(counter);
			}
		}
			
		data.close();
		
		Map<SingleInterval, Double> scores = new TreeMap<SingleInterval, Double>();
		
		// rtrn is empty whenever totalRNA is 0, so this division never runs with a zero
		// denominator.
		for(SingleInterval name : rtrn.keySet()) {
			double score = rtrn.get(name);
			double norm = score/totalRNA;
			scores.put(name, norm);
		}
		
		return scores;
		
	}

	private void write(Map<SingleInterval, Double> scores1, Map<SingleInterval, Double> scores2, String save) throws IOException {
		// Union of both bin sets, sorted in SingleInterval order; a bin absent from one stream is
		// scored 0 for that stream by get.
		Collection<SingleInterval> allGenes = new TreeSet<SingleInterval>();
		allGenes.addAll(scores1.keySet());
		allGenes.addAll(scores2.keySet());
		FileWriter writer1 = new FileWriter(save + ".1.bedgraph");
		FileWriter writer2 = new FileWriter(save + ".2.bedgraph");
		FileWriter writerFold = new FileWriter(save + ".fold.bedgraph");
		
		for(SingleInterval gene : allGenes) {
			double score1 = get(scores1, gene)*1000000;
			double score2 = get(scores2, gene)*1000000;
			// Example: per-million scores of 8 and 2 give a ratio of 4 and a log2 fold of 2; when
			// score2 is 0 the ratio is infinite or NaN, which the condition below keeps out of the
			// fold file.
			double ratio = score1/score2;
				writer1.write(gene.toBedgraph(score1) + "\n");
				writer2.write(gene.toBedgraph(score2) + "\n");
				// The log2 fold is written only when the two per-million scores add up to more
				// than 1 and neither is 0.
				if(score1+score2 > 1 && score1 > 0 && score2 > 0) {
				writerFold.write(gene.toBedgraph(Math.log(ratio)/Math.log(2)) + "\n");
				}
		}
		
		writer1.close();
		writer2.close();
		writerFold.close();
	}

	private double get(Map<SingleInterval, Double> scores1, SingleInterval gene) {
		if(scores1.containsKey(gene)){
			return scores1.get(gene);
		}
		
		return 0;
	}

	public static void main(String[] args) throws IOException {
		// Needs four arguments in the usage order; otherwise only usage is printed.
		if(args.length>3) {
			BarcodingDataStreaming data1 = new BarcodingDataStreaming(new File(args[0]));
			BarcodingDataStreaming data2 = new BarcodingDataStreaming(new File(args[1]));
			int binSize = Integer.parseInt(args[2]);
			String save = args[3];
			new RNAStability(data1, data2, binSize, save);
		}else {
			System.err.println(usage);
		}
	}
	
	static String usage=" args[0]=data1 \n args[1]=data2 \n args[2]=bin size \n args[3]=save";

}
