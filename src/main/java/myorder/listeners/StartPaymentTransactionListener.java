package myorder.listeners;

/**
 * Interface for payment process.
 */
public interface StartPaymentTransactionListener {
	/**
	 * Starts payment transaction and passes the result to caller.
	 * @param id
	 */
	public void startTransaction(String id);
}
