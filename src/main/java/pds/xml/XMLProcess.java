/*
 * Turns an XML document into text by parsing it with SAX and echoing it to a MultiWriter. Elements
 * found in a case-insensitive replacement table are swapped for that entry's start and end
 * strings. Elements in a second, reserved table trigger an action: INCLUDE copies a referenced
 * file into the output. Any other element is written back as a tag with its attributes, and
 * character data is copied through. Parse and I/O failures become messages on the same output, so
 * callers set a writer before calling process().
 */
package pds.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLProcess extends DefaultHandler
{
	/**
	 * Shared by every callback. Text goes to whichever targets were set through setWriter.
	 */
	private MultiWriter  out;
	private ArrayList    mTagList;
	/**
	 * Entries carry an action id, not replacement text.
	 */
	private ArrayList    mReserveList;
	private final static int  TagInclude = 0;
	/**
	 * Path of the document being parsed; INCLUDE resolves relative REF values against its parent
	 * directory.
	 */
	private String mURI = "";
	
	public XMLProcess()
	{
		out = new MultiWriter();
		mTagList = new ArrayList();
		mReserveList = new ArrayList();
		// An empty replacement still goes through println, so each DITDOS start and end tag
		// becomes a bare line break.
		setTag("DITDOS", "");
		setTag("BR", "<BR>");
		setTag("HR", "<HR>");
		setReserve("INCLUDE", TagInclude);
	}

	public void setDocumentLocator(Locator l)
	{
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startPrefixMapping(String prefix, String uri)
	throws SAXException
	{
	}

	public void endPrefixMapping(String prefix)
	throws SAXException
	{
	}

	public void skippedEntity(String name)
	throws SAXException
	{
	}

	public void processingInstruction(String target, String data)
	throws SAXException
	{
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException
	{
		for (int i = 0; i < length; i++)
		{
			out.print( ch[start + i] );
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
	throws SAXException
	{
		for (int i = 0; i < length; i++)
			out.print( ch[start + i] );
	}

	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
	throws SAXException
	{
		XMLTagContent tag;
			
		// Replacement entries take precedence over reserved ones when a name is in both tables.
		if( (tag = findTag( qName )) != null )
		out.println( tag.start );
		else
		{
			if( (tag = findReserve( qName )) != null )
			{
				switch( tag.id )
				{
					case TagInclude:
					{
						// copy the file named by the REF attribute, relative to the current document
						String ref = "";
						
						// The name match ignores case, and when REF appears more than once the
						// last one wins.
						for( int i = 0; i < attrs.getLength(); ++i )
						{
							if( attrs.getQName( i ).compareToIgnoreCase( "REF" ) == 0 )
								ref = attrs.getValue( i );
						}
						try
						{
							if( ref.length() == 0 ) return;
							File file = new File( mURI ).getAbsoluteFile();
							// For example, mURI "docs/a.xml" and ref "b.txt" resolve to "<absolute
							// path of docs>/b.txt". A ref that starts with the separator is used
							// as given.
							if( ref.charAt(0) != File.separatorChar ) ref = file.getParent() + File.separatorChar + ref;
							try( InputStreamReader reader = new InputStreamReader( new FileInputStream(ref) ) )
							{
								char[] buffer = new char[1024];
								int len;
								// The file's contents are copied as they are, not parsed as XML.
								while( (len = reader.read(buffer)) != -1 )
								{
									out.write( buffer, len );
								}
							}
						}
						catch( Exception e )
						{
							// A failed include leaves an error line in the output, and parsing
							// continues.
							out.println( e.toString() );
						}
					}
					break;
				}
			}
			else
			{
				out.print( "<" + qName );
				for (int i = 0; i < attrs.getLength(); i++)
					out.print(" " + attrs.getQName(i)
							+ "=\"" + attrs.getValue(i) + "\"");
				out.print( ">" );
			}
		}
	}

	public void endElement(String namespaceURI, String sName, String qName)
	throws SAXException
	{
		XMLTagContent tag;
		if( (tag = findTag( qName )) != null )
		out.println( tag.end );
		else
		{
			// The end tag of a reserved element produces no output.
			if( (tag = findReserve( qName )) != null )
			{
			}
			else
			out.print( "</" + qName + ">" );
		}
	}

	public XMLTagContent findTag(String name)
	{
		return findItem(mTagList, name);
	}

	public XMLTagContent findReserve(String name)
	{
		return findItem(mReserveList, name);
	}

	/**
	 * Linear scan that returns the first entry whose name matches without regard to case. It
	 * returns null when nothing matches.
	 */
	public XMLTagContent findItem(ArrayList list, String name)
	{
		for (int i = 0; i < list.size(); ++i)
		{
			XMLTagContent t = (XMLTagContent) list.get(i);
			if (t.name.equalsIgnoreCase(name)) return t;
		}
		return null;
	}

	public XMLTagContent setTag(String name)
	{
		return setTag(name, "", "");
	}

	/**
	 * The number becomes the start text: setTag("n", 42) gives start "42" and end "".
	 */
	public XMLTagContent setTag(String name, int value)
	{
		return setTag(name, "" + value, "");
	}

	public XMLTagContent setTag(String name, long value)
	{
		return setTag(name, "" + value, "");
	}

	public XMLTagContent setTag(String name, String value)
	{
		return setTag(name, value, "");
	}

	/**
	 * An existing entry is updated in place, so a name never appears twice in the table. Calling
	 * this again overwrites both strings.
	 */
	public XMLTagContent setTag(String name, String start, String end)
	{
		XMLTagContent t = findTag(name);
		if (t == null)
		{
			t = new XMLTagContent(name);
			mTagList.add(t);
		}
		t.start = start;
		t.end = end;

		return t;
	}

	public XMLTagContent setReserve(String name, int id)
	{
		XMLTagContent t = findReserve(name);
		if (t == null)
		{
			t = new XMLTagContent(name);
			mReserveList.add(t);
		}
		t.id = id;

		return t;
	}

	public void setWriter(PrintWriter w)
	{
		out.setWriter( w );
	}

	public void setWriter(PrintStream w)
	{
		out.setStream( w );
	}

	public void message(String s)
	{
		out.println(s);
	}

	public void write( char[] buffer, int len )
	{
		out.write( buffer, len );
	}

	/**
	 * This also removes the built-in DITDOS, BR and HR replacements. Reserved entries stay in
	 * place.
	 */
	public void reset()
	{
		mTagList.clear();
		out.reset();
	}

	public void process(String xmlURI)
	{
		if (out == null)
		{
			System.out.println("XMLPrint not configured properly.");
			return;
		}
		mURI = xmlURI;
		try
		{
			// Use the default (non-validating) parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// Parse the input
			saxParser.parse(xmlURI, this);
			
		} catch (SAXParseException spe)
		{
			// Error generated by the parser 
			out.println(xmlURI + " is not well formed.");
			// Parse errors are written to the output, not thrown, so main moves on to the next
			// argument.
			out.println(spe.getMessage() + " at line " + spe.getLineNumber()
					+ ", column " + spe.getColumnNumber());
		} catch (SAXException se)
		{
			out.println(se.getMessage());
		} catch (IOException ioe)
		{
			out.println("Could not report on " + xmlURI + " because of the IOException " + ioe);
		} catch (Exception e)
		{
			out.println(e.toString());
		}
	}

	public static void main(String argv[])
	{
	
		XMLProcess process = new XMLProcess();
	
		// Execution continues without arguments; the loop below then runs zero times.
		if (argv.length == 0) 
		{
			System.out.println("Usage: java XMLPrint URL1 [URL2 ...]");
		}
		process.setWriter(System.out);
	
		// Each `<content>` element is replaced by this text plus a newline, and its end tag by an
		// empty line.
		process.setTag("content", "This is content");
		for (int i = 0; i < argv.length; i++) process.process(argv[i]);
	}
}
