package myorder.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MOMiniTixAccount implements Serializable {

	private static final long serialVersionUID = -1570377418935556515L;

	private String code;
	private String description;
	private String bankAccountNumber;
	private String emailAddress;
	private String iBan;
	private String bic;

	private String autoCharge;
	private String autoChargeAllowed;
	private String autoChargeAmount;
	private String autoChargeAuthorizationSend;
	private String autoChargeBlocked;
	private String autoChargeContractActive;
	private String autoChargePending;
	private String autoChargePeriod;
	private String autoWithdraw;
	private String confirmSMSPaymentAmount;

	public MOMiniTixAccount(JSONObject json) {
		parseJson(json);
	}

	private void parseJson(JSONObject jsonObject) {
		try {
			code = jsonObject.optString("Code");
			description = jsonObject.optString("Description");
			bankAccountNumber = jsonObject.optString("BankAccountNumber");
			emailAddress = jsonObject.optString("EmailAddress");
			iBan = jsonObject.optString("IBAN");
			bic = jsonObject.optString("BIC");
			autoCharge = jsonObject.optString("autoCharge");
			autoChargeAllowed = jsonObject.optString("autoChargeAllowed");
			autoChargeAmount = jsonObject.optString("autoChargeAmount");
			autoChargeAuthorizationSend = jsonObject.optString("autoChargeAuthorizationSend");
			autoChargeBlocked = jsonObject.optString("autoChargeBlocked");
			autoChargeContractActive = jsonObject.optString("autoChargeContractActive");
			autoChargePending = jsonObject.optString("autoChargePending");
			autoChargePeriod = jsonObject.optString("autoChargePeriod");
			autoWithdraw = jsonObject.optString("autoWithdraw");
			confirmSMSPaymentAmount = jsonObject.optString("confirmSMSPaymentAmount");

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the bankAccountNumber
	 */
	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	/**
	 * @param bankAccountNumber the bankAccountNumber to set
	 */
	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the iBan
	 */
	public String getiBan() {
		return iBan;
	}

	/**
	 * @param iBan the iBan to set
	 */
	public void setiBan(String iBan) {
		this.iBan = iBan;
	}

	/**
	 * @return the bic
	 */
	public String getBic() {
		return bic;
	}

	/**
	 * @param bic the bic to set
	 */
	public void setBic(String bic) {
		this.bic = bic;
	}

	/**
	 * @return the autoCharge
	 */
	public String getAutoCharge() {
		return autoCharge;
	}

	/**
	 * @param autoCharge the autoCharge to set
	 */
	public void setAutoCharge(String autoCharge) {
		this.autoCharge = autoCharge;
	}

	/**
	 * @return the autoChargeAllowed
	 */
	public String getAutoChargeAllowed() {
		return autoChargeAllowed;
	}

	/**
	 * @param autoChargeAllowed the autoChargeAllowed to set
	 */
	public void setAutoChargeAllowed(String autoChargeAllowed) {
		this.autoChargeAllowed = autoChargeAllowed;
	}

	/**
	 * @return the autoChargeAmount
	 */
	public String getAutoChargeAmount() {
		return autoChargeAmount;
	}

	/**
	 * @param autoChargeAmount the autoChargeAmount to set
	 */
	public void setAutoChargeAmount(String autoChargeAmount) {
		this.autoChargeAmount = autoChargeAmount;
	}

	/**
	 * @return the autoChargeAuthorizationSend
	 */
	public String getAutoChargeAuthorizationSend() {
		return autoChargeAuthorizationSend;
	}

	/**
	 * @param autoChargeAuthorizationSend the autoChargeAuthorizationSend to set
	 */
	public void setAutoChargeAuthorizationSend(String autoChargeAuthorizationSend) {
		this.autoChargeAuthorizationSend = autoChargeAuthorizationSend;
	}

	/**
	 * @return the autoChargeBlocked
	 */
	public String getAutoChargeBlocked() {
		return autoChargeBlocked;
	}

	/**
	 * @param autoChargeBlocked the autoChargeBlocked to set
	 */
	public void setAutoChargeBlocked(String autoChargeBlocked) {
		this.autoChargeBlocked = autoChargeBlocked;
	}

	/**
	 * @return the autoChargeContractActive
	 */
	public String getAutoChargeContractActive() {
		return autoChargeContractActive;
	}

	/**
	 * @param autoChargeContractActive the autoChargeContractActive to set
	 */
	public void setAutoChargeContractActive(String autoChargeContractActive) {
		this.autoChargeContractActive = autoChargeContractActive;
	}

	/**
	 * @return the autoChargePending
	 */
	public String getAutoChargePending() {
		return autoChargePending;
	}

	/**
	 * @param autoChargePending the autoChargePending to set
	 */
	public void setAutoChargePending(String autoChargePending) {
		this.autoChargePending = autoChargePending;
	}

	/**
	 * @return the autoChargePeriod
	 */
	public String getAutoChargePeriod() {
		return autoChargePeriod;
	}

	/**
	 * @param autoChargePeriod the autoChargePeriod to set
	 */
	public void setAutoChargePeriod(String autoChargePeriod) {
		this.autoChargePeriod = autoChargePeriod;
	}

	/**
	 * @return the autoWithdraw
	 */
	public String getAutoWithdraw() {
		return autoWithdraw;
	}

	/**
	 * @param autoWithdraw the autoWithdraw to set
	 */
	public void setAutoWithdraw(String autoWithdraw) {
		this.autoWithdraw = autoWithdraw;
	}

	/**
	 * @return the confirmSMSPaymentAmount
	 */
	public String getConfirmSMSPaymentAmount() {
		return confirmSMSPaymentAmount;
	}

	/**
	 * @param confirmSMSPaymentAmount the confirmSMSPaymentAmount to set
	 */
	public void setConfirmSMSPaymentAmount(String confirmSMSPaymentAmount) {
		this.confirmSMSPaymentAmount = confirmSMSPaymentAmount;
	}
}
