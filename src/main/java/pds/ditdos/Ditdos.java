package pds.ditdos;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import pds.util.PPIOption;
import pds.xml.XMLProcess;

/**
 * Ditdos provides a servlet interface of a searchable database of
 * definitions, sources and datasets. This has been implemented using
 * a MySQL database accessed through JDBC. XML is also used
 * to make the pages come out all pretty and stuff. This class functions
 * both as a servlet back end and as a command line executable.
 */

public class Ditdos
{
  // Options from request
  public static class Options 
  {
    /**
     * Fields hold raw request values. null means the option was not given, and an empty string
     * means it was given but blank; queries treat the two differently.
     */
    String mDatasetID    = null;
    String mMission      = null;
    String mTarget       = null;
    String mProduct      = null;
    String mInstrument   = null;
    // System options
    String mTopic   = null;
    /**
     * Limit is the zero-based offset of the page's first row and Possible the total row count.
     * Both are carried as text through links and forms.
     */
    String mLimit   = null;
    String mPossible = null;
    String mPhrase   = null;
    String mUPI      = null;
    // url
    String mURL     = null;
    // Path
    String mPath     = null;
    // Mime
    String mMime     = null;
    // normalized options
    String mNextTopic = null;
    // Viewing
    String mViewing = null;
    // Returned message 
    String mMessage = "";
    // Navigation images
    String mNavNextImage = "/images/navNext.gif";
    String mNavPrevImage = "/images/navPrev.gif";
    
    // Set and normalize the options
    public void normalize()
    {
      // A missing or empty topic defaults to F. Upper-casing comes before nextTopic because its
      // topic list is upper case.
      if (mTopic == null) mTopic = "F";
      mTopic = mTopic.toUpperCase();
      if (mTopic.length() == 0) mTopic = "F";
      
      mNextTopic = nextTopic();
    }

    // get the next options for topic
    public String nextTopic()
    {
      String topics = "TMIPT";
      // Cycles T, M, I, P and back to T, with the trailing T following P. A topic not in the list,
      // such as F or A, gives index -1 and so T.
      int index = topics.indexOf(mTopic);
      String next = topics.substring(index + 1, index + 2);
      return next;
    } 

  }
  
  // Property extensions
  public static class MyProperties extends Properties
  {
    /**
     * A missing property reads as 0; a value that is not an integer throws NumberFormatException.
     */
    public int getPropertyInt(String name)
    {
      int value = 0;
      String string = getProperty(name);
      if (string == null) return value;
      value = Integer.parseInt(string);
      return value;
    }

    public int setPropertyInt(String name, int value)
    {
      setProperty(name, Integer.toString(value));
      return value;
    }

    public boolean getPropertyBool(String name)
    {
      boolean value = false;
      String string = getProperty(name);
      if (string == null) return value;
      // Only "true", in any case, reads as true.
      value = Boolean.valueOf(string).booleanValue();
      return value;
    }

    public boolean setPropertyBool(String name, boolean value)
    {
      setProperty(name, Boolean.toString(value));
      return value;
    }
  }

  // Database connection and statement
  static Connection mConnection = null;
  /**
   * Static, so all Ditdos instances share one connection, one statement and one set of options.
   */
  static Statement mStatement   = null;
  // Options
  static Options mOptions = new Options();
  // Properties
  MyProperties mProperties = new MyProperties();
  // XML
  XMLProcess xml = new XMLProcess();
  
  boolean debug = true;
  int queryCount = 0;
  
  public Ditdos()
  {
    // These defaults are overridden by any values loaded in setOptionsFromProperties.
    mProperties.setPropertyInt("PageSize", 20);
    mProperties.setProperty("XMLPathName", "/var/www/servlet/ditdos.xml");
    mProperties.setProperty("Host", "203.0.113.59");
    mProperties.setProperty("UserName", "user");
    mProperties.setProperty("Password", "PASSWORD");
    mProperties.setProperty("Database", "pdsppi");
    mProperties.setPropertyBool("Verbose", false);
    // Setup colors for formatting
    mProperties.setProperty("BaseColor",   "#184687");
    mProperties.setProperty("TextColor",   "#FFFFFF");
    mProperties.setProperty("TableColor",  "#DDDDDD");
  }

  /**
   * main - Main entry point.
   * Print the prompt, open the connection to the database. Set up the
   * options and execute the search.
   */
  public static void main(String[] args)
  {
    Ditdos ditdos = new Ditdos();
    // Fill the mOptions
    ditdos.setOptions(args);
    // Properties must be loaded before openDatabase, which reads Host, Database, UserName and
    // Password.
    ditdos.setOptionsFromProperties("ditdos.properties");

System.out.println("Ditdos"); 

    // Open the database
    String message = ditdos.openDatabase();
    if (message != null)
    {
      System.out.println(message); 
      return;
    }
    // Set the output stream interface
    ditdos.xml.setWriter(System.out);
    // Execute the search
    ditdos.processRequest();
    // Close the database
    ditdos.closeDatabase();
    
  } // public static void main(String[] args)


  /**
   * setOption 
   * Set the values for a single option passed as parameters. 
   */
  public void setOption(String name, String value)
  {
    // Process the name value pair as an option
    String[] args = new String[1];
    // The pair is packed as a name=value argument so the command-line parsing applies to it.
    args[0] = name+"="+value;
    setOptions(args);
  }

  /**
   * setVerbose
   * Set the verbose flag for testing.
   */
  public void setVerbose(boolean value)
  {
    mProperties.setPropertyBool("Verbose", value);
  }

  /**
   * getVerbose
   * Get the verbose flag for testing.
   */
  public boolean getVerbose()
  {
    return mProperties.getPropertyBool("Verbose");
  }
  
  /**
   * setOptionsFromProperties(String pathname)
   * Read the properties from a file. 
   */
  public void setOptionsFromProperties(String pathname)
  {
    try
    {
      // A missing or unreadable file is ignored, and the constructor's defaults remain.
      FileInputStream input = new FileInputStream(pathname);
      // Load the properties
      mProperties.load(input);
      input.close();
    }
    catch (Exception e)
    {
    }
  } 
  
  /**
   * getOption 
   * Get the value for an option that can be returned to the caller
   * for later restoration. 
   */
  public String getOption(String name)
  {
    // Check stuff
    if (name.compareToIgnoreCase("DatasetID")==0) return mOptions.mDatasetID;
    if (name.compareToIgnoreCase("Mission")==0) return mOptions.mMission;
    if (name.compareToIgnoreCase("Target")==0) return mOptions.mTarget;
    if (name.compareToIgnoreCase("Product")==0) return mOptions.mProduct;
    if (name.compareToIgnoreCase("Instrument")==0) return mOptions.mInstrument;
    if (name.compareToIgnoreCase("Topic")==0) return mOptions.mTopic;
    if (name.compareToIgnoreCase("Limit")==0) return mOptions.mLimit;
    if (name.compareToIgnoreCase("Possible")==0) return mOptions.mPossible;
    if (name.compareToIgnoreCase("Phrase")==0) return mOptions.mPhrase;
    if (name.compareToIgnoreCase("UPI")==0) return mOptions.mUPI;
    if (name.compareToIgnoreCase("URL")==0) return mOptions.mURL;
    if (name.compareToIgnoreCase("Path")==0) return mOptions.mPath;
    if (name.compareToIgnoreCase("Mime")==0) return mOptions.mMime;
    if (name.compareToIgnoreCase("Viewing")==0) return mOptions.mViewing;
    // An unknown name gives the empty string, while a known option that was not set gives null.
    // The product option is named Product here but ProductType in requests.
    return "";
  }
  
