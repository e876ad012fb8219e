/*
 * Runs ExampleTime.main with "Parse", capturing System.out, and checks there are nine lines and
 * the text of six of them: binary and PDS times converted to another format.
 */
package pds.example;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTimeTest
{
	@Test
	public void parsePrintsEachConversion()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try
		{
			ExampleTime.main(new String[] { "Parse" });
		}
		finally
		{
			System.setOut(out);
		}
		// \R splits on any line break, so the count does not depend on the platform's line
		// separator.
		String[] lines = bytes.toString().split("\\R");
		assertEquals(9, lines.length);
		// 1024 seconds after 1966-01-01T00:00:00 is 17 minutes 4 seconds.
		assertEquals("Binary: 1024 => Euro: 01 Jan 1966 00:17:04.000", lines[1]);
		assertEquals("Binary: 1024 => Binary: 1024", lines[2]);
		assertEquals("PDS: 1999 => Euro: 01 Jan 1999 00:00:00.000", lines[3]);
		assertEquals("PDS: 1999-10-1T12:15 => Euro: 01 Oct 1999 12:15:00.000", lines[6]);
		assertEquals("PDS: 1999-10-1T12:15:3.23 => Euro: 01 Oct 1999 12:15:03.230", lines[7]);
		assertEquals("PDS: 1999-10-1T12:15:3.23 => Euro: 1999-10-01T12:15:03.230", lines[8]);
	}
}
