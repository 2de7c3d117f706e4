/*
 * Sets up the PayPal flow. The start step posts nothing to ChargePayPal and reads back
 * PreapprovalKey, which has no setter. The fill-wallet step posts ConfirmationKey and Price to
 * ConfirmPayPal. The place-order step sends ConfirmationKey under the PayPalInfo key. The
 * confirmation key has to be given through setConfirmationKey before either of those later steps,
 * because both send it.
 */
package myorder.paymentprovider.paypal;

import java.util.ArrayList;
import java.util.List;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOPayPalTransaction extends MOTransaction {
	private static final long serialVersionUID = 7291242377240187923L;
	private String preapprovalKey;
	private String confirmationKey;
	
	public MOPayPalTransaction() {
		setStartTransactionPath("ChargePayPal");
		setFillWalletPath("ConfirmPayPal");
		
		// The start step takes no parameters.
		setStartTransactionParams(null);
		
		List<String> startTransactionReturnParams = new ArrayList<String>();
		startTransactionReturnParams.add("PreapprovalKey");
		setStartTransactionReturnParams(startTransactionReturnParams);
		
		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("ConfirmationKey");
		fillWalletParams.add("Price");
		setFillWalletParams(fillWalletParams);
		
		// Nothing is read back from the ConfirmPayPal answer.
		setFillWalletReturnParams(null);
		
		setPlaceOrderTransactionKey("PayPalInfo");
		
		List<String> placeOrderTransactionParams = new ArrayList<String>();
		placeOrderTransactionParams.add("ConfirmationKey");
		setPlaceOrderTransactionParams(placeOrderTransactionParams);
	}
	
	@Override
	public PaymentProvider getInfo() {
		return new PaymentProvider(true, true, "PayPal", 3, true, "Use your PayPal account to pay for orders. You only have to login once. Also, PayPal can be used to put money safely in your MiniTix wallet of Rabobank", "PayPal");
	}
	
	/**
	 * Has no setter: the start step fills it from the PreapprovalKey of its response.
	 */
	public String getPreapprovalKey() {
		return preapprovalKey;
	}
	
	public String getConfirmationKey() {
		return confirmationKey;
	}
	
	public void setConfirmationKey(String confirmationKey) {
		this.confirmationKey = confirmationKey;
	}
}
