package myorder.exception;

/**
 * Failure reported by the remote API (a Code ending in _ERROR) or by the library itself.
 */
public class MyOrderAPIException extends Exception {

	private static final long serialVersionUID = 6202781530498734551L;

	private String errorCode;

	public MyOrderAPIException(String message) {
		super(message);
	}

	/**
	 * @param errorCode the Code of the response, such as SESSION_ERROR
	 * @param description the Description of the response
	 */
	public MyOrderAPIException(String errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
