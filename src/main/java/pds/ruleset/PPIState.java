/*
 * Holds one pass/fail flag, set from the constructor argument.
 */
package pds.ruleset;

public class PPIState
{
	public boolean mGood = false;
	
	public PPIState(boolean result)
	{
		mGood = result;
	}
}
