package pds.ditdos;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DitdosServlet is the web start of Ditdos: requests are answered one at a
 * time, each by a new Ditdos with new options, over one database connection.
 */
public class DitdosServlet extends HttpServlet
{
  Ditdos mDitdos = new Ditdos();

  public void init()
  {
    mDitdos.setOptionsFromProperties("ditdos.properties");
    String message = mDitdos.openDatabase();
    if (message != null) log(message);
  }

  public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    Ditdos.mOptions = new Ditdos.Options();
    Ditdos ditdos = new Ditdos();
    // The settings that init read
    ditdos.mProperties = mDitdos.mProperties;
    ditdos.setOptionsFromServlet(request);
    // A source file is served with the MIME type its link names
    String mime = ditdos.getOption("Mime");
    response.setContentType(ditdos.hasValue(mime) ? mime : "text/html");
    ditdos.setWriter(response.getWriter());
    ditdos.processRequest();
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    doGet(request, response);
  }

  public void destroy()
  {
    mDitdos.closeDatabase();
  }
}
