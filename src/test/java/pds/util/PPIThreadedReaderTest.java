/*
 * Reads a string's lines on PPIThreadedReader's own thread into a list; join waits for the end,
 * and the blank line and the unterminated last one are kept.
 */
package pds.util;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PPIThreadedReaderTest
{
	@Test
	public void readsEveryLineInOrder() throws Exception
	{
		ArrayList buffer = new ArrayList();
		PPIThreadedReader reader = new PPIThreadedReader(new BufferedReader(new StringReader("one\ntwo\n\nfour")), buffer);
		reader.start();
		reader.join();
		assertEquals(Arrays.asList("one", "two", "", "four"), buffer);
	}
}
