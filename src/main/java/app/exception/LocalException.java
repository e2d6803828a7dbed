/*
 * Service error fixed at code 101, with its message prefixed by "Error: ".
 */
package app.exception;

public class LocalException extends ServiceException
{
	public LocalException(String message)
	{
		super(new ErrorInfo(101, "Error: " + message));
		init();
	}
}
