package pds.ditdos;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pds.xml.XMLProcess;

/**
 * DitdosServlet is the web start of Ditdos: one Ditdos, with its database
 * connection, answers requests one at a time, each with new options and page tags.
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

  /**
   * Synchronized because Ditdos.mOptions is static and mDitdos is shared, so requests must run one
   * at a time.
   */
  public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // Each request starts from fresh options and page tags, so no value from the previous request
    // reaches this page.
    Ditdos.mOptions = new Ditdos.Options();
    mDitdos.xml = new XMLProcess();
    mDitdos.setOptionsFromServlet(request);
    // A source file is served with the MIME type its link names
    String mime = mDitdos.getOption("Mime");
    response.setContentType(mDitdos.hasValue(mime) ? mime : "text/html");
    mDitdos.setWriter(response.getWriter());
    mDitdos.processRequest();
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // A posted form is answered exactly like a query string.
    doGet(request, response);
  }

  public void destroy()
  {
    mDitdos.closeDatabase();
  }
}
