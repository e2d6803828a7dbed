/*
 * Pairs a numeric error code with the message text that goes with it.
 */
package app.exception;

public class ErrorInfo
{
	public int code;
	public String message;
	
	public ErrorInfo(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
}
