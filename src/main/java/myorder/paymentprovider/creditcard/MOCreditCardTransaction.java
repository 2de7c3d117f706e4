/*
 * Models a credit-card payment with no start step. The fill-wallet step, ChargeCreditcard, sends
 * the card number, date, CVC, SaveAlias and Price. Placing an order uses PlaceOrder, with the four
 * card fields, without Price, grouped under the CreditcardInfo key. The saved card alias is
 * fetched by a separate call, loadSavedAliasOnSuccess.
 */
package myorder.paymentprovider.creditcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import myorder.MyOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOCreditCardTransaction extends MOTransaction {
	private static final long serialVersionUID = -4563220324501707007L;
	private String creditcardNumber;
	private String creditcardDate;
	private String creditcardCvc;
	/**
	 * Kept as text; setSaveAlias fills it with "true" or "false", and it stays null until that is
	 * called.
	 */
	private String saveAlias;
	
	public MOCreditCardTransaction() {
		setStartTransactionPath(null);
		setFillWalletPath("ChargeCreditcard");
		setPlaceOrderPath("PlaceOrder");

		setStartTransactionParams(null);
		setStartTransactionReturnParams(null);

		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("CreditcardNumber");
		fillWalletParams.add("CreditcardDate");
		fillWalletParams.add("CreditcardCvc");
		fillWalletParams.add("SaveAlias");
		fillWalletParams.add("Price");
		setFillWalletParams(fillWalletParams);
		setFillWalletReturnParams(null);

		setPlaceOrderTransactionKey("CreditcardInfo");

		List<String> placeOrderTransactionParams = new ArrayList<String>();
		placeOrderTransactionParams.add("CreditcardNumber");
		placeOrderTransactionParams.add("CreditcardDate");
		placeOrderTransactionParams.add("CreditcardCvc");
		placeOrderTransactionParams.add("SaveAlias");
		setPlaceOrderTransactionParams(placeOrderTransactionParams);
	}
	
	@Override
	public PaymentProvider getInfo(){
		return new PaymentProvider(true, true, "CreditCard", 4, false, "Pay using your Visa or Mastercard. You can also use your credit card to put money safely in your MiniTix wallet of Rabobank", "CreditCard");
	}
	
	public String getCreditcardNumber() {
		return creditcardNumber;
	}
	
	public void setCreditcardNumber(String creditcardNumber) {
		this.creditcardNumber = creditcardNumber;
	}
	
	public String getCreditcardDate() {
		return creditcardDate;
	}
	
	public void setCreditcardDate(String creditcardDate) {
		this.creditcardDate = creditcardDate;
	}
	
	public String getCreditcardCvc() {
		return creditcardCvc;
	}
	
	public void setCreditcardCvc(String creditcardCvc) {
		this.creditcardCvc = creditcardCvc;
	}
	
	/**
	 * A null value counts as false, and any text other than "false", in any case, counts as true.
	 * For example "TRUE" gives true and "False" gives false.
	 */
	public boolean isSaveAlias() {
		if(saveAlias != null && ! saveAlias.equalsIgnoreCase("false")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The argument must not be null, because toString is called on it.
	 */
	public void setSaveAlias(Boolean saveAlias) {
		this.saveAlias = saveAlias.toString();
	}

	/**
	 * Loads GetCreditcardAlias with no parameters and returns the CreditcardAlias entry as text.
	 * Exceptions from load propagate, and the response must contain that entry, since toString is
	 * called on it.
	 */
	public String loadSavedAliasOnSuccess() throws Exception {
		String path = "GetCreditcardAlias";

		Map<String, Object> response = MyOrder.getInstance().load(path, null);		
		return response.get("CreditcardAlias").toString();
	}
}
