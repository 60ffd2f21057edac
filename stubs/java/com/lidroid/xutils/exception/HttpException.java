// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed request, with the
// HTTP status as exception code (0 when no answer came) and the answer's body as message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
