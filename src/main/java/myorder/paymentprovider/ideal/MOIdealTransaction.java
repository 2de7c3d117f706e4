/*
 * Models an iDEAL payment with two routes. Without an order, ChargeIdeal starts it by sending
 * IssuerId, Price, IsOrder and ReturnUrl and receives IssuerUrl and TransactionId; ConfirmIdeal
 * then completes it with TransactionId. With an order, start clears the start path, and
 * PlaceOrderV3 carries IssuerId, ReturnUrl, Description and ExpirationMinutes under IdealInfo and
 * returns the same two values. The paymentParams field links processPaymentParams and setStatus:
 * for an order, Finished is held at Confirmed until payment parameters have been stored.
 * loadIssuers fills the issuer choice list, and getIdealStatus queries the transaction by its id.
 */
package myorder.paymentprovider.ideal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myorder.MyOrder;
import myorder.exception.MyOrderAPIException;
import myorder.http.utils.MOApiConnection;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class MOIdealTransaction extends MOTransaction {
	private static final long serialVersionUID = -5987902600569861654L;

	// from query
	private String issuerId;
	/**
	 * Has no setter here; the constructor takes it from the MyOrder singleton.
	 */
	private String returnUrl;
	private String issuerUrl;
	private String transactionId;
	
	/**
	 * Null until loadIssuers succeeds.
	 */
	private List<MOIdealTransactionIssuer> issuers;	
	/**
	 * Sent as ExpirationMinutes when an order is placed; the constructor sets it to 15.
	 */
	private Number expirationMinutes;

	// from response
	private Map<String, Object> paymentParams;
	
	public MOIdealTransaction() {
		setStartTransactionPath("ChargeIdeal");

		List<String> startTransactionParams = new ArrayList<String>();
		startTransactionParams.add("IssuerId");
		startTransactionParams.add("Price");
		startTransactionParams.add("IsOrder");
		startTransactionParams.add("ReturnUrl");
		setStartTransactionParams(startTransactionParams);
		
		List<String> startTransactionReturnParams = new ArrayList<String>();
		startTransactionReturnParams.add("IssuerUrl");
		startTransactionReturnParams.add("TransactionId");		
		setStartTransactionReturnParams(startTransactionReturnParams);

		setFillWalletPath("ConfirmIdeal");
		
		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("TransactionId");
		setFillWalletParams(fillWalletParams);

		setFillWalletReturnParams(null);

		setPlaceOrderPath("PlaceOrderV3");

		setPlaceOrderTransactionKey("IdealInfo");

		List<String> placeOrderTransactionParams = new ArrayList<String>();
		placeOrderTransactionParams.add("IssuerId");
		placeOrderTransactionParams.add("ReturnUrl");
		placeOrderTransactionParams.add("Description");
		placeOrderTransactionParams.add("ExpirationMinutes");
		setPlaceOrderTransactionParams(placeOrderTransactionParams);

		List<String> placeOrderReturnParams = new ArrayList<String>();
		placeOrderReturnParams.add("IssuerUrl");
		placeOrderReturnParams.add("TransactionId");
		setPlaceOrderReturnParams(placeOrderReturnParams);		
		
		// Read once, when the object is built, so later changes to the singleton's return URL do
		// not reach this transaction.
		returnUrl = MyOrder.getInstance().getIdealReturnUrl();
		expirationMinutes = 15; // default
	}

	@Override
	public PaymentProvider getInfo(){
		return new PaymentProvider(true, true, "iDeal", 2, true, "With iDEAL you directly debit from your bank account. Also, iDEAL can be used to put money safely in your MiniTix wallet of Rabobank", "iDEAL");
	}
	
	/**
	 * Example: with an order and no stored params, Finished becomes Confirmed. After
	 * processPaymentParams stores a map whose authResult is Success, Finished is kept. Other
	 * statuses pass through unchanged.
	 */
	@Override
	protected void setStatus(MOTransactionStatus status){
		// Without payment params a finished order is only confirmed
		if(getOrder() != null){ // Only for placed orders
			if(status == MOTransactionStatus.Finished){ // Only override certain statuses
				if(paymentParams == null){ // No payment params received yet
					status = MOTransactionStatus.Confirmed;
				}
			}
		}
		super.setStatus(status);
	}

	
	@Override
	protected void start() throws Exception { // If there is an order, place it instead of using the start path
		if(getOrder() != null){
	    	setStartTransactionPath(null);
		}
	    // With null, only the field is reset, because every other step needs a non-null map. After
	    // a restart, Finished is therefore held at Confirmed again until new params arrive.
	    processPaymentParams(null); // Clear any previous payment params
		super.start();
	}
	
	/**
	 * Stores the map first, so setStatus sees it. The outcome is read only when there is an order
	 * and a map, and a missing authResult changes nothing. All comparisons ignore case.
	 */
	public void processPaymentParams(Map<String, Object> paymentData) throws Exception{
		paymentParams = paymentData;
		// process the payment parameters
		if(getOrder() != null && paymentParams != null){
			String result = (String)paymentParams.get("authResult");
			if(result != null){
				// Because paymentParams is already non-null, the overridden setStatus keeps this
				// as Finished rather than Confirmed.
				if(result.equalsIgnoreCase("AUTHORISATION") || result.equalsIgnoreCase("Success")){
					setStatus(MOTransactionStatus.Finished);	// Final status and payment valid
				} else {
					// Every other result sets Error, or Canceled for CANCELATION, before throwing,
					// so callers can read the status. Example: EXPIRATION gives Error and "Your
					// transaction expired", and an unlisted value such as REFUSED gives Error and
					// "Your data is not accepted".
					MOTransactionStatus status = MOTransactionStatus.Error;
					String message = "Your data is not accepted"; 
					if(result.equalsIgnoreCase("CANCELATION")){
						status = MOTransactionStatus.Canceled;
						message = "Your transaction was cancelled";
					} else if(result.equalsIgnoreCase("FAILURE")){
						message = "Your transaction failed";
					} else if(result.equalsIgnoreCase("EXPIRATION")){
						message = "Your transaction expired";
					}
					setStatus(status);					
					throw new MyOrderAPIException(result, message);
				}
			}
		}
	}

	/**
	 * Builds a new list and assigns it only after every entry has parsed, so a failure partway
	 * leaves the previous issuers in place.
	 */
	public void loadIssuers() throws Exception {
		List<MOIdealTransactionIssuer> issuers = new ArrayList<MOIdealTransactionIssuer>();
		Map<String, Object> response = MOApiConnection.load("GetIdealIssuers", null);

		// Each element must be a JSONObject with IssuerId, IssuerName and ImageUrl; org.json's
		// getString throws when a key is missing.
		JSONArray jsonIssuers = (JSONArray)response.get("IdealIssuers");
		for (int i=0; i< jsonIssuers.length(); i++) {
			JSONObject issuer = (JSONObject)jsonIssuers.get(i);
			issuers.add(new MOIdealTransactionIssuer(issuer.getString("IssuerId"), issuer.getString("IssuerName"), issuer.getString("ImageUrl")));
		}
		this.issuers = issuers;
	}
	
	/**
	 * Sends the current transactionId to open/GetIdealStatus and returns the raw response without
	 * updating the status on success. Any exception first sets the status to Error and is then
	 * rethrown.
	 */
	public Map<String, Object> getIdealStatus() throws Exception {
    	try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("TransactionId", transactionId);
			return MyOrder.getInstance().load("open/GetIdealStatus", params);
    	} catch (Exception e) {
    		setStatus(MOTransactionStatus.Error);
    		throw e;
		}
	}	
	
	/**
	 * Read-only issuer entry holding an id, a display name and an image URL.
	 */
	public class MOIdealTransactionIssuer implements Serializable {
		private static final long serialVersionUID = 7104931482263105529L;
		private String id;
		private String name;
		private String imageUrl;

		public MOIdealTransactionIssuer(String id, String name, String imageUrl) {
			this.id = id;
			this.name = name;
			this.imageUrl = imageUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public String getImageUrl(){
			return imageUrl;
		}
		
		@Override
		public String toString() {
			// Appending "" turns a null name into the text "null" instead of returning null.
			return this.name + "";
		}
	}

	public List<MOIdealTransactionIssuer> getIssuers() {
		return issuers;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getIssuerId() {
		return this.issuerId;
	}

	public void setIssuerId(String issuerId){
		this.issuerId = issuerId;
	}

	public String getIssuerUrl() {
		return issuerUrl;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Number getExpirationMinutes() {
		return expirationMinutes;
	}

	public void setExpirationMinutes(Number expirationMinutes) {
		this.expirationMinutes = expirationMinutes;
	}

	/**
	 * Null before any params are processed and again after each start.
	 */
	public Map<String, Object> getPaymentParams() {
		return paymentParams;
	}

}
