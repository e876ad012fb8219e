/*
 * A command-line demo that picks an example by its first argument and prints usage when none is
 * given. Parse reuses one pds.util.PPITime object, calling convert with a format code and text
 * before each format call, and prints the input beside the formatted result.
 */
package pds.example;

class ExampleTime {
	public static void main(String[] args)
	{
		boolean found = false;
		
		if (args.length < 1) {
			System.out.println("Usage: Example name {...}");
			System.out.println("Available examples are:");
			System.out.println("\tParse: Test parsing of all time formats.");
			return;
		}
		// compareToIgnoreCase returns 0 only on a case-insensitive match, so "parse" or "PARSE"
		// also select this example.
		if (args[0].compareToIgnoreCase("Parse") == 0) {
			found = true;
			Parse(args);
		}
		// found stays false for any other first argument, so the name is reported as unknown.
		if (!found) {
			System.out.println("Unknown example: " + args[0]);
			return;
		}
	}
	
	public static void Parse(String args[])
	{
		pds.util.PPITime time;
		time = new pds.util.PPITime();
		System.out.println("== Parse and print time value ============");
		String s = "1024";
		// convert must run before each format call, because every printed line formats whatever
		// the preceding convert left in the shared time object.
		time.convert("B1966", s);
		System.out.println("Binary: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		System.out.println("Binary: " + s + " => Binary: " + time.format("B1966"));
		s = "1999";
		time.convert("T", s);
		System.out.println("PDS: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		// The "T" samples grow from year alone to date, hour, minutes, and seconds with a
		// fraction.
		s = "1999-10-1";
		time.convert("T", s);
		System.out.println("PDS: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		s = "1999-10-1T12";
		time.convert("T", s);
		System.out.println("PDS: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		s = "1999-10-1T12:15";
		time.convert("T", s);
		System.out.println("PDS: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		s = "1999-10-1T12:15:3.23";
		time.convert("T", s);
		System.out.println("PDS: " + s + " => Euro: " + time.format("dd MMM yyyy HH:mm:ss.SSS"));
		// The last value is also formatted back as "T", like the "B1966" line above.
		System.out.println("PDS: " + s + " => Euro: " + time.format("T"));
	}
}