  /**
   * setOptionsFromServlet from HttpServletRequest
   */
  public void setOptionsFromServlet(HttpServletRequest request)
  {
    // Every option is overwritten, with null for parameters missing from the request. ProductType
    // fills mProduct, and the request URI becomes the base of every generated link.
    mOptions.mDatasetID    = getParameter(request, "DatasetID");
    mOptions.mMission      = getParameter(request, "Mission");
    mOptions.mTarget       = getParameter(request, "Target");
    mOptions.mProduct      = getParameter(request, "ProductType");
    mOptions.mInstrument   = getParameter(request, "Instrument");
    // System options
    mOptions.mTopic        = getParameter(request, "Topic");
    mOptions.mLimit        = getParameter(request, "Limit");
    mOptions.mPossible     = getParameter(request, "Possible");
    mOptions.mPhrase       = getParameter(request, "Phrase");
    mOptions.mUPI          = getParameter(request, "UPI");
    mOptions.mPath         = getParameter(request, "Path");
    mOptions.mMime         = getParameter(request, "Mime");
    // Get the servlet name
    mOptions.mURL = request.getRequestURI();
  }

  /**
   * setOption 
   * Set the values for the options passed as a string array. The string array is
   * typically passed by the command line and parameters are in the name = value
   * form.
   */
  public void setOptions(String[] args)
  {
    // Each current value is passed as the default, so options not named in args keep their value.
    mOptions.mDatasetID    = PPIOption.find(args, "DatasetID", mOptions.mDatasetID);
    mOptions.mMission      = PPIOption.find(args, "Mission", mOptions.mMission);
    mOptions.mTarget       = PPIOption.find(args, "Target", mOptions.mTarget);
    mOptions.mProduct      = PPIOption.find(args, "ProductType", mOptions.mProduct);
    mOptions.mInstrument   = PPIOption.find(args, "Instrument", mOptions.mInstrument);
    // System options
    mOptions.mTopic        = PPIOption.find(args, "Topic", mOptions.mTopic);
    mOptions.mLimit        = PPIOption.find(args, "Limit", mOptions.mLimit);
    mOptions.mPossible     = PPIOption.find(args, "Possible", mOptions.mPossible);
    mOptions.mPhrase       = PPIOption.find(args, "Phrase", mOptions.mPhrase);
    mOptions.mUPI          = PPIOption.find(args, "UPI", mOptions.mUPI);
    mOptions.mURL          = PPIOption.find(args, "URL", mOptions.mURL);
    mOptions.mPath         = PPIOption.find(args, "Path", mOptions.mPath);
    mOptions.mMime         = PPIOption.find(args, "MIME", mOptions.mMime);
  }

  /**
   * setWriter(PrintStream)
   * setWriter(PrintWriter)
   * Set the writer in the XML framework.
   */
  public void setWriter(PrintStream output)
  {
    xml.setWriter(output);
  }  

  public void setWriter(PrintWriter output)
  {
    xml.setWriter(output);
  }  

  public void reset()
  {
    xml.reset();
  }
  
  /**
   * setTag
   * Set a tag in the XML framework.
   */
  public void setTag(String tag, String value)
  {
    xml.setTag(tag,value);
  }

  /**
   * Check a string to see if the variable is defined, that is has 
   * has an assigned value.
   * @param string, string to be tested.
   * @return boolean, true if the string is defined.
   */ 
 
  public boolean isDefined(String string)
  {
    // null means the option was not given; an empty string counts as defined, e.g. a blank form
    // field.
    if (string == null) return false;
    return true;
  }

  /**
   * Check a string to see if the variable has anything in it, i.e. it 
   * is defined and not empty.
   * @param string, string to be tested.
   * @return boolean, true if the string has a value and its length is greater than 0.
   */ 
 
  public boolean hasValue(String string)
  {
    if (string == null) return false;
    if (string.length() > 0) return true;
    return false;
  }

  /**
   * Returns the string or the empty string if the string has no value.
   * @param string, string to be tested.
   * @return String, original string or empty string.
   */ 
  public String getValue(String string)
  {
    if (hasValue(string)) return string;
    return "";
  }

  /**
   * Returns the string or the SQL wildcard if the string has no value.
   * @param string, string to be tested.
   * @return String, original string or "%".
   */ 
  public String queryValue(String string)
  {
    // Under LIKE, % matches any non-NULL value, so an empty option places no restriction.
    if (hasValue(string)) return string;
    return "%";
  }

