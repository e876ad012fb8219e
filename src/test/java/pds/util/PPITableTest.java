/*
 * Reads a small CSV through PPITable, then an empty file and a deleted one, and checks the static
 * copy, rename and delete helpers, which return null on success and a message on failure.
 */
package pds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PPITableTest
{
	@Test
	public void readsTrimmedRecordsAfterTheHeader() throws Exception
	{
		File file = File.createTempFile("table", ".csv");
		// The first line is the header; spaces around fields are trimmed, and "b,," has empty
		// second and third fields.
		Files.write(file.toPath(), "Name, Size\n a , 1 \nb,,\n".getBytes());
		PPITable table = new PPITable();
		assertTrue(table.open(file.getPath(), true));
		assertEquals("Size", table.mFieldName[1]);
		assertTrue(table.readRecord());
		assertEquals("a", table.getValue(0));
		assertEquals("1", table.getValue(1));
		assertTrue(table.readRecord());
		// An empty field, like an index below zero, reads as null.
		assertNull(table.getValue(1));
		assertNull(table.getValue(-1));
		// Two records have been read from the file.
		assertEquals(2, table.recordAt());
		assertFalse(table.readRecord());
		assertTrue(table.close());
		// An empty file still opens but yields no record.
		Files.write(file.toPath(), new byte[0]);
		assertTrue(table.open(file.getPath(), true));
		assertFalse(table.readRecord());
		assertTrue(table.close());
		file.delete();
		assertFalse(table.open(file.getPath(), false));
	}

	@Test
	public void copiesRenamesAndDeletes() throws Exception
	{
		File folder = Files.createTempDirectory("table").toFile();
		File from = new File(folder, "from.csv");
		File copy = new File(folder, "copy.csv");
		File renamed = new File(folder, "renamed.csv");
		Files.write(from.toPath(), "x,y\n".getBytes());
		assertNull(PPITable.copy(from.getPath(), copy.getPath()));
		assertEquals("x,y\n", new String(Files.readAllBytes(copy.toPath())));
		assertNull(PPITable.rename(copy.getPath(), renamed.getPath()));
		assertFalse(copy.exists());
		assertEquals("x,y\n", new String(Files.readAllBytes(renamed.toPath())));
		// A failed copy names the destination, while a failed rename names the source.
		assertEquals("Unable to copy file to: " + renamed.getPath(),
			PPITable.copy(new File(folder, "none.csv").getPath(), renamed.getPath()));
		assertEquals("Unable to rename file: " + from.getPath() + "x",
			PPITable.rename(from.getPath() + "x", copy.getPath()));
		// The folder still holds renamed.csv when it is deleted, so delete removes a folder with
		// its contents.
		for(File file : new File[] { from, folder })
		{
			assertNull(PPITable.delete(file.getPath()));
			assertFalse(file.exists());
		}
	}
}
