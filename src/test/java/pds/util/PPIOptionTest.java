/*
 * Checks PPIOption.find: name matched ignoring case, the first match winning, only the first "="
 * splitting, "name=" giving "", and the default returned otherwise.
 */
package pds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PPIOptionTest
{
	@Test
	public void findsTheFirstNamedOptionIgnoringCase()
	{
		// "Topic" has no "=", so it never matches; "MIME=other" is never returned because
		// "mime=text/plain" comes first.
		String[] args = { "Topic", "mime=text/plain", "Phrase=a=b", "MIME=other", "DatasetID=" };
		assertEquals("text/plain", PPIOption.find(args, "MIME", null));
		assertEquals("a=b", PPIOption.find(args, "Phrase", null));
		assertEquals("", PPIOption.find(args, "DatasetID", "old"));
		assertEquals("old", PPIOption.find(args, "Topic", "old"));
		assertNull(PPIOption.find(args, "UPI", null));
	}
}
