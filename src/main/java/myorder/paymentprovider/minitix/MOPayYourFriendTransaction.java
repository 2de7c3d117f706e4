/*
 * Sets up a person-to-person payment. The start step posts ToMobileNumber, Amount and Description
 * to PayYourFriends and reads RequestId back. The fill-wallet step posts RequestId and
 * ConfirmationCode to ConfirmMinitix and again reads RequestId. Each parameter name in these lists
 * has a field of the same name here, so the RequestId from the start step is on hand when the
 * confirmation is sent. payYourFriend skips those lists and posts a caller-built map through the
 * shared MyOrder instance.
 */
package myorder.paymentprovider.minitix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import myorder.MyOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOPayYourFriendTransaction extends MOTransaction {
	private String confirmationCode;
	private String requestId;
	private String description;
	private String toMobileNumber;
	private Long amount;
	
	public MOPayYourFriendTransaction() {
		setStartTransactionPath("PayYourFriends");
		setFillWalletPath("ConfirmMinitix");
		
		List<String> startTransactionParams = new ArrayList<String>();
		startTransactionParams.add("ToMobileNumber");
		startTransactionParams.add("Amount");
		startTransactionParams.add("Description");
		setStartTransactionParams(startTransactionParams);
		
		List<String> startTransactionReturnParams = new ArrayList<String>();
		startTransactionReturnParams.add("RequestId");
		setStartTransactionReturnParams(startTransactionReturnParams);
		
		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("RequestId");
		fillWalletParams.add("ConfirmationCode");
		setFillWalletParams(fillWalletParams);
		
		List<String> fillWalletReturnParams = new ArrayList<String>();
		fillWalletReturnParams.add("RequestId");
		setFillWalletReturnParams(fillWalletReturnParams);
	}	

	@Override
	public PaymentProvider getInfo() {
		return new PaymentProvider(true, true, "PayYourFriend", 6, true, "", "Pay Your Friend");
	}

	/**
	 * Posts the given map unchanged to the same path as the start step and returns the parsed
	 * answer; failures come back from load as exceptions.
	 */
	public Map<String, Object> payYourFriend(Map<String, Object> params) throws Exception {
		String path = "PayYourFriends";
		return MyOrder.getInstance().load(path, params);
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
	
	public String getToMobileNumber() {
		return toMobileNumber;
	}

	public void setToMobileNumber(String toMobileNumber) {
		this.toMobileNumber = toMobileNumber;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Long getAmount() {
		return amount;
	}
	
	/**
	 * Stores whole cents, rounded to the nearest one: 12.345 becomes Math.round(1234.5) = 1235,
	 * and 0.1 gives 10.000000000000002, which rounds to 10.
	 */
	public void setAmount(double amount) {
		this.amount = Math.round(amount*100);
	}
}
