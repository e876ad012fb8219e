/*
 * Runs XMLProcess with NAME tags replaced by bold tags, writing into a byte buffer. One test
 * checks copying, tag replacement and an INCLUDE found by bare file name; the other checks the
 * message for a document that is not well formed.
 */
package pds.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class XMLProcessTest
{
	String process(String name)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLProcess process = new XMLProcess();
		process.setWriter(new PrintStream(bytes, true));
		// Each NAME element is written as <B>, its content, then </B>.
		process.setTag("NAME", "<B>", "</B>");
		process.process(name);
		return bytes.toString();
	}

	@Test
	public void replacesTagsAndIncludesByBareFileName() throws Exception
	{
		// A bare name is found in the working folder, as when run from the document's folder
		File page = new File("XMLProcessTest-page.xml");
		File include = new File("XMLProcessTest-include.txt");
		try
		{
			Files.write(page.toPath(), "<DITDOS><P a=\"1\"><NAME>x</NAME></P><INCLUDE REF=\"XMLProcessTest-include.txt\"/></DITDOS>".getBytes());
			Files.write(include.toPath(), "included".getBytes());
			// The DITDOS root is not written, P keeps its attribute, a newline comes before each
			// element's content, and the INCLUDE is replaced by the included file's text.
			assertEquals("\n<P a=\"1\"><B>\nx</B>\n</P>included\n", process(page.getName()));
		}
		finally
		{
			page.delete();
			include.delete();
		}
	}

	@Test
	public void reportsADocumentThatIsNotWellFormed() throws Exception
	{
		File page = File.createTempFile("page", ".xml");
		Files.write(page.toPath(), "<a><b></a>".getBytes());
		String output = process(page.getPath());
		page.delete();
		assertTrue(output, output.contains(page.getPath() + " is not well formed."));
		// The line and column place the error at the mismatched </a>.
		assertTrue(output, output.contains("at line 1, column 9"));
	}
}