  /**
   * Escapes a value for use inside a quoted SQL string literal.
   * @param string, value to be escaped.
   * @return String, escaped value.
   */
  private String escapeSQL(String string)
  {
    // Backslashes are doubled before quotes are escaped; the reverse order would double the
    // backslash added for each quote. For example, it's becomes it\'s. This relies on MySQL
    // treating backslash as the escape character in string literals.
    return string.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * Escapes a value for use as HTML text or inside a quoted HTML attribute.
   * @param string, value to be escaped.
   * @return String, escaped value.
   */
  private String escapeHTML(String string)
  {
    // & is replaced first so the entities added afterwards are not escaped again, e.g. a<b becomes
    // a&lt;b. Single quotes are left as they are, so attribute values must be in double quotes.
    return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Encodes a value for use in a URL's query string.
   * @param string, value to be encoded.
   * @return String, encoded value.
   */
  private String encodeURL(String string)
  {
    // Spaces become +, and non-ASCII characters are percent-encoded as UTF-8 bytes.
    return URLEncoder.encode(string, StandardCharsets.UTF_8);
  }

  /**
   * Checks that a path is one of the source paths listed in the database.
   * @param path, path to be tested.
   * @return boolean, true if the path is listed in the source table.
   */
  private boolean isSourcePath(String path) throws SQLException
  {
    // Without a connection no path is accepted. The path is bound as a parameter, so it must equal
    // a stored Path exactly.
    if (mConnection == null) return false;
    PreparedStatement statement = mConnection.prepareStatement(
      "SELECT COUNT(*) FROM source WHERE Path = ?");
    try
    {
      statement.setString(1, path);
      ResultSet results = statement.executeQuery();
      boolean listed = results.next() && results.getLong(1) > 0;
      results.close();
      return listed;
    }
    finally
    {
      statement.close();
    }
  }


  /**
   * isValid
   */
  public boolean isValid()
  {
    if (hasValue(mOptions.mTopic) == false) return false;
    if (hasValue(mOptions.mUPI) == true) return true;

    switch (mOptions.mTopic.charAt(0))
    {
      case 'F':
      {
        if (hasValue(mOptions.mPhrase)) return true; 
        break;
      }
      case 'A':
      {
        if (hasValue(mOptions.mMission))    return true; 
        if (hasValue(mOptions.mDatasetID))  return true; 
        if (hasValue(mOptions.mTarget))     return true; 
        if (hasValue(mOptions.mProduct))    return true; 
        if (hasValue(mOptions.mInstrument)) return true; 
       
        // Not really valid but convert the selection to a hot key
        mOptions.mTopic = "T";
        // An empty Advanced request is turned into the Target topic, so makeMenu highlights
        // Target. mNextTopic keeps the value computed from A, which is also T.
        break;
      }
      case 'T':
      {
        return true;  // Everything is valid
      }
      case 'S':
      {
        if (hasValue(mOptions.mDatasetID)) return true; 
        break;
      }
      case 'M':
      {
        return true;  // Everything is valid
      }
      case 'I':
      {
        return true;  // Everything is valid
      }
      case 'P':
      {
        return true;  // Everything is valid
      }
      default:
      {
        break;
      }
    }
    return false;
  }
  
  /**
   * processRequest 
   */
  public void processRequest()
  {
    // Handles one request. A Path streams a listed file unchanged; otherwise the page template is
    // filled and processed. Options are normalized first because every later step reads mTopic.
    int length;
    long elapsed;
    long productCount = 0;
    ResultSet results = null;
    char[] buffer = new char[1024];
    Calendar calendarStart = new GregorianCalendar();
    Calendar calendarStop  = new GregorianCalendar();
    // Elapsed time variables
    double dSeconds;

    // Counts every request handled by this instance, file requests included.
    ++queryCount;

    mOptions.mMessage = "";

    // Fix the options
    mOptions.normalize();

    // Special case
    if (hasValue(mOptions.mPath))
    {
      try
      {
        // Only paths listed in the source table are opened.
        if (!isSourcePath(mOptions.mPath))
        {
          xml.message("File not found: " + escapeHTML(mOptions.mPath));
          return;
        }
        FileInputStream file = new FileInputStream(mOptions.mPath);
        // InputStreamReader uses the platform default charset, and closing the reader also closes
        // the file stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file)))
        {
          while ((length = reader.read(buffer,0,buffer.length)) > 0)
          {
            xml.write(buffer, length);
          }
        }
      }
      catch (Exception e)
      {
        xml.message(e.toString());
      }
      return;
    }

System.out.println("Starting query"); 

    calendarStart.setTime(new Date());

    // Special case to check that the database is alive.
    for (int attempt=0;attempt<2;++attempt)
    {
      // The count query also checks that the connection still works. A failure on the first try
      // closes and reopens the connection and tries once more. A second failure is reported, and
      // the page is built with a product count of 0.
      try
      {
        if (mStatement != null)
        {
          results =  mStatement.executeQuery("SELECT COUNT(*) from "+"profile");
          // first() needs the scrollable statement from openDatabase.
          if (results.first() == true) 
          {
            productCount = results.getLong(1);
          }
          results.close();
          break;
        }
        else
        {
          xml.message("Unable to connect to database.");
          return;
        }
      }
      catch (Exception e)
      {
        if (attempt == 1)
        {
          // Second attempt
          xml.message("Connecting database: "+e.toString());
          break;
        }
        else
        {
          closeDatabase();
          // The message from openDatabase is not checked here; if reopening failed, mStatement is
          // null and the next pass reports it.
          openDatabase();
        }
      }
    }

    // Set all the tags in the XML file
    try
    {
System.out.println("Setting values"); 
      xml.setTag("PRODUCTS", productCount);
      xml.setTag("QUERYCOUNT", ""+queryCount);
      xml.setTag("DATASETID", escapeHTML(getValue(mOptions.mDatasetID)));
      xml.setTag("MISSION", escapeHTML(getValue(mOptions.mMission)));
      xml.setTag("TARGET", escapeHTML(getValue(mOptions.mTarget)));
      xml.setTag("PRODUCT", escapeHTML(getValue(mOptions.mProduct)));
      xml.setTag("INSTRUMENT", escapeHTML(getValue(mOptions.mInstrument)));
    
      xml.setTag("TOPIC", escapeHTML(getValue(mOptions.mTopic)));
      xml.setTag("LIMIT", escapeHTML(getValue(mOptions.mLimit)));
      xml.setTag("POSSIBLE", escapeHTML(getValue(mOptions.mPossible)));
      // VIEWING is set before doQuery updates mViewing, so it holds the value from the previous
      // request, since mOptions is static and mViewing is never reset.
      xml.setTag("VIEWING", getValue(mOptions.mViewing));

      xml.setTag("BRAND", "<H1>DITDOS</H1>");

      xml.setTag("HEADER", makeHeader("DITDOS"));

      // makeForm runs before isValid, so an empty Advanced request still gets the Advanced form
      // while the menu shows Target.
      xml.setTag("QUERYFORM", makeForm()); 
      
      xml.setTag("FOOTER", makeFooter("DITDOS"));

System.out.println("Running query"); 

      String viewing = "";
      if (isValid()) 
      {
System.out.println("Options are valid"); 
        processQuery();
        calendarStop.setTime(new Date());
        elapsed = calendarStop.getTimeInMillis() - calendarStart.getTimeInMillis();
        // 1234 ms gives 1.234 seconds.
        dSeconds =  elapsed / 1000.0;
        viewing =
          "<font size=-1>"
          + "Viewing " + mOptions.mViewing + "; "
          + "Searched <B>"+productCount+"</B> products in "
          + "<B>" + dSeconds + "</B> seconds.</font>";
      }
          
      // MENU and MESSAGE are set after the query because makeQuery fills mMessage and isValid can
      // change the topic.
      xml.setTag("MENU", makeMenu(viewing));
      
      xml.setTag("MESSAGE", escapeHTML(mOptions.mMessage));
          
      xml.process(mProperties.getProperty("XMLPathName"));
    }
    catch (Exception e)
    {
      xml.message("Processing request: "+e.toString());
    }
  } // END processRequest
  
  /**
   * processQuery 
   */
  public void processQuery()
  {
    if (mStatement == null) return;
    
    // The source information query runs before the main query. Both use the one shared Statement,
    // and running a query on it closes the ResultSet it last returned.
    try
    {
      // Special case to get extra information source information
      doSourceInfoQuery();
      String query = makeQuery();
      
      xml.setTag("QUERY", query);
      
      ResultSet results =  mStatement.executeQuery(query);
    
      // last() moves to the final row so that getRow gives the row count for makePageList and
      // doQuery. It returns false on an empty result. This depends on the scrollable statement
      // made in openDatabase.
      if (results.last() == true)
      {
        makePageList(results);           
      
        doQuery(results);
      }
      else
      {
        xml.setTag("RESULTS", "No matches");
      }
    
      results.close();
    }
    catch (Exception e)
    {
      xml.message("Processing query: "+e.toString());
    }
  } // END processQuery
  
   /**
   * isMetaQuery/0
   */
  public boolean isMetaQuery()
  {
    // False for the source topic S or when a UPI is given.
    if (hasValue(mOptions.mTopic))
    {
      if (mOptions.mTopic.charAt(0) == 'S') return false;
    }
    
    if (hasValue(mOptions.mUPI) == true) return false;

    return true;
  }

 /**
   * isProductQuery/0
   */
  public boolean isProductQuery()
  {
    // Product queries put the product ID, or for a UPI the Path, in the first column.
    if (hasValue(mOptions.mDatasetID) == true) return true;
    
    if (hasValue(mOptions.mUPI) == true) return true;

    if (hasValue(mOptions.mPath) == true) return true;

    return false;
  }

  /**
   * isCrossQuery/0
   * Return true if all values are defined, e.g. not null, but not
   * necessarily have anything in it.
   */
  public boolean isCrossQuery()
  {
    // All four browse fields must be defined, even if empty; DatasetID is not one of them. The
    // Advanced form sends all four, so submitting it gives a cross query.
    if (isDefined(mOptions.mInstrument) == true)
    {
      if (isDefined(mOptions.mMission) == true)
      {
        if (isDefined(mOptions.mProduct) == true)
        {
          if (isDefined(mOptions.mTarget) == true)
          {
            return true; 
          }
        }
      }
    }
    return false;
  }

  /**
   * makePageList/1
   * Build the list of page links for the result set.
   */
  public void makePageList(ResultSet results)
  {
    // Pages shown in the list
    int pageListSize = 10;

    // Records per page
    int pageSize = mProperties.getPropertyInt("PageSize");
   
    try
    {
      // The caller leaves the cursor on the last row, so getRow is the row count of this result. A
      // query with a Limit holds at most one page, so the total carried in Possible is used when
      // present.
      int resultSize = results.getRow();

      // Use the total if it exists
      if (hasValue(mOptions.mPossible))
        resultSize = Integer.parseInt(getValue(mOptions.mPossible));

      // Paging links keep the current topic.
      String parameters = makeURLParameters(true); 
       
      // Computed from possible
      int totalPages = resultSize / pageSize;
      // Page counts are rounded up. With PageSize 20 and 95 results, 95 / 20 is 4 and 4 * 20 < 95,
      // so there are 5 pages.
      if ((totalPages * pageSize) < resultSize) ++totalPages;
      
      // See if a limit is set
      int selectedLimit = 0;
      if (hasValue(mOptions.mLimit))
        selectedLimit = Integer.parseInt(getValue(mOptions.mLimit));

      int selectedPage = selectedLimit / pageSize;
      
      int middlePage = selectedLimit - pageSize;
      
      if (middlePage < 0) 
      {
        middlePage = 0;
      }
      
      int startPage = 0;
      if (totalPages > pageListSize)
      {
        // Once there are more than 10 pages, the list starts one page before the selected one.
        // With 300 results, PageSize 20 and Limit 200, the selected page is 10, middlePage is 180
        // and startPage is 9.
        startPage = middlePage / pageSize;
      }

      // Number of page entries to list
      int shownPages = totalPages - startPage;
      // A full list of 10 is shown only when more than 10 pages follow startPage; otherwise the
      // remaining pages are shown. With 15 pages and startPage 9, 6 pages are listed and no next
      // link is made.
      if (startPage < totalPages - pageListSize)
      {
        shownPages = pageListSize;
      }

      String pageList = 
          "<TABLE><TR>"
        + "<TD>Page:</TD>";
          
        if (startPage > 0)
        {
          // The previous link goes back a whole list of pages, held at the first page. startPage 9
          // gives -1, so the link uses Limit 0.
          int limit = startPage - pageListSize;
          if (limit < 0) limit = 0;
          
          String url = makeURL((limit * pageSize), 
            resultSize, parameters);

          pageList =
              pageList
            + "<TD>"
            + "<a href=\""+url+"\">"
            + "&nbsp;"
            + "<img alt=\"Previous\" BORDER=0" 
            + " src=\""+mOptions.mNavPrevImage
            + "\">"
            + "</a></TD>";
        }
          
        // Create the enumerated list for the pages
        for (int z = 0; z < shownPages; z++)
        {
          String color = "#FFFFFF";
          boolean bBoldface = false;
          if ((startPage + z) == selectedPage)
          { 
            color = mProperties.getProperty("BaseColor");
            bBoldface = true;
          }
          
          String url = makeURL(((startPage + z) * pageSize), 
            resultSize, parameters);

          pageList =
              pageList
            + "<TD BGCOLOR=\""+color+"\">";
          if (bBoldface == false)
          {
            pageList =
                pageList
              + "<a href=\""+url+"\">";
          }
          pageList =
              pageList
            + "&nbsp;"
            + makeText(Integer.toString(startPage + z+1), bBoldface);
          if (bBoldface == false)
          {
            pageList =
                pageList
              + "</a>";
          }
          pageList = pageList + "</TD>";
        }
       
        // Next page
        if (startPage + shownPages < totalPages)
        {
          // The next link points at the first page after the listed ones. startPage 2 with 10
          // pages shown gives Limit 240 for PageSize 20.
          String url = makeURL(((startPage + shownPages) * pageSize),
            resultSize, parameters);

          pageList =
              pageList
            + "<TD>"
            + "<a href=\""+url+"\">"
            + "&nbsp;"
            + "<img alt=\"Next\" BORDER=0" 
            + " src=\""+mOptions.mNavNextImage+"\">"
            + "</a></TD>";
        }
          
      pageList =
          pageList
        + "</TR></TABLE>";
        
    
      xml.setTag("PAGELIST", pageList);
    }
    catch (Exception e)
    {
      xml.message("Processing query: "+e.toString());
    }
    return;
  } // END makePageList
  
  /**
   * doSourceInfoQuery/0
   */
  public void doSourceInfoQuery()
  {
    String query = null;

    String buffer = "";
    
    // DESCRIPTION is cleared before any early return, so the tag is always set.
    xml.setTag("DESCRIPTION", buffer);

    if (mStatement == null) return;
    
    if (hasValue(mOptions.mUPI) != true) return;

    try
    {
      // Don't return duplicates
      query = 
        "SELECT DISTINCT Description" 
        + " FROM product"
        + " WHERE "
        + "UPI = '" + escapeSQL(getValue(mOptions.mUPI)) + "'"
        + " GROUP BY UPI";
        
      ResultSet results  = mStatement.executeQuery(query);

      // The WHERE picks one UPI and the query groups by UPI, so at most one row comes back; getRow
      // is 0 when none does.
      results.last();
      int resultSize = results.getRow();
    
      buffer = escapeHTML(mOptions.mUPI)+"<BR>";
      results.first();
      for (int i = 0; i<resultSize; ++i)
      {
        buffer = buffer +results.getString(1);
      }
      buffer = buffer +"<BR>";
      xml.message("buffer: "+buffer);
      xml.setTag("DESCRIPTION", buffer);
    }
    catch (Exception e)
    {
      xml.message("Processing meta query: "+e.toString());
    }
  } // END doSourceInfoQuery

  // Perform a query against the tables
  public boolean doQuery(ResultSet results)
  {
    // Writes the current page of results as an HTML table into RESULTS and sets mViewing to the
    // range shown. It expects the cursor on the last row, as processQuery leaves it. Errors become
    // a message, and the return value is always true.
    ResultSetMetaData resultSetMetaData = null;
    String parameters = "";
    String productID = "";
    String url = "";
    String buffer = "";
    String name;
    int firstColumn = 1;
    int columns = 0;
    int shownRecords = 0;

    int pageSize = mProperties.getPropertyInt("PageSize");
    
    // Product queries carry the product ID in the first column, so the
    // displayed columns and the link start with the second
    if (isProductQuery()) firstColumn = 2;

    try
    {      
      resultSetMetaData = results.getMetaData();
 
      int resultSize = results.getRow();
      
      // Use the total if it exists
      if (hasValue(mOptions.mPossible))
        resultSize = Integer.parseInt(getValue(mOptions.mPossible));

      // If size is bigger than pagesize then show just the page
      shownRecords = results.getRow();
      // At most one page of rows is shown.
      if (shownRecords > pageSize) shownRecords = pageSize;
      
      int lastRecord = 1;
      
      int firstRecord = 1;
      if (hasValue(mOptions.mLimit))
      {
        // Limit 40, PageSize 20 and Possible 95 give 41 - 60 of 95. Limit 80 gives 81 - 95,
        // because lastRecord is capped at the total.
        firstRecord = Integer.parseInt(mOptions.mLimit);
        lastRecord = firstRecord + pageSize;
        if (lastRecord > resultSize) lastRecord = resultSize;
        // Limit counts from 0, the range shown from 1
        firstRecord++;
      }
      else
      {
        lastRecord = shownRecords;
      }

      String range =  "<b>" + firstRecord + " </b>"
                     +"-<b> " + lastRecord +"</b>";
      
      range = range + " of <b>";
      if (hasValue(mOptions.mPossible))
      {
        range = range + mOptions.mPossible;
      }
      else
      {
        range = range + results.getRow();
      }
      range = range + "</b>";
      
      mOptions.mViewing = range;
      
      columns = resultSetMetaData.getColumnCount();
          
      // Create the table positions
      buffer =  "<TABLE>"
        // Header
              + "<TR bgcolor=\""+mProperties.getProperty("BaseColor")+"\">";

      // Get the column names
      for (int z = firstColumn; z <= columns; ++z)
      {
        // Headings start at firstColumn, so the product ID column has no heading.
        name = resultSetMetaData.getColumnName(z);
        // Fix the captialization
        buffer = buffer
          + "<TD align=\"center\">"+makeText(properCase(name))+"</TD>";
      }
      buffer = buffer + "</TR>";
    
      String table = buffer;
      buffer = "";

      // Use the base parameters for building URLs
      parameters = makeURLParameters(false);

      results.first();
  
      // Create a table row for all the columns in the interval
      for (int i = 0; i < shownRecords; i++)
      {
        // With color
        buffer = table 
          + "<TR bgcolor=\""+mProperties.getProperty("TableColor")+"\">";

        // The row loop starts at column 1 even for product queries, so the ID is read before the
        // link in column 2 needs it.
        for (int z = 1; z <= columns; z++)
        {
          if (isProductQuery() && (z == 1))
          {
            productID = results.getString(z);
            // Skip the productID column
            continue;
          }
          
          // Left justify the column
          if (resultSetMetaData.getColumnType(z) == Types.VARCHAR)
          {
            buffer +=  "<TD>";
          }
          else
          {
            buffer +=  "<TD ALIGN=\"RIGHT\">";
          }

          // The link
          
          url = "";
          
          // Only the first displayed column has the link
          if (z == firstColumn)
          {
            if (isProductQuery())
            {
              // With a UPI the rows come from the source table: the first column is a Path and the
              // last is the MIME type, giving ?Path=...&Mime=.... Without a UPI the first column
              // is a UPI, and the link opens it.
              if (hasValue(mOptions.mUPI))
              {
                url = getValue(mOptions.mURL) 
                  + "?" + "Path" + "=" + productID
                  + "&" + "Mime" + "=" + results.getString(columns);
              }
              else
              {
                url = getValue(mOptions.mURL) 
                  +  "?" + "UPI" + "=" + productID;
              }
            }
            else
            {
              // This is a pretty wacky way to get the value on a column
              name = resultSetMetaData.getColumnName(z);
              // For browse results the column name becomes the parameter, e.g. a Mission column
              // links to ?Mission=value, followed by the drill-down parameters for the next topic.
              url = getValue(mOptions.mURL) 
                  +  "?" + properCase(name) + "=" 
                  +  results.getString(z);

              if (parameters.length() > 0)
                url += "&"+parameters;
            }
          }
    
          if (url.length() > 0)
          {
            buffer += "<a href=\""+url+"\">";
          }
          
          // String concatenation turns a SQL NULL into the text null; only an empty value is
          // replaced by Unknown below.
          String buff = "";
          
          // The value
          switch (resultSetMetaData.getColumnType(z))
          {
            case Types.VARCHAR:
            {
              buff += results.getString(z);
              break;
            }
            case Types.TIMESTAMP:
            {
              buff += results.getTimestamp(z);
              break;
            }
            default:
            {
              buff += results.getString(z);
            }
          }
          // Be nice
          if (buff.length() == 0) buff = "Unknown";

          buffer += buff;
          
          if (url.length() > 0) buffer += "</a>";
          
          buffer += "</TD>";
        }
        // table holds the rows built so far, and each new row is appended to it.
        table = buffer + "</TR>";
        
        // Next position
        results.next();
      }
      
      // End of table
      buffer = table + "</TABLE>";

      xml.setTag("RESULTS", buffer);

    }
    catch (Exception e)
    {
      xml.message("Processing product query: "+e.toString());
    }
    return true;
  }  // END doQuery()

  /**
   * Finds a request parameter by name, ignoring case. An exact match wins over any other. Until
   * one is found, a parameter whose name starts with the requested name is taken, e.g. Path
   * matches PathName, and the first such parameter in enumeration order is kept. Returns null when
   * nothing matches or the name is empty.
   */
  public String getParameter(HttpServletRequest request, String name)
  {
    String value = null;

    String test = null;  
    String parameter = null; 
    int length = 0;

    if (name.length() == 0) return null;

    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements())
    {
      test = (String) names.nextElement();
      
      // Test for match
      if (name.compareToIgnoreCase(test) == 0)
      {
        value = request.getParameter(test);
      }
      else
      {
        // If the value is not assigned
        if (value == null)
        {
          // Test for partial match
          
          length = name.length();
          parameter = test;
          // Names shorter than the requested one are not cut and so never match.
          if (parameter.length() > length)
            parameter = parameter.substring(0,length);
          if (name.compareToIgnoreCase(parameter) == 0)
          {
            // Partial match
            value = request.getParameter(test);
          }
        }
      }
    }
    return value;
  }  
  
  /**
   * Create a proper case string, i.e. capitalize the string.
   *
   * @param String, string to be converted.
   * @return String, proper cased string.
   */

  public String properCase(String name)
  {
    // Only the first character is upper-cased, e.g. mission becomes Mission; the rest is kept as
    // it is.
    if (name.length() == 0) return name;

    String buff = Character.toString(name.charAt(0)).toUpperCase();
    if (name.length() > 1)
    {
      buff = buff + name.substring(1);
    }
    return buff;
  }
 
  /**
   * makeURL/3
   * Creates a URL with parameters for limit (page) and options. 
   * @param limit, int, page limit of the query for limit= option.
   * @param resultSize, int, total possible cardinality of the result.
   * @param parameters, String, additional URL options that are passed to link.
   */

  public String makeURL(int limit, int resultSize, String parameters)
  {
    String url;

    // With URL /ditdos, limit 40, resultSize 95 and parameters Topic=T, the result is
    // /ditdos?Limit=40&Possible=95&Topic=T. Possible carries the total from the first query, which
    // has no Limit, on to later pages.
    url = getValue(mOptions.mURL)
      + "?"
      + "Limit=" + limit
      + "&Possible=" + resultSize;
    
    // Add extra options to pass through
    if (parameters.length() > 0)
    {
      url = url + "&" + parameters;
    }

    return url;
  }

  /**
   * makeURLParameters/1
   * Creates a set of parameters to pass to the server. Provides a method to 
   * follow a specific query and to slice and dice the query. 
   */
  public String makeURLParameters(boolean bCurrent)
  {
    return makeURLParameters(bCurrent,false);
  }

  /**
   * makeURLParameters/2
   * Creates a set of parameters to pass to the server. Provides a method to 
   * follow a specific query and to slice and dice the query. 
   */
  public String makeURLParameters(
    boolean bCurrent, 
    boolean bSource)
  {
    // The first parameter has no leading &; concat becomes & once any parameter is added.
    String parameters = "";
    String concat = "";

    // Put the requested change, if it was included
    if (bSource)
    {
      parameters += concat +"Topic=S";
      concat = "&";
      if (hasValue(mOptions.mDatasetID))
      {
        parameters += concat+"DatasetID" + "=" + encodeURL(getValue(mOptions.mDatasetID));
      }
    }
    else
    {
      if (hasValue(mOptions.mTopic))
      {
        parameters += concat +"Topic=";
        // Paging links keep the current topic, while drill-down links move to the next one, e.g. T
        // to M.
        if (bCurrent)
          parameters += encodeURL(getValue(mOptions.mTopic));
        else
          parameters += encodeURL(getValue(mOptions.mNextTopic));
        concat = "&";
      }
    
      // This tests isDefined, not hasValue, so an empty field is still passed as "Instrument=".
      // That keeps all four fields defined on the next request, which isCrossQuery depends on.
      if (isDefined(mOptions.mInstrument))
      {
        parameters += concat+"Instrument" + "=" + encodeURL(getValue(mOptions.mInstrument));
        concat = "&";
      }
      
      if (isDefined(mOptions.mMission))
      {
        parameters += concat+"Mission" + "=" + encodeURL(getValue(mOptions.mMission));
        concat = "&";
      }
       
      if (isDefined(mOptions.mProduct))
      {
        parameters += concat+"ProductType" + "=" + encodeURL(getValue(mOptions.mProduct));
        concat = "&";
      }
      
      if (isDefined(mOptions.mTarget))
      {
        parameters += concat+"Target" + "=" + encodeURL(getValue(mOptions.mTarget));
        concat = "&";
      }
      
      if (isDefined(mOptions.mDatasetID))
      {
        parameters += concat+"DatasetID" + "=" + encodeURL(getValue(mOptions.mDatasetID));
        concat = "&";
      }
      
      if (isDefined(mOptions.mPhrase))
      {
        parameters += concat+"Phrase" + "=" + encodeURL(getValue(mOptions.mPhrase));
        concat = "&";
      }
    }
    return parameters;
  }

  /**
   * makeQuery
   */
  public String makeQuery()
  {
    // Builds one SELECT from the options. The first matching case wins: a phrase without a dataset
    // ID, then a dataset ID, then a defined UPI, then browsing by Instrument, Mission, ProductType
    // and Target. Each case also sets mMessage to the text shown in the menu bar.
    String buffer  = "";
    
    String columns = "";
    String from    = "";
    String where   = "";
    String groupBy = "";
    String orderBy = "";
    String avg     = "";
    String limit   = ""; // Filled in later
    
    int pageSize = mProperties.getPropertyInt("PageSize");
    
    Ditdos.mOptions.mMessage = "";

    if (isDefined(Ditdos.mOptions.mPhrase) && !hasValue(Ditdos.mOptions.mDatasetID))
    {
      Ditdos.mOptions.mMessage = getValue(Ditdos.mOptions.mPhrase);

      columns=
          "DISTINCT DatasetID" 
        + ", Description" 
        + ", DATE_FORMAT(MIN(StartTime), '%Y-%m-%d %H:%i:%s') as StartTime" 
        + ", DATE_FORMAT(MAX(StopTime), '%Y-%m-%d %H:%i:%s') as StopTime";
        
      // MATCH ... AGAINST needs a MySQL FULLTEXT index on exactly (description, words). The same
      // expression filters the rows and, rounded to one decimal, becomes the Score they are sorted
      // by.
      String match = 
          " MATCH(description,words) AGAINST( '" 
        + escapeSQL(getValue(Ditdos.mOptions.mPhrase))
        + "')";
      avg    = " ROUND("+match+", 1) as 'Score'";
        
      where  = " WHERE"
        + match;
    
      groupBy = "DatasetID";
      orderBy = "Score DESC";
      from    = "product";
    }
    else if (hasValue(Ditdos.mOptions.mDatasetID))
    {
      // Under LIKE, any % or _ in the entered dataset ID acts as a wildcard, since escapeSQL
      // leaves both alone.
      Ditdos.mOptions.mMessage = getValue(Ditdos.mOptions.mDatasetID);

      // Return a list of products and their names by UPI
      columns= 
        "UPI"
        +", ProductID, Orbit"
        +", StartTime, StopTime";
        
      where = " WHERE DatasetID LIKE '"
        + escapeSQL(queryValue(Ditdos.mOptions.mDatasetID))
        + "'";

      groupBy = "";
      from = "product";
    }
    else if (isDefined(Ditdos.mOptions.mUPI))
    {
      Ditdos.mOptions.mMessage = getValue(Ditdos.mOptions.mUPI);

      // The UPI case reads the source table. Path comes first and MIME last because doQuery builds
      // its link from the first column and takes the Mime from the last one.
      columns = 
        "Path"
        + ", Name"
        + ", TimeStamp"
        + ", Size"
        + ", MIME";
        
      where = " WHERE UPI = '"
        + escapeSQL(queryValue(Ditdos.mOptions.mUPI))
        + "'";
      
      groupBy = "";
      orderBy = "";
      from = "source";
    }
    else
    {
      // Browse case. A field that is defined but empty becomes LIKE '%', which matches any
      // non-NULL value, so blank Advanced fields mean any value. mMessage becomes a trail such as
      // Mission->Target, in field order.
      String and = "";
      String arrow = "";

      if (isDefined(Ditdos.mOptions.mInstrument))
      {
        where += and
          +" profile.Instrument LIKE '"+escapeSQL(queryValue(Ditdos.mOptions.mInstrument))+"'";

        Ditdos.mOptions.mMessage = 
          Ditdos.mOptions.mMessage + arrow+getValue(Ditdos.mOptions.mInstrument);
          
        and = " AND";
        arrow = "->";
      }
    
      if (isDefined(Ditdos.mOptions.mMission))
      {
        where += and
          +" profile.Mission LIKE '"+escapeSQL(queryValue(Ditdos.mOptions.mMission))+"'";

        Ditdos.mOptions.mMessage = 
          Ditdos.mOptions.mMessage + arrow+getValue(Ditdos.mOptions.mMission);
          
        and = " AND";
        arrow = "->";
      }
       
      if (isDefined(Ditdos.mOptions.mProduct))
      {
        where += and
          +" profile.ProductType LIKE '"+escapeSQL(queryValue(Ditdos.mOptions.mProduct))+"'";

        Ditdos.mOptions.mMessage = 
          Ditdos.mOptions.mMessage + arrow+getValue(Ditdos.mOptions.mProduct);
          
        and = " AND";
        arrow = "->";
      }
      
      if (isDefined(Ditdos.mOptions.mTarget))
      {
        where += and
          +" profile.Target LIKE '"+escapeSQL(queryValue(Ditdos.mOptions.mTarget))+"'";
          
        Ditdos.mOptions.mMessage = 
          Ditdos.mOptions.mMessage + arrow+getValue(Ditdos.mOptions.mTarget);
          
        and = " AND";
        arrow = "->";
      }
      
      // Do the join between the tables
      if (isCrossQuery())
      {
        where += and
          +" profile.UPI = product.UPI";
      }
      
      // The filters were joined with " AND" and have no leading keyword, so WHERE is added only
      // when at least one filter exists.
      if (where.length() > 0)
        where = " WHERE "+where;
      
      if (isProductQuery())
      {
        columns = "UPI, ProductID, Orbit, StartTime, StopTime";
        from = "product";
      }
      else if (isCrossQuery())
      {
        // Cross queries join product and profile on UPI; that condition is added above only when
        // isCrossQuery holds. The UPI column is qualified because both tables have one.
        columns = "product.UPI as UPI, ProductID, Orbit, StartTime, StopTime";
        from = "product, profile";
      }
      else
      {
        // Make this a meta query
        avg  = "COUNT(*) as 'Products'";
         
        // No specific test, pick one
        from = "profile";
        
        // Don't go on without a topic        
        if (hasValue(Ditdos.mOptions.mTopic))
        {
          // Meta query: it counts products per value of the topic's field. Topic M gives SELECT
          // Mission, COUNT(*) as 'Products' from profile ... group by Mission.
          groupBy=""; // empty until based on Topic
          columns=""; // empty until based on Topic
          switch (Ditdos.mOptions.mTopic.charAt(0))
          {
            case 'T':
            {
              groupBy = "Target";
              columns = "Target";
              break;
            }
            case 'M':
            {
              groupBy = "Mission";
              columns = "Mission";
              break;
            }
            case 'I':
            {
              groupBy = "Instrument";
              columns = "Instrument";
              break;
            }
            case 'P':
            {
              groupBy = "ProductType";
              columns = "ProductType";
              break;
            }
            case 'D':
            {
              groupBy = "DatasetID";
              columns = "DatasetID";
              break;
            }
            default:
            {
              columns = "";
              break;
            }
          }
        }
        
        // Topics without a field of their own, such as F, A or S, fall back to counting by Target.
        if (columns.length() == 0)
        {
          groupBy = "Target";
          columns = "Target";
        }
      }
    }

    // limit per section    
    if (hasValue(Ditdos.mOptions.mLimit))
    {
      // parseInt lets only an integer into the SQL; a non-numeric Limit throws, and processQuery
      // reports it. MySQL reads LIMIT as offset,count, so Limit 40 with PageSize 20 gives " limit
      // 40,20", which is rows 41 to 60.
      limit = " limit "+Integer.parseInt(getValue(Ditdos.mOptions.mLimit))+","+pageSize;
    }
    
    // Each clause gets its keyword only when it is non-empty, and avg is appended after the
    // columns with a comma. The clauses go in SQL order: columns, from, where, group by, order by,
    // limit.
    if (groupBy.length() > 0) groupBy = " group by " + groupBy;
    
    if (from.length() > 0) from = " from " + from;
    
    if (avg.length() > 0) avg = ", " + avg;
    
    if (orderBy.length() > 0) orderBy = " ORDER BY " + orderBy;
    
    buffer=""
      + "SELECT " + columns
      + avg
      + from
      + where
      + groupBy
      + orderBy
      + limit;
    return buffer;
  }  // END makeQuery

  /**
   * makeForm
   *   Make a query form
   * @return buffer the form.
   */
  public String makeForm()
  {

    String buffer = "";
    // Only the Advanced and Search topics have a form; the others get an empty string.
    if (hasValue(mOptions.mTopic) == false) return buffer;
    
    switch (mOptions.mTopic.charAt(0))
    {
      case 'A':
      {
        // Hidden fields carry Topic, Limit and Possible so the posted request keeps its place.
        buffer = ""
          + "<FORM name=\"try\" method=\"post\" action=\""+mOptions.mURL+"\">\n"
          + "Dataset ID: <INPUT type=\"text\" name=\"DatasetID\" value=\""
            + escapeHTML(getValue(mOptions.mDatasetID)) + "\"><BR>\n"
          + "OR<BR>\n"
          + "Mission: <INPUT type=\"text\" name=\"Mission\" value=\""
            + escapeHTML(getValue(mOptions.mMission)) + "\"><BR>\n"
          + "Target: <INPUT type=\"text\" name=\"Target\" value=\""
            + escapeHTML(getValue(mOptions.mTarget)) + "\"><BR>\n"
          + "Instrument: <INPUT type=\"text\" name=\"Instrument\" value=\""
            + escapeHTML(getValue(mOptions.mInstrument)) + "\"><BR>\n"
          + "Product Type: <INPUT type=\"text\" name=\"ProductType\" value=\""
            + escapeHTML(getValue(mOptions.mProduct)) + "\"><BR>\n"
          + "<INPUT type=\"hidden\" name=\"Topic\" value=\""+escapeHTML(getValue(mOptions.mTopic))+"\">\n"
          + "<INPUT type=\"hidden\" name=\"Limit\" value=\""+escapeHTML(getValue(mOptions.mLimit))+"\">\n"
          + "<INPUT type=\"hidden\" name=\"Possible\" value=\""+escapeHTML(getValue(mOptions.mPossible))+"\">\n"
          + "<INPUT type=\"submit\" name=\"Submit\" value=\"Submit\">\n"
          + "</FORM>\n";
          
        break;
      }
      case 'F':
      {
        buffer = ""
          + "<FORM name=\"try\" method=\"post\" action=\""+getValue(mOptions.mURL)+"\">\n"
          + "Words: <INPUT type=\"text\" name=\"Phrase\" value=\""
            + escapeHTML(getValue(mOptions.mPhrase)) + "\"><BR>\n"
          + "<INPUT type=\"hidden\" name=\"Topic\" value=\""+escapeHTML(getValue(mOptions.mTopic))+"\">\n"
          + "<INPUT type=\"hidden\" name=\"Limit\" value=\""+escapeHTML(getValue(mOptions.mLimit))+"\">\n"
          + "<INPUT type=\"hidden\" name=\"Possible\" value=\""+escapeHTML(getValue(mOptions.mPossible))+"\">\n"
          + "<INPUT type=\"hidden\" name=\"Submit\" value=\"Submit\">\n"
          + "</FORM>\n";
        break;
      }
      case 'I':
      {
        break;
      }
      case 'M':
      {
        break;
      }
      default:
      {
        break;
      }
    }
    return buffer;
  } // END makeForm

  /**
   * makeHeader( String title )
   * make the head.
   * @param title string to display.
   * @return buffer.
   */

  public String makeHeader(String title)
  {
    String buffer;
    
    buffer =  "<HTML>\n"
            + "<HEAD>\n"
            + "<TITLE>"+title+"</TITLE>"
            + "</HEAD>\n"
            + "<BODY>\n";
    return buffer;
  }
 
  /**
   * makeFooter(String title)
   * Make the footer.
   * @param title string to display.
   * @return buffer.
   */

  public String makeFooter(String title)
  {
    String buffer = "<BR><CENTER>"
      + "<FONT SIZE=\"-2\">"+title+"</FONT></CENTER>\n"
      + "</BODY>\n"
      + "</HTML>\n";
    return buffer;
  }

  /**
   * makeMenu(String)
   * Create the menu options. The entry for the current topic is
   * highlighted. Below the menu a bar shows the current message and
   * the viewing information.
   * @param viewing The string to display in the menu.
   * @return buffer The menu string.
   */
  public String makeMenu(String viewing)
  {
    String targetColor;
    String missionColor;
    String productColor;
    String instrumentColor;
    String advancedColor;
    String searchColor;
    
    targetColor = "#FFFFFF";
    boolean bBoldTarget = false;
    
    missionColor = "#FFFFFF";
    boolean bBoldMission = false;
    
    productColor = "#FFFFFF";
    boolean bBoldProduct = false;
    
    instrumentColor = "#FFFFFF";
    boolean bBoldInstrument = false;
   
    searchColor = "#FFFFFF";
    boolean bBoldSearch = false;
    
    advancedColor = "#FFFFFF";
    boolean bBoldAdvanced = false;
    
    // The current topic's menu cell gets the base color and bold text.
    String color = mProperties.getProperty("BaseColor");
    
    if (hasValue(mOptions.mTopic))
    {
      switch (mOptions.mTopic.charAt(0))
      {
        case 'A':
        {
          advancedColor = color;
          bBoldAdvanced = true;
          break;
        }
        case 'F':
        {
          searchColor = color;
          bBoldSearch = true;
          break;
        }
        case 'T':
        {
          targetColor = color;
          bBoldTarget = true;
          break;
        }
        case 'M':
        {
          missionColor = color;
          bBoldMission = true;
          break;
        }
        case 'I':
        {
          instrumentColor = color;
          bBoldInstrument = true;
          break;
        }
        case 'P':
        {
          productColor = color;
          bBoldProduct = true;
          break;
        }
        default:
        {
          break;
        }
      }
    }
    else
    {
      mOptions.mMessage = "Select a search method from the list above."; 
    }
 
    String buffer =
      "<TABLE BORDER=\"0\" BGCOLOR=\""+mProperties.getProperty("BaseColor")+"\">\n"
      + "<TR>\n"
      + "<TD BGCOLOR=\""+searchColor+"\" >"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=F\">&nbsp;"
        + makeText("Search", bBoldSearch)
        + "&nbsp;</A>"
        + "</TD>\n"
      + "<TD BGCOLOR=\""+targetColor+"\">"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=T\">&nbsp;"
        + makeText("Target", bBoldTarget)
        + "&nbsp;</A>"
        + "</TD>\n"
      + "<TD BGCOLOR=\""+missionColor+"\">"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=M\">&nbsp;"
        + makeText("Mission", bBoldMission)
        + "&nbsp;</A>"
        + "</TD>\n"
      + "<TD BGCOLOR=\""+instrumentColor+"\">"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=I\">&nbsp;"
        + makeText("Instrument", bBoldInstrument)
        + "&nbsp;</A>"
        + "</TD>\n"
      + "<TD BGCOLOR=\""+productColor+"\">"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=P\">&nbsp;"
        + makeText("Product&nbsp;Type", bBoldProduct)
        + "&nbsp;</A>"
        + "</TD>\n"
      + "<TD BGCOLOR=\""+advancedColor+"\">"
        + "<A class=\"menuLink\" href=\""
        +mOptions.mURL+"?Topic=A\">&nbsp;"
        + makeText("Advanced", bBoldAdvanced)
        + "&nbsp;</A>"
        + "</TD>\n"
      
      + "</TR>\n"
      + "</TABLE>"
      
// navigation bar with message and viewing information
    + "<TABLE WIDTH=\"100%\" BORDER=\"0\" BGCOLOR=\""+mProperties.getProperty("BaseColor")+"\">\n"
      + "<TR BGCOLOR=\""+color+"\">\n"
        + "<TD COLSPAN=\"6\" ALIGN=\"LEFT\">" + makeText(escapeHTML(mOptions.mMessage))
        + "&nbsp;</TD>\n"

        + "<TD ALIGN=\"RIGHT\">" + makeText(viewing)
        + "</TD>\n"
      + "</FONT>"
      + "</TR>\n"
      + "</TABLE>"
        ;

    return buffer;
  }

  /**
   * Create a string with or without highlight.
   * @param string The string to highlight.
   * @return Modified string.
   */
  public String makeText(String string)
  {
    // Without a flag the text is highlighted. The text is inserted unchanged, so callers escape it
    // when needed.
    return makeText(string, true);
  }
  
  /*
    * Create a string with or without highlight.
    * @param string The string to highlight.
    * @param bold Flag set.
    * @return Modified string.
    */
  public String makeText(String string, boolean bold)
  {
    String buffer = "";
    
    if (bold)
    {
      buffer = buffer +"<font color=\""+mProperties.getProperty("TextColor")+"\">";
    }
    
    buffer = buffer + string;
    
    if (bold)
    {
      buffer = buffer + "</font>";
    }
    
    return buffer;
  }

  /*
   * openDatabase/0
   * Open DB. Returns an error message or null on success.
   */
  public String openDatabase()
  {
    String buffer = null;

    String host = mProperties.getProperty("Host");
    String database = mProperties.getProperty("Database");
    String user = mProperties.getProperty("UserName");
    String password = mProperties.getProperty("Password");
    String url = "jdbc:mysql://"+host+"/"+database;
    
    try
    {
      // Loading the driver class by name registers it with DriverManager.
      Class.forName("com.mysql.jdbc.Driver").newInstance();
      
      mConnection = DriverManager.getConnection( url, user, password);
      
      // The statement below is scroll insensitive and read only; first(), last() and getRow()
      // elsewhere depend on that.
      if (mConnection == null) {
        buffer = "Creation of connection to database failed...";
      }
      else
      {
        // Create statement
        mStatement = mConnection.createStatement(
          java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
          java.sql.ResultSet.CONCUR_READ_ONLY
        );
        
        if (mStatement == null)
        {
          buffer = "Create of query statement failed...";
        }
      }
    }
    catch (Exception e)
    {
      buffer = "Opening database: "+e.toString();
      // On any failure both fields are cleared, so later null checks see no database.
      closeDatabase();
    }
    return buffer;
  }

  /**
   * closeDatabase
   * Close DB connection
   */
  public boolean closeDatabase()
  {
    // Errors on close are ignored, and the result is always true.
    try
    {
      if (mStatement != null)
      {
        mStatement.close();
        mStatement = null;
      }
    }
    catch (SQLException ex)
    {
    }

    try
    {
      if (mConnection != null)
      {
        mConnection.close();
        mConnection = null;
      }
    }
    catch (SQLException ex)
    {
    }
    return true;
  }
  
}

/* EOF */
