/*
 * Models an auto-recharge payment by filling the base transaction's endpoint paths and
 * parameter-name lists. The constructor sets up the start step, Open/GetInitMandate, which sends
 * FullBankaccount and IsOta and expects ResultCode, RequestId, ConfirmationCode and MandateText
 * back. The fill-wallet step is not fixed there; getFillWalletPath picks it from the autoCharge
 * flag each time it is read, so the flag has to be set first. Each parameter name listed here
 * matches a getter or setter of this class.
 */
package myorder.paymentprovider.auto;

import java.util.ArrayList;
import java.util.List;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOAutoRechargeTransaction extends MOTransaction{
		/* From first query (Open/GetInitMandate) */
	private String confirmationCode;
	private String requestId;
	
	/**
	 * Holds the ResultCode value named in the start step's return list.
	 */
	private int resultCode;
	private String emailAddress;
	private String fullBankaccount;
	private long amount;
	private boolean active;
	private boolean monthly;
	
	private String mobileNrtoquery;
	private boolean isOta;
	/**
	 * Stays null until something sets it, such as a value returned as MandateText from the start
	 * step.
	 */
	private String mandateText = null;
	/**
	 * Picks the fill-wallet endpoint; the default false selects Minitix/SaveMinitixAccount.
	 */
	private boolean autoCharge;

	public MOAutoRechargeTransaction() {
		setStartTransactionPath("Open/GetInitMandate");
		
		List<String> startTransactionParams = new ArrayList<String>();
		startTransactionParams.add("FullBankaccount");
		startTransactionParams.add("IsOta");
		setStartTransactionParams(startTransactionParams);
		
		List<String> startTransactionReturnParams = new ArrayList<String>();
		startTransactionReturnParams.add("ResultCode");
		startTransactionReturnParams.add("RequestId");
		startTransactionReturnParams.add("ConfirmationCode");
		startTransactionReturnParams.add("MandateText");
		setStartTransactionReturnParams(startTransactionReturnParams);
	}
	
	/**
	 * Rebuilds the path and both parameter lists on every call and overwrites the base class state
	 * before returning the base value. For example, calling it after setAutoCharge(true) yields
	 * ConfirmMinitix with RequestId and ConfirmationCode.
	 */
	@Override
	public String getFillWalletPath(){
		// Without autoCharge it saves the account settings, active or not; with autoCharge it goes
		// to ConfirmMinitix, which needs RequestId and ConfirmationCode from the start step.
		if(! isAutoCharge()){
			setFillWalletPath("Minitix/SaveMinitixAccount");

			List<String> fillWalletParams = new ArrayList<String>();
			fillWalletParams.add("EmailAddress");
			fillWalletParams.add("FullBankaccount");
			fillWalletParams.add("Amount");
			fillWalletParams.add("Active");
			fillWalletParams.add("Monthly");
			setFillWalletParams(fillWalletParams);						
		} else {
			setFillWalletPath("ConfirmMinitix");
			
			List<String> fillWalletParams = new ArrayList<String>();
			fillWalletParams.add("RequestId");
			fillWalletParams.add("ConfirmationCode");
			setFillWalletParams(fillWalletParams);			
		}

		// Both branches expect the same single return value, RequestId.
		List<String> fillWalletReturnParams = new ArrayList<String>();
		fillWalletReturnParams.add("RequestId");
		setFillWalletReturnParams(fillWalletReturnParams);			
		return super.getFillWalletPath();
	}
	
	@Override
	public PaymentProvider getInfo(){
		return new PaymentProvider(true, true, "AUTO", 7, true, "Auto Reload", "Auto Reload");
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
	
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isMonthly() {
		return monthly;
	}

	public void setMonthly(boolean monthly) {
		this.monthly = monthly;
	}
	
	public String getFullBankaccount() {
		return fullBankaccount;
	}

	public void setFullBankaccount(String fullBankaccount) {
		this.fullBankaccount = fullBankaccount;
	}
	
	public String getMobileNrtoquery() {
		return mobileNrtoquery;
	}

	public void setMobileNrtoquery(String mobileNrtoquery) {
		this.mobileNrtoquery = mobileNrtoquery;
	}
	
	/**
	 * Named getIsOta rather than isIsOta, which matches the IsOta parameter name used by the start
	 * step.
	 */
	public boolean getIsOta() {
		return isOta;
	}

	public void setIsOta(boolean isOta) {
		this.isOta = isOta;
	}
	
	public String getMandateText() {
		return mandateText;
	}

	public void setMandateText(String mandateText) {
		this.mandateText = mandateText;
	}	

	public boolean isAutoCharge() {
		return autoCharge;
	}

	public void setAutoCharge(boolean autoCharge) {
		this.autoCharge = autoCharge;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}	

}
