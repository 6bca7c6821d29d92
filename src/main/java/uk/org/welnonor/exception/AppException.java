package uk.org.welnonor.exception;

//----------------------------------------------------------------------


// CLASS: APPLICATION EXCEPTION


/**
 * An exception whose message comes from an error identifier.  The message that is shown to the user
 * is made of an optional prefix (for example, the pathname of a file), the identifier's message, in
 * which each placeholder <code>%1</code>, <code>%2</code>, ... is replaced by the corresponding
 * value, and the message of the cause, if there is one.
 */

@SuppressWarnings("serial")
public class AppException
	extends Exception
{

////////////////////////////////////////////////////////////////////////
//  Constants
////////////////////////////////////////////////////////////////////////

	private static final	String	PLACEHOLDER_PREFIX	= "%";

////////////////////////////////////////////////////////////////////////
//  Member interfaces
////////////////////////////////////////////////////////////////////////

	/**
	 * The identifier of an error, which provides the text of the error message.
	 */

	public interface Id
	{

	////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////

		String getMessage();

	}

//----------------------------------------------------------------------


////////////////////////////////////////////////////////////////////////
//  Constructors
////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of this class with the specified identifier and the specified values
	 * of the placeholders of the identifier's message.
	 *
	 * @param id
	 *          the identifier of the error.
	 * @param values
	 *          the values that replace the placeholders <code>%1</code>, <code>%2</code>, ... of the
	 *          message.
	 */

	public AppException(Id        id,
						String... values)
	{
		this.id = id;
		// With no values the array is empty, so every placeholder in the identifier's text is left
		// as it is.
		this.values = values;
	}

//----------------------------------------------------------------------


	/**
	 * Creates a new instance of this class with the specified identifier, which wraps the specified
	 * throwable.
	 *
	 * @param id
	 *          the identifier of the error.
	 * @param throwable
	 *          the cause of the error.
	 */

	public AppException(Id        id,
						Throwable throwable)
	{
		super(throwable);
		this.id = id;
		// An empty array lets getMessage() run its replacement loop without a check when the
		// exception only wraps a cause.
		values = new String[0];
	}

//----------------------------------------------------------------------


	/**
	 * Creates a new instance of this class that has the identifier, values and cause of the
	 * specified exception.
	 *
	 * @param exception
	 *          the exception whose identifier, values and cause will be copied.
	 */

	protected AppException(AppException exception)
	{
		// This takes the other exception's cause, not the exception itself. getMessage() appends
		// the cause's message, so wrapping the exception itself would repeat its text.
		super(exception.getCause());
		id = exception.id;
		values = exception.values;
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods : overriding methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the message of this exception: the prefix, if any, followed by the identifier's message
	 * with its placeholders replaced, followed by the message of the cause, if any.
	 *
	 * @return the message of this exception.
	 */

	@Override
	public String getMessage()
	{
		StringBuilder buffer = new StringBuilder();
		String prefix = getPrefix();
		if (prefix != null)
			buffer.append(prefix);
		String message = id.getMessage();
		// Placeholders are replaced from the highest index down so that "%1" is not replaced
		// inside "%10". With ten values, replacing "%1" first would turn "%10" into the first
		// value followed by "0".
		for (int i = values.length; i > 0; i--)
			message = message.replace(PLACEHOLDER_PREFIX + i, values[i - 1]);
		buffer.append(message);
		Throwable cause = getCause();
		// A cause with a null message adds nothing; appending it would put the word "null" into
		// the message.
		if ((cause != null) && (cause.getMessage() != null))
		{
			buffer.append('\n');
			buffer.append(cause.getMessage());
		}
		return buffer.toString();
	}

////////////////////////////////////////////////////////////////////////
//  Instance methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string that will be prepended to the error message text.  This implementation
	 * returns {@code null}.
	 *
	 * @return a string that will be prepended to the error message text, or {@code null} if there
	 *         is none.
	 */

	protected String getPrefix()
	{
		// Subclasses override this to put a pathname or URL before the message.
		return null;
	}

////////////////////////////////////////////////////////////////////////
//  Instance variables
////////////////////////////////////////////////////////////////////////

	private	Id			id;
	private	String[]	values;

}

//----------------------------------------------------------------------
