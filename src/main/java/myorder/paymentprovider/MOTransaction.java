/*
 * Base class for payment transactions: it drives one payment through a start step and a confirm
 * step against server paths, moving data between its own fields and request and response maps by
 * reflection. Subclasses set path names and parameter-name lists through the setters. Each name is
 * also a field name once its first letter is lower-cased: prefillParams reads those fields into a
 * request map, and fillParams writes response values back into them. fillWallet or placeOrder
 * calls start, which sets status to InProgress; confirm then sends the fill-wallet or place-order
 * request and sets status to Finished.
 */
package myorder.paymentprovider;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myorder.MyOrder;
import myorder.exception.MyOrderAPIException;
import myorder.order.MOOrder;
import myorder.order.OrderItem;

public abstract class MOTransaction implements Serializable {

	private static final long serialVersionUID = 3955037989902544865L;
	
	/**
	 * Status moves from NotStarted to InProgress in start, then to Confirmed and Finished in
	 * confirm. cancel sets Canceled and a failed start request sets Error.
	 */
	public enum MOTransactionStatus {
		NotStarted,
		InProgress,
		Confirmed,
		Canceled,
		Finished,
		Error
	}
	
	
	public static String InfoKeyProvider = "InfoKeyProvider";	

	private MOTransactionStatus status = MOTransactionStatus.NotStarted;
	
	private String startTransactionPath;
	private String fillWalletPath;
	private String placeOrderPath;
	
	/**
	 * Each list holds keys for a request or response map, and each key also names a field. A null
	 * list means no parameters: prefillParams returns null and fillParams does nothing.
	 */
	private List<String> startTransactionParams;
	private List<String> startTransactionReturnParams;
	
	private List<String> fillWalletParams;	
	private List<String> fillWalletReturnParams;

	private List<String> placeOrderParams;
	private List<String> placeOrderReturnParams;
	private String description;
	
	/**
	 * When set, confirmPlaceOrder nests a map built from placeOrderTransactionParams under this
	 * key inside the place-order request.
	 */
	private String placeOrderTransactionKey;
	private List<String> placeOrderTransactionParams;
	
	/**
	 * Stored as a whole number of cents, so what is sent as "Price" is a Long, not a double.
	 */
	private Long price;
	private MOOrder order;
	@SuppressWarnings("unused")
	private boolean isOrder;

	private String externalOrderId;
	private String paymentMethod;
	private List<OrderItem> items;
	private String orderId;
	
	
	/**
	 * The default place-order parameters match fields declared below, so they are filled from
	 * whatever placeOrder copied in. The return list is empty, so no response value is required.
	 */
	@SuppressWarnings("static-access")
	public MOTransaction() {
		setPlaceOrderPath("PlaceOrderV3");	
		List<String> placeOrderParams = new ArrayList<String>();
		placeOrderParams.add("ExternalOrderId");
		placeOrderParams.add("Price");
		placeOrderParams.add("PaymentMethod");
		placeOrderParams.add("Items");
		placeOrderParams.add("OrderId");
		setPlaceOrderParams(placeOrderParams);
		
		// getInfo() runs here, during construction, and supplies the payment method name that is
		// sent as "PaymentMethod".
		paymentMethod = getInfo().getPaymentMethodName();
		List<String> placeOrderReturnParams = new ArrayList<String>();
		setPlaceOrderReturnParams(placeOrderReturnParams);
	}
	
	public PaymentProvider getInfo() {
		return new PaymentProvider(false, false, "Generic", 0, false, "Generic transaction");
	}

	public void fillWallet() throws Exception {
		// A null order is what makes confirm choose the fill-wallet branch. If the path check
		// below throws, status is left unchanged.
		order = null;
		isOrder = false;
		if (getFillWalletPath() == null) {
			throw new Exception("can not find the url for fill wallet");
		}
		start();
	}	
	
