/*
 * Runs Ditdos against the database named in ditdos.properties, after emptying the profile, product
 * and source tables and loading three products and one source file. Most tests go through
 * Ditdos.main with link parameters and read what it printed to System.out; pagesThroughResults and
 * reportsARefusedLogin build their own Ditdos so they can change its properties first.
 * Ditdos.mOptions is static and shared, so run resets it before each request.
 */
package pds.ditdos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs Ditdos against the MariaDB database that setup-db.sh sets up, with its own few rows.
 */
public class DitdosTest
{
	/**
	 * Static so the servlet test can build a Path link to the same file; loadRows makes a new one
	 * on each call.
	 */
	static File sourceFile;

	/**
	 * Uses the Host, Database, UserName and Password entries of ditdos.properties, the file the
	 * Ditdos under test is also given.
	 */
	static Connection connect() throws Exception
	{
		Properties properties = new Properties();
		try (FileInputStream input = new FileInputStream("ditdos.properties"))
		{
			properties.load(input);
		}
		return DriverManager.getConnection("jdbc:mysql://" + properties.getProperty("Host") + "/" + properties.getProperty("Database"),
			properties.getProperty("UserName"), properties.getProperty("Password"));
	}

	/**
	 * Binds each row's values to parameters 1 to n in order and runs the statement once per row,
	 * so a row must have exactly as many values as the SQL has placeholders.
	 */
	static void insert(Connection connection, String sql, Object[][] rows) throws Exception
	{
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (Object[] row : rows)
			{
				for (int i = 0; i < row.length; i++) statement.setObject(i + 1, row[i]);
				statement.executeUpdate();
			}
		}
	}

	/** Three products: U1 Voyager/Jupiter, U2 Voyager/Saturn, U3 Galileo/Jupiter; U1 has one source file. */
	public static void loadRows() throws Exception
	{
		sourceFile = File.createTempFile("source", ".txt");
		sourceFile.deleteOnExit();
		Files.write(sourceFile.toPath(), "Voyager 1 magnetometer readings".getBytes());
		try (Connection connection = connect())
		{
			// Emptying every table first keeps the counts the tests check exact, whatever an
			// earlier test inserted.
			for (String table : new String[] { "profile", "product", "source" })
				connection.createStatement().executeUpdate("TRUNCATE TABLE " + table);
			// Each profile row's last value is the dataset ID that the matching product row
			// repeats as its second value.
			insert(connection, "INSERT INTO profile VALUES (?, ?, ?, ?, ?, ?)", new Object[][] {
				{ "U1", "Voyager", "Jupiter", "MAG", "RDR", "VG1-J-MAG" },
				{ "U2", "Voyager", "Saturn", "MAG", "RDR", "VG1-S-MAG" },
				{ "U3", "Galileo", "Jupiter", "PLS", "EDR", "GO-J-PLS" } });
			insert(connection, "INSERT INTO product VALUES (?, ?, ?, ?, '1979-03-01', '1979-03-02', ?, ?)", new Object[][] {
				{ "U1", "VG1-J-MAG", "P1", 1, "Voyager 1 Jupiter magnetic field", "magnetometer" },
				{ "U2", "VG1-S-MAG", "P2", 2, "Voyager 1 Saturn plasma", "plasma" },
				{ "U3", "GO-J-PLS", "P3", 3, "Galileo Jupiter plasma", "plasma ions" } });
			// The size 31 is the length of "Voyager 1 magnetometer readings", the text written to
			// the file, and text/plain is the MIME type the product page puts in its link.
			insert(connection, "INSERT INTO source VALUES (?, ?, ?, '2020-01-01', ?, ?)", new Object[][] {
				{ "U1", sourceFile.getPath(), "u1.txt", 31, "text/plain" } });
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// Reloading before each test drops the extra rows pagesThroughResults inserts.
		loadRows();
	}

	/** Runs Ditdos as its main does on the given link's parameters, and returns what it printed. */
	String run(Ditdos ditdos, String parameters)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured by swapping System.out, restored in finally so a failing run does not
		// leave it redirected.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			Ditdos.mOptions = new Ditdos.Options();
			// Splitting on "&" turns the link into name=value arguments as on a command line;
			// values are not URL-decoded, so Phrase="magnetic field" keeps its quotes and space.
			// URL=/ditdos makes the printed links start with /ditdos.
			String[] args = (parameters + "&URL=/ditdos").split("&");
			if (ditdos == null)
			{
				Ditdos.main(args);
			}
			else
			{
				// A given Ditdos keeps the properties the test set on it, and its database is
				// opened and closed around this one request.
				ditdos.setOptions(args);
				ditdos.openDatabase();
				ditdos.setWriter(System.out);
				ditdos.processRequest();
				ditdos.closeDatabase();
			}
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}

	String run(String parameters)
	{
		return run(null, parameters);
	}

	@Test
	public void browsesByTopic()
	{
		String page = run("Topic=T");
		// Jupiter has U1 and U3, Saturn only U2.
		assertTrue(page, page.contains("<a href=\"/ditdos?Target=Jupiter&Topic=M\">Jupiter</a></TD><TD ALIGN=\"RIGHT\">2</TD>"));
		assertTrue(page, page.contains("<a href=\"/ditdos?Target=Saturn&Topic=M\">Saturn</a></TD><TD ALIGN=\"RIGHT\">1</TD>"));
		page = run("Target=Jupiter&Topic=M");
		// The link carries the chosen target forward, and Galileo has one product on Jupiter.
		assertTrue(page, page.contains("<a href=\"/ditdos?Mission=Galileo&Topic=I&Target=Jupiter\">Galileo</a></TD><TD ALIGN=\"RIGHT\">1</TD>"));
		assertFalse(page, page.contains("Saturn"));
	}

	@Test
	public void searchesAPhraseAndListsTheDatasetsProducts()
	{
		// Only VG1-J-MAG's description contains "magnetic", so no plasma dataset is listed.
		String page = run("Topic=F&Phrase=magnetic");
		String link = "DatasetID=VG1-J-MAG&Topic=T&Phrase=magnetic";
		assertTrue(page, page.contains("<a href=\"/ditdos?" + link + "\">VG1-J-MAG</a></TD><TD>Voyager 1 Jupiter magnetic field</TD>"));
		assertFalse(page, page.contains("plasma"));
		page = run(link);
		assertTrue(page, page.contains("<a href=\"/ditdos?UPI=U1\">P1</a>"));
		assertFalse(page, page.contains("P2"));
		// A quoted phrase comes back escaped in the form and the message, and encoded in the links
		page = run("Topic=F&Phrase=\"magnetic field\"");
		// The quotes appear as &quot; inside HTML and as %22 in the link, where the space becomes
		// "+".
		assertTrue(page, page.contains("name=\"Phrase\" value=\"&quot;magnetic field&quot;\">"));
		assertTrue(page, page.contains(">&quot;magnetic field&quot;</font>"));
		assertTrue(page, page.contains("Phrase=%22magnetic+field%22\">VG1-J-MAG</a>"));
	}

	@Test
	public void listsAProductsSourceFilesWithItsDescription()
	{
		String page = run("UPI=U1");
		assertTrue(page, page.contains("U1<BR>Voyager 1 Jupiter magnetic field<BR>"));
		assertTrue(page, page.contains("<a href=\"/ditdos?Path=" + sourceFile.getPath() + "&Mime=text/plain\">u1.txt</a>"));
	}

	@Test
	public void servesOnlyListedSourceFiles() throws Exception
	{
		// The path is listed in the source table, so its contents are served; /proc/self/fd then
		// lists this process's open files, none of which may still be the served file.
		assertTrue(run("Path=" + sourceFile.getPath()).contains("Voyager 1 magnetometer readings"));
		// and closed again
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().equals(sourceFile.getCanonicalPath()));
		File unlisted = File.createTempFile("unlisted", ".txt");
		unlisted.deleteOnExit();
		// The file exists on disk but has no source row, so it is refused.
		String page = run("Path=" + unlisted.getPath());
		assertTrue(page, page.contains("File not found: " + unlisted.getPath()));
	}

	@Test
	public void searchesByMissionAloneInTheAdvancedForm()
	{
		String page = run("Topic=A&Mission=Voyager&DatasetID=&Target=&Instrument=&ProductType=");
		// The link repeats every form field, in the order the page writes them, so following it
		// keeps the search.
		String link = "UPI=U1&Topic=T&Instrument=&Mission=Voyager&ProductType=&Target=&DatasetID=";
		assertTrue(page, page.contains("<a href=\"/ditdos?" + link + "\">U1</a>"));
		assertTrue(page, page.contains(">U2</a>"));
		assertFalse(page, page.contains("U3"));
		page = run(link);
		assertTrue(page, page.contains(">u1.txt</a>"));
		assertFalse(page, page.contains(">U2</a>"));
	}

	@Test
	public void pagesThroughResults() throws Exception
	{
		Ditdos ditdos = new Ditdos();
		ditdos.setOptionsFromProperties("ditdos.properties");
		// With one row per page, the two targets fall on pages 1 and 2.
		ditdos.mProperties.setPropertyInt("PageSize", 1);
		String page = run(ditdos, "Topic=T");
		assertTrue(page, page.contains(">Jupiter</a>") && !page.contains(">Saturn</a>"));
		assertTrue(page, page.contains("<a href=\"/ditdos?Limit=1&Possible=2&Topic=T\">&nbsp;2</a>"));
		page = run(ditdos, "Limit=1&Possible=2&Topic=T");
		assertTrue(page, page.contains(">Saturn</a>") && !page.contains(">Jupiter</a>"));
		assertTrue(page, page.contains("<a href=\"/ditdos?Limit=0&Possible=2&Topic=T\">&nbsp;1</a>"));
		// Fifteen pages, viewing the tenth: the list ends at the last page
		try (Connection connection = connect())
		{
			// Thirteen more profiles, U10 to U22, each with its own target, make 2 + 13 = 15
			// targets, hence Possible=15.
			for (int i = 10; i < 23; i++)
				insert(connection, "INSERT INTO profile VALUES (?, 'Voyager', ?, 'MAG', 'RDR', 'VG1-J-MAG')", new Object[][] { { "U" + i, "T" + i } });
		}
		page = run(ditdos, "Limit=9&Possible=15&Topic=T");
		assertTrue(page, page.contains("&nbsp;15</a>") && !page.contains("&nbsp;16"));
	}

	@Test
	public void reportsARefusedLogin()
	{
		Ditdos ditdos = new Ditdos();
		ditdos.setOptionsFromProperties("ditdos.properties");
		// A wrong password makes openDatabase return a message, prefixed "Opening database: ",
		// that includes the driver's "Access denied" text.
		ditdos.mProperties.setProperty("Password", "wrong");
		String message = ditdos.openDatabase();
		assertTrue(message, message.startsWith("Opening database: ") && message.contains("Access denied"));
	}
}
