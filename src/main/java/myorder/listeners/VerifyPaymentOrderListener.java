package myorder.listeners;

/**
 * Interface Verifies order
 *
 */
public interface VerifyPaymentOrderListener {
	/**
	 * verifies order and passes result to StartPaymentTransactionListener
	 * @param listener
	 */
	public void verifyOrder(StartPaymentTransactionListener listener);
}