	public void placeOrder(MOOrder order) throws Exception {
		isOrder = true;
		// The order is copied before the path check because getPlaceOrderPath picks V2 or V3 from
		// orderId.
		populatePlaceOrderParams(order);
		if (getPlaceOrderPath() == null) {
			throw new Exception("can not find the url for place order");
		}
		start();
	}
	
	private void populatePlaceOrderParams(MOOrder order)
	{
		this.order = order;
		externalOrderId = order.getExternalOrderId();
		items = order.getOrderItems();
		// Math.round rather than a cast: 19.99 * 100 is 1998.9999999999998 as a double, which
		// rounds to 1999 but would truncate to 1998.
		price = Math.round(order.getPrice() * 100);
		orderId = order.getOrderId();
	}
	
	public void confirm() throws Exception {
		if (status != MOTransactionStatus.InProgress) {
			throw new Exception("No transaction in progress");
		}
		// Confirmed is set before the request, so if load throws, the status stays Confirmed and
		// never reaches Finished.
		setStatus(MOTransactionStatus.Confirmed);
		if (order == null) {
			confirmFillWallet();
		} else {
			confirmPlaceOrder();	
		}
	}

	/**
	 * Confirm the auto recharge process 
	 */
	public void confirmAutoRechargeStep(boolean isTwoStepProcess) throws Exception {
		if (status != MOTransactionStatus.InProgress) {
			throw new Exception("No transaction in progress");
		}
		
		// confirm Minitix
		List<String> confirmMinitixParams = new ArrayList<String>();
		confirmMinitixParams.add("RequestId");
		confirmMinitixParams.add("ConfirmationCode");		
		// Fields are looked up from the runtime class upward. A parameter with no matching field
		// or with a null value is left out of the map.
		Map<String, Object> params = prefillParams(confirmMinitixParams);
		
		List<String> confirmMinitixReturnParams = new ArrayList<String>();
		confirmMinitixReturnParams.add("RequestId");
		Map<String, Object> response = MyOrder.getInstance().load("ConfirmMinitix", params);
		// Throws MyOrderAPIException if the response has no non-null RequestId.
		fillParams(confirmMinitixReturnParams, response);
		
		//SaveMinitixAccount
		if (isTwoStepProcess) {
			// Runs only after the confirmation request above has returned without throwing.
			this.saveMinitix();
		}
		
	}


	public void saveMinitix() throws Exception {
		if (status != MOTransactionStatus.InProgress) {
			throw new Exception("No transaction in progress");
		}	

		// Save Minitix
		List<String> saveMinitixParams = new ArrayList<String>();
		saveMinitixParams.add("EmailAddress"); 
		saveMinitixParams.add("FullBankaccount");
		saveMinitixParams.add("Amount"); 
		saveMinitixParams.add("Active");
		saveMinitixParams.add("Monthly");

		Map<String, Object> params = prefillParams(saveMinitixParams);
		
		List<String> saveMinitixReturnParams = new ArrayList<String>();
		saveMinitixReturnParams.add("RequestId");
		Map<String, Object> response = MyOrder.getInstance().load("Minitix/SaveMinitixAccount", params);
		fillParams(saveMinitixReturnParams, response);
		
	}

	public void cancel() {
		// No status check and no server call; the stored status is simply overwritten.
		setStatus(MOTransactionStatus.Canceled);
	}
	
	protected void start() throws Exception {
		// A login is needed only outside open mode. With saved credentials a login is attempted;
		// without them the call fails at once.
		if (!isOpen() && !MyOrder.getInstance().isLoggedIn()) {
			if (!MyOrder.getInstance().hasSavedCredentials()) {
				throw new MyOrderAPIException("SESSION_ERROR", "User does not exist or session has expired.");
			}
			MyOrder.getInstance().login();		
		}
		
		// The request is built before the return fields are cleared, so a field that is both sent
		// and returned still goes out with its current value.
		Map<String, Object> params = prefillParams(startTransactionParams);
		setStatus(MOTransactionStatus.NotStarted);
		// With a null map and allowNull set to true, every return field is set to null, which
		// clears results left from an earlier run.
		fillParams(startTransactionReturnParams, null, true);
		fillParams(fillWalletReturnParams, null, true);
		fillParams(placeOrderReturnParams, null, true);
		setStatus(MOTransactionStatus.InProgress);
		// With no start path there is no request, and the transaction stays InProgress, ready for
		// confirm.
		if (getStartTransactionPath() == null) {
			return;
		}
		try {
			Map<String, Object> response = MyOrder.getInstance().load(getStartTransactionPath(), params);		
			fillParams(startTransactionReturnParams, response);
		} catch (Exception e) {
			// Status is set to Error before the exception is rethrown, so callers can see the
			// failure in getStatus().
			setStatus(MOTransactionStatus.Error);
			throw e;
		}
	}
	
	
	
