/*
 * Counts, for each RNA name, how many clusters it appears in, split by whether the cluster also
 * contains a chosen RNA, and writes the three counts as a tab-separated table. The constructor
 * reads the stream once, sending each cluster to the specific or non-specific map and always to
 * the all map, then closes the stream and calls write.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class ComputeEnrichmentForSpecificRNA_test {

	public ComputeEnrichmentForSpecificRNA_test(BarcodingDataStreaming data, String rnaName, String save) throws IOException
	{
		Map<String, Integer> specificMap = new TreeMap<String, Integer>();
		Map<String, Integer> nonSpecificMap = new TreeMap<String, Integer>();
		Map<String, Integer> allMap = new TreeMap<String, Integer>();
		
		while(data.hasNext())
		{
			Cluster c = data.next();
			// A cluster goes to exactly one of the first two maps, so for every name the all count
			// equals specific plus non-specific.
			if(c.containsRNA(rnaName))
			{
				addTo(c, specificMap);
			}
			else
			{
				addTo(c, nonSpecificMap);
			}
			addTo(c, allMap);
		}
		data.close();
		
		//write into table by RNA
		write(specificMap, nonSpecificMap, allMap, save);
	}

	/**
	 * Each row is name, specific, non-specific and all, in sorted name order from the TreeSet
	 * union, with 0 where a map lacks the name.
	 */
	private void write(Map<String, Integer> specificMap, Map<String, Integer> nonSpecificMap, Map<String, Integer> allMap, String save) throws IOException 
	{
		FileWriter writer = new FileWriter(save);
		Collection<String> all = new TreeSet<String>();
		all.addAll(specificMap.keySet());
		all.addAll(nonSpecificMap.keySet());
		all.addAll(allMap.keySet());
		
		for(String name: all)
		{
			int s = get(specificMap, name);
			int ns = get(nonSpecificMap, name);
			int a = get(allMap, name);
			
			writer.write(name+"\t"+s+"\t"+ns+"\t"+a+"\n");
		}
		
		writer.close();
	}

	private int get(Map<String, Integer> specificMap, String name) 
	{
		if(specificMap.containsKey(name)) return specificMap.get(name);
		return 0;
	}

	/**
	 * Adds 1 for each entry of getRNANames, so a cluster counts once per name it lists.
	 */
	private void addTo(Cluster c, Map<String, Integer> specificMap) 
	{
		Collection<String> rnas = c.getRNANames();
		for(String rna: rnas)
		{
			int count=0;
			if(specificMap.containsKey(rna))
			{
				count=specificMap.get(rna);
			}
			count++;
			specificMap.put(rna, count);
		}
	}

	public static void main(String[] args) throws IOException
	{
		// Arguments are the cluster file, the RNA name and the output path, and their number is
		// not checked.
		BarcodingDataStreaming data = new BarcodingDataStreaming(new File(args[0]));
		String name=args[1];
		String save = args[2];
		new ComputeEnrichmentForSpecificRNA_test(data, name, save);
	}
	
	
}
