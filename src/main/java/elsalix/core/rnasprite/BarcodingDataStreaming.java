package elsalix.core.rnasprite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads a cluster file a line at a time. After close(), the next hasNext() starts again at the
 * first line, so one stream can be read in several passes.
 */
public class BarcodingDataStreaming {

	private File file;
	private BufferedReader reader;
	private String nextLine;

	public BarcodingDataStreaming(File file) {
		this.file = file;
	}

	/**
	 * Opens the file on first use, so a new pass needs no setup; I/O failures come out as
	 * UncheckedIOException.
	 */
	public boolean hasNext() {
		try {
			if(reader == null) {
				reader = new BufferedReader(new FileReader(file));
			}
			if(nextLine == null) {
				nextLine = reader.readLine();
			}
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		return nextLine != null;
	}

	/**
	 * Uses the line hasNext read, so hasNext must come first.
	 */
	public Cluster next() {
		Cluster rtrn = new Cluster(nextLine);
		nextLine = null;
		return rtrn;
	}

	/**
	 * Only valid once hasNext has opened the reader.
	 */
	public void close() {
		try {
			reader.close();
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		reader = null;
		nextLine = null;
	}

}
