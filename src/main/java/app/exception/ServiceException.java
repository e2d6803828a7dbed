/*
 * Checked exception that carries an ErrorInfo and uses the ErrorInfo message text as its own
 * exception message.
 */
package app.exception;

public class ServiceException extends Exception
{
	private ErrorInfo error;
	
	public ErrorInfo getError()
	{
		return error;
	}

	public ServiceException(ErrorInfo error)
	{
		super(error.message);
		this.error = error;
	}

	public void init() {}
}
