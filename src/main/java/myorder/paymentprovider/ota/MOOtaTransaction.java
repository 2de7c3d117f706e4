/*
 * Sets up the OTA debit flow in three steps. The start step posts RequestId and ConfirmationCode
 * to ConfirmMinitix and reads RequestId back. The fill-wallet step posts Price, IsOrder and Iban
 * to ChargeOta and reads nothing back. The place-order step posts to PlaceOrder under the OtaInfo
 * transaction key, with ConfirmationCode and RequestId. checkAllowance asks the server whether OTA
 * may be used, choosing the logged-out or logged-in path according to isOpen.
 */
package myorder.paymentprovider.ota;

import java.util.ArrayList;
import java.util.List;

import myorder.MyOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOOtaTransaction extends MOTransaction {
	private boolean isOrder;
	private String iban;
	private String requestId;
	private String confirmationCode;
	
	
	public MOOtaTransaction() {
		setStartTransactionPath("ConfirmMinitix");
		setFillWalletPath("ChargeOta");
		setPlaceOrderPath("PlaceOrder");
		
		List<String> startTransactionParams = new ArrayList<String>();
		startTransactionParams.add("RequestId");
		startTransactionParams.add("ConfirmationCode");
		setStartTransactionParams(startTransactionParams);
		
		List<String> startTransactionReturnParams = new ArrayList<String>();
		startTransactionReturnParams.add("RequestId");
		setStartTransactionReturnParams(startTransactionReturnParams);
		
		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("Price");
		fillWalletParams.add("IsOrder");
		fillWalletParams.add("Iban");
		setFillWalletParams(fillWalletParams);
		
		// No values are read back from the ChargeOta answer.
		setFillWalletReturnParams(null);
		
		setPlaceOrderTransactionKey("OtaInfo");
		
		List<String> placeOrderTransactionParams = new ArrayList<String>();
		placeOrderTransactionParams.add("ConfirmationCode");
		placeOrderTransactionParams.add("RequestId");
		setPlaceOrderTransactionParams(placeOrderTransactionParams);
	}
	
	@Override
	public PaymentProvider getInfo() {
		return new PaymentProvider(true, true, "OTA", 6, true, "With OTA you directly debit from your previously used bank account. Also, OTA can be used to put money safely in your MiniTix wallet of Rabobank", "Eenmalige machtiging");
	}

	/**
	 * The answer map is thrown away, so the caller learns the outcome only from whether load
	 * throws. When open, the path becomes Open/OtaAllowedOpen.
	 */
	public void checkAllowance() throws Exception {
		String path = "OtaAllowed";
		if (isOpen()) {
			path = "Open/" + path + "Open";
		}
		MyOrder.getInstance().load(path, null);
	}
	
	public String getConfirmationCode() {
		return confirmationCode;
	}

	public void setConfirmationCode(String confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getIban() {
		return iban;
	}

	public void setIban(String iBan) {
		this.iban = iBan;
	}
}
