/*
 * Checks per-million RNA scores per bin: main scores two datasets over the union of their bins and
 * writes their log2 fold, and the constructor prints one dataset's bedgraph.
 */
package elsalix.core.rnasprite.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elsalix.core.TestFiles;
import elsalix.core.rnasprite.BarcodingDataStreaming;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RNAStabilityTest {

	// Two RNA reads, the second over two bins.
	static String[] DATA1 = {"a\tRPM[+]_X_chr1:100-200\tRPM[+]_X_chr1:900-1100\tDPM[+]_chr7:1-100"};

	@Test
	public void mainScoresBothDatasetsPerMillionAndTheirFold(@TempDir Path dir) throws Exception {
		String data1 = TestFiles.write(dir, "data1.txt", DATA1);
		String data2 = TestFiles.write(dir, "data2.txt", "b\tRPM[+]_X_chr1:100-200\tRPM[+]_X_chr1:150-250", "c\tRPM[+]_X_chr1:300-400\tRPM[+]_X_chr2:100-200");
		String save = dir.resolve("stability").toString();
		RNAStability.main(new String[] {data1, data2, "1000", save});

		// Dataset 1 has 2 RNA reads, and its DNA read is not counted: bin 0 holds both, 2/2*1e6,
		// and bin 1000 holds one, 1/2*1e6; chr2 appears at 0 because only dataset 2 has it.
		assertEquals(Arrays.asList("chr1\t0\t1000\t1000000.0", "chr1\t1000\t2000\t500000.0", "chr2\t0\t1000\t0.0"), TestFiles.read(save + ".1.bedgraph"));
		// Dataset 2's 4 reads put 3 in chr1's bin 0 and 1 on chr2.
		assertEquals(Arrays.asList("chr1\t0\t1000\t750000.0", "chr1\t1000\t2000\t0.0", "chr2\t0\t1000\t250000.0"), TestFiles.read(save + ".2.bedgraph"));
		// A bin scored 0 in one dataset has no finite fold and is left out.
		assertEquals(Arrays.asList("chr1\t0\t1000\t" + Math.log(1000000.0/750000)/Math.log(2)), TestFiles.read(save + ".fold.bedgraph"));
	}

	@Test
	public void constructorPrintsThePerMillionBedgraph(@TempDir Path dir) throws Exception {
		String data = TestFiles.write(dir, "data1.txt", DATA1);
		String printed = TestFiles.printed(false, () -> new RNAStability(new BarcodingDataStreaming(new File(data)), 1000));

		// Run alone, the constructor prints only the bins its own dataset holds, so there is no
		// chr2 row.
		assertEquals("chr1\t0\t1000\t1000000.0\nchr1\t1000\t2000\t500000.0", printed.trim());
	}

}
