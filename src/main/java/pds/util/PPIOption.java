package pds.util;

/**
 * Finds options given as name=value arguments, as on a command line.
 */
public class PPIOption
{
	/**
	 * Returns the text after the first "=" of the first argument whose name
	 * matches, ignoring case, or value when no argument names it.
	 * "name=" gives the empty string: defined but without a value.
	 */
	public static String find(String[] args, String name, String value)
	{
		for(int argAt = 0; argAt < args.length; argAt++)
		{
			int equalAt = args[argAt].indexOf('=');
			// An argument without "=" never matches, even when it equals the name.
			if(equalAt < 0) continue;
			// Only the text before the first "=" is the name, so "Phrase=a=b" gives "a=b".
			if(args[argAt].substring(0, equalAt).compareToIgnoreCase(name) == 0)
				return(args[argAt].substring(equalAt + 1));
		}
		
		return(value);
	}
}
