package elsalix.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the small inputs that the tests make, reads back what the programs write, and catches
 * what a program prints.
 */
public class TestFiles {

	/**
	 * Lets a job throw checked exceptions.
	 */
	public interface Job {
		void run() throws Exception;
	}

	public static String write(Path dir, String name, String... lines) throws IOException {
		Path file = dir.resolve(name);
		// Each line gets a line separator after it, the last one too.
		Files.write(file, Arrays.asList(lines));
		return file.toString();
	}

	public static List<String> read(String file) throws IOException {
		return Files.readAllLines(Paths.get(file));
	}

	/**
	 * What the job prints on standard output, or on standard error when err is true.
	 */
	public static String printed(boolean err, Job job) throws Exception {
		PrintStream original = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so nothing is left in the stream when bytes is read.
		PrintStream stream = new PrintStream(bytes, true);
		if(err) {System.setErr(stream);} else {System.setOut(stream);}
		try {
			job.run();
		} finally {
			if(err) {System.setErr(original);} else {System.setOut(original);}
		}
		return bytes.toString();
	}

}
