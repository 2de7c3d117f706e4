/*
 * Example of a calling app: it registers a phone number with the payments API stand-in (stubs/),
 * tops up the wallet with a charge card, pays an order of two items from the MiniTix wallet and
 * prints the purchase history. The README tells how to start the stand-in and run this.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import myorder.MOCredentialStorage;
import myorder.MyOrder;
import myorder.exception.MyOrderAPIException;
import myorder.http.utils.MOApiConnection;
import myorder.model.OrderHistory;
import myorder.order.MOOrder;
import myorder.order.OrderItem;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.card.MOCardTransaction;

import org.json.JSONObject;

public class Example {

	public static void main(String[] args) throws Exception {
		MyOrder myOrder = new MyOrder();
		// The credentials that the library stores go into a HashMap held by this process, so
		// nothing stored there survives the run.
		myOrder.setCredentialStorage(new MemoryStorage());
		myOrder.setApiKey("demo-key");
		myOrder.setApiSecret("demo-secret");
		myOrder.setPhoneNumber("0612345678");
		myOrder.setEnvironment(MyOrder.MyOrderEnvironment.MyOrderEnvironmentSandbox);
		MOApiConnection.setBaseURL("http://127.0.0.1:8080/");
		try {
			myOrder.register();
			System.out.print("Activation code (see the stand-in's console): ");
			// The activation code is read as one line from standard input, and "my-password" is
			// passed along with it in the same call.
			myOrder.verifyRegistration(new BufferedReader(new InputStreamReader(System.in)).readLine(), "my-password");

			// The cast expects the "Card" provider to give an MOCardTransaction; any other type
			// throws ClassCastException, which the catch below does not handle.
			MOCardTransaction card = (MOCardTransaction) myOrder.newTransactionForProvider("Card");
			card.setCode("CARD-1");
			card.fillWallet();
			card.confirm();
			// The balance is printed only after updateBalance, so the top-up is asked for before
			// getBalance is read.
			myOrder.updateBalance();
			System.out.println("Balance: EUR " + myOrder.getBalance());

			MOOrder order = new MOOrder();
			order.setExternalOrderId("EXAMPLE-1");
			order.setOrderItems(Arrays.asList(item("Coffee", 2.50, 2), item("Cake", 3.00, 1)));
			// The price is set by hand and is not computed from the items; it matches them: 2 ×
			// 2.50 + 1 × 3.00 = 8.00.
			order.setPrice(8.00);
			MOTransaction wallet = myOrder.newTransactionForProvider("MiniTix");
			wallet.placeOrder(order);
			wallet.confirm();

			System.out.println("Purchase history:");
			for (OrderHistory history : myOrder.loadPurchaseHistory()) {
				System.out.println(history.getOrderId() + " at " + history.getMerchantName() + ": " + history.getDescription()
						+ ", EUR " + history.getPrice() + ", " + history.getOrderStatus().getDescription() + ", " + history.getCreationDate());
			}
		} catch (MyOrderAPIException e) {
			// Any MyOrderAPIException from the steps above ends the run with exit status 1. The
			// error code prints as null when the exception was built with the message-only
			// constructor.
			System.err.println(e.getErrorCode() + ": " + e.getMessage());
			System.exit(1);
		}
	}

	private static OrderItem item(String name, double price, int quantity) {
		// OrderItem has only this JSON constructor, so each item goes through a JSONObject whose
		// keys are the ones it reads: Name, Price and Quantity.
		return new OrderItem(new JSONObject().put("Name", name).put("Price", price).put("Quantity", quantity));
	}

	/** Keeps the credentials in memory only. */
	private static class MemoryStorage implements MOCredentialStorage {
		private final Map<String, String> store = new HashMap<String, String>();

		public void put(String key, String value) {
			store.put(key, value);
		}

		public String get(String key) {
			return store.get(key);
		}

		public boolean remove(String key) {
			// HashMap.remove gives the previous value, so this reports true only for a key that
			// held a non-null value.
			return store.remove(key) != null;
		}

		public boolean removeAll() {
			store.clear();
			// Clearing cannot fail here, so it always reports success.
			return true;
		}
	}
}
