package pds.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point in time, read and written in UTC in these formats:
 * "B1966", binary time, seconds since 1966-01-01T00:00:00;
 * "T", PDS time, yyyy-MM-ddTHH:mm:ss.SSS, of which convert takes any leading part;
 * any other format is a java.text.SimpleDateFormat pattern.
 */
public class PPITime
{
	static final TimeZone	UTC = TimeZone.getTimeZone("UTC");
	// 1966-01-01T00:00:00 in milliseconds since 1970-01-01T00:00:00
	static final long		EPOCH_1966 = -126230400000L;
	/**
	 * Groups are year, month, day, hour, minute and seconds with an optional fraction; each part
	 * needs all the parts before it.
	 */
	static final Pattern	PDS_TIME = Pattern.compile(
		"(\\d+)(?:-(\\d+)(?:-(\\d+)(?:T(\\d+)(?::(\\d+)(?::(\\d+(?:\\.\\d*)?))?)?)?)?)?");
	
	// Milliseconds since 1970-01-01T00:00:00
	long	mTime = 0;
	
	/**
	 * Sets the time from value, read in format.
	 */
	public void convert(String format, String value)
	{
		if(format.equals("B1966"))
		{
			// Seconds may carry a fraction; movePointRight(3) makes milliseconds and longValue
			// drops anything finer, so "1024" gives 1024000 ms after 1966.
			mTime = EPOCH_1966 + new BigDecimal(value.trim()).movePointRight(3).longValue();
		}
		else if(format.equals("T"))
		{
			Matcher matcher = PDS_TIME.matcher(value.trim());
			if(!matcher.matches()) throw new IllegalArgumentException("Not a PDS time: " + value);
			
			Calendar calendar = new GregorianCalendar(UTC);
			// Clearing zeroes the fields that set() leaves alone, such as milliseconds, which
			// would otherwise come from the current time.
			calendar.clear();
			// Calendar months are zero-based. A missing month or day defaults to 1, and a missing
			// hour or minute to 0.
			calendar.set(field(matcher, 1, 0), field(matcher, 2, 1) - 1, field(matcher, 3, 1),
				field(matcher, 4, 0), field(matcher, 5, 0), 0);
			mTime = calendar.getTimeInMillis();
			// Seconds are added here rather than in set() to keep their fraction: "3.23" adds 3230
			// ms.
			if(matcher.group(6) != null) mTime += new BigDecimal(matcher.group(6)).movePointRight(3).longValue();
		}
		else
		{
			try
			{
				mTime = dateFormat(format).parse(value).getTime();
			}
			catch(java.text.ParseException e)
			{
				throw new IllegalArgumentException(e.getMessage());
			}
		}
	}
	
	/**
	 * Returns the time written in format.
	 */
	public String format(String format)
	{
		if(format.equals("B1966"))
			return(BigDecimal.valueOf(mTime - EPOCH_1966, 3).stripTrailingZeros().toPlainString());
		if(format.equals("T"))
			format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		
		// Any other format string goes to SimpleDateFormat as a pattern.
		return(dateFormat(format).format(new Date(mTime)));
	}
	
	static int field(Matcher matcher, int group, int value)
	{
		// Returns value when the optional group did not match.
		if(matcher.group(group) == null) return(value);
		return(Integer.parseInt(matcher.group(group)));
	}
	
	static SimpleDateFormat dateFormat(String format)
	{
		// Locale.US keeps month names the same whatever the default locale is.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, java.util.Locale.US);
		dateFormat.setTimeZone(UTC);
		return(dateFormat);
	}
}
