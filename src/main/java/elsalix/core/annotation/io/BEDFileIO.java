/*
 * Reads a text file into its lines, and writes maps from intervals to numbers as bedGraph lines,
 * with the double and integer writers sharing one private writer.
 */
package elsalix.core.annotation.io;

import elsalix.core.annotation.SingleInterval;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class BEDFileIO {

	public static List<String> loadLines(String file) throws IOException {
		return Files.readAllLines(Paths.get(file));
	}

	public static void writeBEDGraph(Map<SingleInterval, Double> map, String save) throws IOException {
		write(map, save);
	}

	public static void writeBEDGraphInteger(Map<SingleInterval, Integer> map, String save) throws IOException {
		write(map, save);
	}

	/**
	 * One line an entry in key order: chrom, start, end and value, tab-separated.
	 */
	private static void write(Map<SingleInterval, ? extends Number> map, String save) throws IOException {
		FileWriter writer = new FileWriter(save);
		// Lines follow the map's own key iteration, and the strand is not written, so the positive
		// and negative keys of one bin give two lines with the same coordinates.
		for(SingleInterval r : map.keySet()) {
			writer.write(r.getReferenceName() + "\t" + r.getReferenceStartPosition() + "\t" + r.getReferenceEndPosition() + "\t" + map.get(r) + "\n");
		}
		writer.close();
	}

}
