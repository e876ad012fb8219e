package pds.util;

import java.io.BufferedReader;
import java.util.ArrayList;

/** 
 * Background thread that reads every line from a reader into a buffer.
 *
 */
public class PPIThreadedReader extends Thread {
	private ArrayList mBuffer;
	private BufferedReader mReader;
	
	public PPIThreadedReader(BufferedReader reader, ArrayList buffer)
	{
		mBuffer = buffer;
		mReader = reader;
	}

	@Override
	public void run() {
		String line;

		try {
		// Lines are appended in order until end of stream; after a read error, one message line
		// follows the lines already read.
		while((line = mReader.readLine()) != null)
			mBuffer.add(line);
		} catch (Exception e) {
			mBuffer.add("Error reading data:"+e.getMessage());
		}
	}
}
