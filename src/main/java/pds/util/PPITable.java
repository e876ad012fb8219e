/*
 * Reads a comma-separated file one line at a time. open builds the reader and can take the first
 * line as field names; each readRecord then replaces the current value array and bumps the record
 * count, and getValue reads from that array. open must succeed before close or readRecord, and
 * getValue needs a prior successful readRecord. The static helpers copy, delete and rename files,
 * returning null on success or an error message on failure.
 */
package pds.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a CSV file one record at a time.  Each line is split on ","
 * and the surrounding whitespace of every field is trimmed off.
 *
 */
public class PPITable 
{
	FileInputStream 	mFile = null;
	BufferedReader		mReader = null;
	String[]			mFieldName;
	String[]			mFieldValue;
	
	/**
	 * Counts the data records read since the last open; the header line is not counted.
	 */
	int					mRecordAt 	= 0;
	
	public boolean open(String fileName, boolean skipHeader)
	{
		mRecordAt = 0;
		
		try
		{
			mFile = new FileInputStream(fileName);
		}
		catch(Exception e)
		{
			return false;
		}
		
		// InputStreamReader without a charset decodes with the platform default.
		mReader = new BufferedReader(new InputStreamReader(mFile));
		
		if(skipHeader)
		{
			String line = "";
			try
			{
			  line = mReader.readLine();	
			}
			catch(Exception e)
			{
				// Closing here means a failed header read returns false with no stream left open.
				close();
				return false;
			}
			// Header names are split and trimmed by the same rules as data records; an empty file has none.
			mFieldName = (line == null) ? new String[0] : parseLine(line);
			for(int fieldAt = 0; fieldAt < mFieldName.length; fieldAt++)
			{
				System.out.println("field["+fieldAt+"]: "+mFieldName[fieldAt]);
			}
		}
		
		return true;
	}
	
	public boolean close()
	{
		try
		{
			mReader.close();
			mFile.close();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	public boolean readRecord() 
	{
		String line = "";
		
		try
		{
		  line = mReader.readLine();
		}
		catch(Exception e)
		{
			return false;
		}
		
		// At end of file, the counter and the current values keep the last record.
		if(line == null)
			return false;
		
		mRecordAt++;
		
		mFieldValue = parseLine(line);
		
		return true;
	}
	
	public int recordAt() { return(mRecordAt); }

	public String[] parseLine(String line) 
	{
		// split drops trailing empty strings, so "a,b,," gives two fields, while an empty line
		// gives one empty field.
		String[] fieldList = line.split(",");
		int fieldAt = 0;
		for(fieldAt = 0; fieldAt < fieldList.length; fieldAt++)
		{
			fieldList[fieldAt] = fieldList[fieldAt].trim();
		}
		
		return(fieldList);
	}

	public String getValue(int fieldAt) 
	{
		// An index outside the current record gives null, not an exception; asking for index 3 of
		// a three-field record returns null.
		if(fieldAt < 0 || fieldAt >= mFieldValue.length)
			return(null);
		
		return(mFieldValue[fieldAt]);
	}

	/**
	 * Copies one file to the next.  Overwrite any file in the destination
	 * 
	 * Returns a null if the file was copied, otherwise returns the error message
	 */
	public static String copy(String oldFileName, String newFileName)
	{
		String fileName   = "";
		BufferedReader      reader      = null;
	      BufferedWriter      writer      = null;
	      char[]              buffer      = new char[1024];
	      int                 length      = 0;
		
		try
		{
			fileName = (new File(".")).getCanonicalPath();
		}
		catch (IOException e) 
		{
			return("Unable to copy file to: "+fileName);
		}
		
		// Only a leading separator counts as absolute, so "out/x.csv" becomes the working
		// directory plus "/out/x.csv".
		if(newFileName.charAt(0) == File.separatorChar)
		{
			fileName = newFileName;
		}
		else
		{
			fileName += File.separator + newFileName;
		}
		
		(new File(fileName)).delete();
		
		try 
		{
			reader = new BufferedReader(new FileReader(oldFileName));
			writer = new BufferedWriter(new FileWriter(fileName));
			
			// read returns -1 at end of input, which ends the loop.
			while((length = reader.read(buffer, 0, buffer.length)) > 0)
			{
				writer.write(buffer, 0, length);
			}
			
			reader.close();
			writer.close();
		} 
		catch (IOException e) 
		{
			return("Unable to copy file to: "+fileName);
		}
				
		return(null);
	}

	public static String delete(String fileName) 
	{
		try
		{
			// delete returns false for a file that does not exist, so that case is reported as an
			// error too.
			if(!(new File(fileName)).delete()) return("Unable to delete file: "+fileName);
		}
		catch(Exception e)
		{
			return("Unable to delete file: "+fileName);
		}
		
		return(null);
	}
	
	public static String rename(String oldFileName, String newFileName) 
	{
		try
		{
			String fileName = (new File(".")).getCanonicalPath();
			
			if(newFileName.charAt(0) != File.separatorChar)
			{
				fileName += File.separator + newFileName;
			}
			else
			{
				fileName = newFileName;
			}
			
			File newFile = new File(fileName);
			// Any existing target is removed first, and the result of that delete is ignored.
			newFile.delete();
			
			File oldFile = new File(oldFileName);
			// The source name is used as given, while the target has been resolved against the
			// working directory.
			if(!oldFile.renameTo(newFile)) return("Unable to rename file: "+oldFileName);
		}
		catch(Exception e)
		{
			return("Unable to rename file: "+oldFileName);
		}
		
		return(null);
	}
}
