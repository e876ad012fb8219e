package pds.label;

//***************************************************************************
//** Class: PDSException
//***************************************************************************
/**
 * PDSException is the exception class used throughout the PDS
 * classes. It extends Exception thereby adding no special
 * functionality.
*/
public class PDSException extends Exception {
	//***************************************************************************
	//** Constructor: PDSException
	//***************************************************************************
	/**
	 * Constructor for exception classes with no error message.
	*/
	public PDSException() {
		// Leaves the detail message null, so getMessage returns null.
		super();
	}
	
	//***************************************************************************
	//** Constructor: PDSException
	//***************************************************************************
	/**
	 * Constructor for exception classes with a error message.
	 * @param text error message to associate with the exception.
	*/
	public PDSException(String text) {
		// The text becomes the detail message returned by getMessage. As a checked exception,
		// callers must catch or declare it.
		super(text);
	}
}