	private void confirmFillWallet() throws Exception {
		Map<String, Object> params = prefillParams(fillWalletParams);
		Map<String, Object> response = MyOrder.getInstance().load(getFillWalletPath(), params);
		fillParams(fillWalletReturnParams, response);
		setStatus(MOTransactionStatus.Finished);
	}
	
	private void confirmPlaceOrder() throws Exception {
		Map<String, Object> params = prefillParams(placeOrderParams);
		if (placeOrderTransactionKey != null) {
			Map<String, Object> transactionParams = prefillParams(placeOrderTransactionParams);
			// This can be null only when placeOrderTransactionParams is null.
			if (transactionParams == null) {
				throw new Exception("Can not find the required params");
			}
			params.put(placeOrderTransactionKey, transactionParams);
		}
		Map<String, Object> response = MyOrder.getInstance().load(getPlaceOrderPath(), params);
		fillParams(placeOrderReturnParams, response);
		setStatus(MOTransactionStatus.Finished);	
	}
	
	// Builds request parameters from the fields named like each parameter (first letter lower-cased)
	private Map<String, Object> prefillParams(List<String> params) {
		if (params == null) {
			return null;
		}
		Map<String, Object> filledParams = new HashMap<String, Object>();
		for (String param : params) {
			// For example, "ExternalOrderId" becomes field externalOrderId.
			String fieldName = param.substring(0, 1).toLowerCase() + param.substring(1);
			Object value = runtimeGet(fieldName);
			if (value != null) {
				filledParams.put(param, value);
			}
		}
		return filledParams;
	}
	
	private void fillParams(List<String> params, Map<String, Object> values) throws Exception {
		fillParams(params, values, false);
	}
	
	// Copies response values into the fields named like each parameter (first letter lower-cased)
	private void fillParams(List<String> params, Map<String, Object> values, Boolean allowNull) throws Exception {
		if (params == null) {
			return;
		}
		if (values == null) {
			values = new HashMap<String, Object>();
		}
		for (String param : params) {
			String fieldName = param.substring(0, 1).toLowerCase() + param.substring(1);
			Object value = values.get(param);
			if (value == null && !allowNull) {
				throw new MyOrderAPIException("Incorrect parameters");
			}
			runtimeSet(fieldName, value);
		}
	}
	
	public MOTransactionStatus getStatus() {
		return status;
	}
	public void setStartTransactionPath(String startTransactionPath) {
		this.startTransactionPath = startTransactionPath;
	}
	public void setFillWalletPath(String fillWalletPath) {
		this.fillWalletPath = fillWalletPath;
	}
	public void setPlaceOrderPath(String placeOrderPath) {
		this.placeOrderPath = placeOrderPath;
	}
	public void setStartTransactionParams(List<String> startTransactionParams) {
		this.startTransactionParams = startTransactionParams;
	}
	public void setStartTransactionReturnParams(
			List<String> startTransactionReturnParams) {
		this.startTransactionReturnParams = startTransactionReturnParams;
	}
	public void setFillWalletParams(List<String> fillWalletParams) {
		this.fillWalletParams = fillWalletParams;
	}
	public void setFillWalletReturnParams(List<String> fillWalletReturnParams) {
		this.fillWalletReturnParams = fillWalletReturnParams;
	}
	
