/*
 * Converts one time between PDS, binary and a custom pattern, and expects IllegalArgumentException
 * for text that is not PDS time.
 */
package pds.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PPITimeTest
{
	@Test
	public void convertsBetweenFormats()
	{
		PPITime time = new PPITime();
		time.convert("T", "1999-10-1T12:15:3.23");
		String binary = time.format("B1966");
		// 1999-10-01T12:15:03.23 is 1065010503.23 seconds after 1966-01-01T00:00:00.
		assertEquals("1065010503.23", binary);
		// Setting another time first shows the binary value fully replaces it.
		time.convert("T", "2000");
		time.convert("B1966", binary);
		assertEquals("1999-10-01T12:15:03.230", time.format("T"));
		time.convert("yyyy/MM/dd HH:mm", "1966/01/01 00:17");
		// 17 minutes is 1020 seconds.
		assertEquals("1020", time.format("B1966"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesWhatIsNotPDSTime()
	{
		new PPITime().convert("T", "Oct 1999");
	}
}
