/*
 * Sends each piece of text to an optional PrintStream and an optional PrintWriter, so one call
 * reaches both targets; a target left null is skipped, and reset() detaches both.
 */
package pds.xml;

import java.io.PrintStream;
import java.io.PrintWriter;

public class MultiWriter
{
	PrintStream mStream  = null;
	PrintWriter mWriter = null;
	
	public void reset()
	{
		mStream = null;
		mWriter = null;
	}
	public void setStream( PrintStream stream )
	{
		mStream = stream;
	}
	public void setWriter( PrintWriter writer )
	{
		mWriter = writer;
	}
	public void print( char c )
	{
		if( mStream != null ) mStream.print( c );
		if( mWriter != null ) mWriter.print( c );
	}
	public void print( String s )
	{
		if( mStream != null ) mStream.print( s );
		if( mWriter != null ) mWriter.print( s );
	}
	public void println( String s )
	{
		if( mStream != null ) mStream.println( s );
		if( mWriter != null ) mWriter.println(s);
	}
	/**
	 * Only the first len chars of s are sent; the stream gets them one at a time, the writer as
	 * one block.
	 */
	public void write( char[] s, int len )
	{
		if( mStream != null )
		{
			for( int i=0; i < len; ++i)
				mStream.print( s[i] );
		}
		if( mWriter != null ) mWriter.write( s, 0, len );
	}
}