	public void setPlaceOrderParams(List<String> placeOrderParams) {
		this.placeOrderParams = placeOrderParams;
	}

	public void setPlaceOrderReturnParams(List<String> placeOrderReturnParams) {
		this.placeOrderReturnParams = placeOrderReturnParams;
	}

	public void setPlaceOrderTransactionKey(String placeOrderTransactionKey) {
		this.placeOrderTransactionKey = placeOrderTransactionKey;
	}
	
	public void setPlaceOrderTransactionParams(List<String> placeOrderTransactionParams) {
		this.placeOrderTransactionParams = placeOrderTransactionParams;
	}
	
	public boolean isOpen() {
		// Open mode applies only when the provider reports open and no user is logged in.
		boolean isOpen = getInfo().isOpen();
		if (isOpen && !MyOrder.getInstance().isLoggedIn()) {
			return true;
		}
		return false;
	}

	public String getStartTransactionPath() {
		if (startTransactionPath == null) {
			return null;
		}
		// In open mode the path is wrapped: a path "X" becomes "Open/XOpen".
		return isOpen()?"Open/" + startTransactionPath + "Open":startTransactionPath;
	}

	public String getFillWalletPath() {
		if (fillWalletPath == null) {
			return null;
		}
		return isOpen()?"Open/" + fillWalletPath + "Open":fillWalletPath;
	}

	public String getPlaceOrderPath() {
		if (placeOrderPath == null) {
			return null;
		}
		// The stored path is overwritten on every call: a null or blank orderId selects
		// PlaceOrderV2, otherwise PlaceOrderV3. So a value set through setPlaceOrderPath survives
		// only when it is null.
		if(getOrderId() == null || getOrderId().trim().equalsIgnoreCase("")){
			setPlaceOrderPath("PlaceOrderV2");
		}else{
			setPlaceOrderPath("PlaceOrderV3");
		}
		
		return isOpen()?"Open/" + placeOrderPath + "Open":placeOrderPath;
	}

	// Sets a field by name, searching up the class hierarchy
	private boolean runtimeSet(String fieldName, Object fieldValue) {     
		// The search starts at the runtime class, so a subclass field with the same name is set in
		// place of one declared here. Returns false if no class declares the field or the set
		// fails, for example on a type mismatch; fillParams ignores this result.
		Class<?> clazz = this.getClass();
	    while (clazz != null) {
	    	try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
		    	field.set(this, fieldValue);
		    	return true;
	    	} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				return false;
			} 
	        
	    }
	    return false;
	}	

	// Reads a field by name, searching up the class hierarchy
	@SuppressWarnings("unchecked")
	private <E> E runtimeGet(String fieldName) {     
		// Returns null both when the field is missing and when reading it fails. Callers cannot
		// tell either case from a field that holds null.
		Class<?> clazz = this.getClass();
	    while (clazz != null) {
	    	try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
		    	return (E)field.get(this);	    	
	    	} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				return null;
			} 
	        
	    }
	    return null;
	}

	public double getPrice() {
		// Throws NullPointerException if no price was set, because the null Long is unboxed.
		return price / 100.0;
	}

	public void setPrice(double price) {
		this.price = Math.round(price * 100);
	}

	public String getExternalOrderId() {
		return externalOrderId;
	}

	public void setExternalOrderId(String externalOrderId) {
		this.externalOrderId = externalOrderId;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}
	
	public Map<String, Object> getMoMinitixAccount(Map<String, Object> params) throws Exception {
		// Sends the caller's map unchanged, with no status check and no open-mode wrapping of the
		// path.
		String path = "Minitix/GetMinitixAccount";
		return MyOrder.getInstance().load(path, params);
	}

	public Map<String, Object> getInitMandate(Map<String, Object> params) throws Exception {
		// This path is fixed and used as given, whatever isOpen() returns.
		String path = "Open/GetInitMandate";
		return MyOrder.getInstance().load(path, params);
	}

	public MOOrder getOrder() {
		return order;
	}

	protected void setStatus(MOTransactionStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
}
