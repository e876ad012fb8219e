/*
 * Starts an embedded Jetty server with DitdosServlet mapped at /ditdos, after DitdosTest.loadRows
 * has written its three products, and drives it over HTTP. It checks a mission list, that a later
 * search form carries nothing from the request before it, that 40 requests from 8 threads each get
 * only their own topic's rows, that a source file comes back with the MIME type its link names,
 * and that a posted advanced form is answered like a query. The server is stopped in finally, even
 * when an assertion fails.
 */
package pds.ditdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class DitdosServletTest
{
	@Test
	public void answersAGetAndAPostedAdvancedForm() throws Exception
	{
		// Rows go in before the server starts, so every request below sees the same three
		// products.
		DitdosTest.loadRows();
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Binds to loopback only, the same host the URLs below use.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(DitdosServlet.class, "/ditdos");
		server.setHandler(context);
		server.start();
		try
		{
			// The port is read after start, from the connector that was actually bound.
			URL url = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/ditdos");
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?Topic=M").openConnection();
			assertTrue(connection.getContentType().startsWith("text/html"));
			String page = new String(connection.getInputStream().readAllBytes());
			// Voyager has two products, U1 and U2, hence the count of 2.
			assertTrue(page, page.contains("<a href=\"/ditdos?Mission=Voyager&Topic=I\">Voyager</a></TD><TD ALIGN=\"RIGHT\">2</TD>"));
			// The search form that follows shows no results of the request before it
			page = new String(new URL(url + "?Topic=F").openStream().readAllBytes());
			assertTrue(page, page.contains("name=\"Phrase\"") && !page.contains("Voyager"));
			// Requests at the same time each get their own page
			ExecutorService pool = Executors.newFixedThreadPool(8);
			List<Future<String>> pages = new ArrayList<>();
			for (int i = 0; i < 40; i++)
			{
				URL topic = new URL(url + (i % 2 == 0 ? "?Topic=M" : "?Topic=T"));
				pages.add(pool.submit(() -> new String(topic.openStream().readAllBytes())));
			}
			for (int i = 0; i < 40; i++)
			{
				page = pages.get(i).get();
				// Futures keep submit order, so even pages are mission lists (Galileo, no Saturn)
				// and odd ones target lists (Saturn, no Galileo); a page with both names holds
				// output from another request.
				assertTrue(page, page.contains(i % 2 == 0 ? ">Galileo</a>" : ">Saturn</a>") && !page.contains(i % 2 == 0 ? ">Saturn</a>" : ">Galileo</a>"));
			}
			pool.shutdown();

			// Path and Mime are the values loadRows stores for U1's one source file, so the
			// content type follows the Mime parameter.
			connection = (HttpURLConnection) new URL(url + "?Path=" + DitdosTest.sourceFile.getPath() + "&Mime=text/plain").openConnection();
			assertTrue(connection.getContentType().startsWith("text/plain"));
			assertEquals("Voyager 1 magnetometer readings", new String(connection.getInputStream().readAllBytes()));

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream())
			{
				// Every field is sent, mostly empty; only Mission=Voyager narrows the search,
				// which leaves U1 and U2 and drops Galileo's U3.
				out.write("DatasetID=&Mission=Voyager&Target=&Instrument=&ProductType=&Topic=A&Limit=&Possible=&Submit=Submit".getBytes());
			}
			page = new String(connection.getInputStream().readAllBytes());
			assertTrue(page, page.contains(">U1</a>") && page.contains(">U2</a>"));
			assertFalse(page, page.contains("U3"));
		}
		finally
		{
			server.stop();
		}
	}
}
