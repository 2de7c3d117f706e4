package myorder.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import myorder.order.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single order from the order history
 *
 */
public class OrderHistory implements Serializable {
	private static final long serialVersionUID = 1367697902904776143L;

	private String orderId;
	private List<OrderItem> orderHistoryProducts;
	private List<OrderObjectFields> orderObjectFields;

	private Date creationDate;
	private String merchantName;
	private OrderStatus orderStatus;
	private String description;
	private double price;

	public OrderHistory(JSONObject jsonObject) {
		parseJson(jsonObject);
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * 
	 * @return List<OrderItem> the orderItem
	 */
	public List<OrderItem> getOrderHistoryProducts() {
		return orderHistoryProducts;
	}

	/**
	 * @param orderItem the orderItem to set
	 */
	public void setOrderHistoryProducts(List<OrderItem> orderItem) {
		this.orderHistoryProducts = orderItem;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @return the merchantName
	 */
	public String getMerchantName() {
		return merchantName;
	}

	/**
	 * @param merchantName the merchantName to set
	 */
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	/**
	 * @return the orderStatus
	 */
	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	/**
	 * @param orderStatus the orderStatus to set
	 */
	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	private void parseJson(JSONObject jsonObject) {
		try {
			orderId = jsonObject.optString("OrderId");
			merchantName = jsonObject.optString("MerchantName");

			orderStatus = new OrderStatus(jsonObject.optJSONObject("OrderStatus", new JSONObject()));

			JSONArray array = jsonObject.optJSONArray("OrderHistoryProducts");

			if (array != null && array.length() > 0) {
				int length = array.length();
				orderHistoryProducts = new ArrayList<OrderItem>();

				for (int i = 0; i < length; i++) {
					OrderItem item = new OrderItem(array.getJSONObject(i));
					orderHistoryProducts.add(item);
					if (description == null) {
						description = item.getName();
					}
					else {
						description += "," + item.getName();
					}
					price += item.getPrice() * item.getQuantity();
				}
			}
			JSONArray jsonArray = jsonObject.optJSONArray("OrderObjectFields");
			if (jsonArray != null && jsonArray.length() > 0) {
				orderObjectFields = new ArrayList<OrderObjectFields>();
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderObjectFields objectField = new OrderObjectFields(jsonArray.getJSONObject(i));
					orderObjectFields.add(objectField);
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			long millis = sdf.parse( jsonObject.getString("CreationDate") ).getTime();
			
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("CET"));
			cal.setTimeInMillis(millis);
			
			creationDate = cal.getTime();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holder for the status of an order
	 *
	 */
	public class OrderStatus implements Serializable {
		private static final long serialVersionUID = 4309647585591641847L;
		private String code;
		private String description;
		private String id;
		private String statusType;
		
		public String getStatusType() {
			return statusType;
		}
		public void setStatusType(String statusType) {
			this.statusType = statusType;
		}
		public OrderStatus(JSONObject jsonObject) {
			parseJson(jsonObject);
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
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		
		
		private void parseJson(JSONObject jsonObject) {
			id = jsonObject.optString("Id");
			code = jsonObject.optString("Code");
			description = jsonObject.optString("Description");
			statusType = jsonObject.optString("StatusType");
		}
	}
	
	static public JSONArray getJSONArray(JSONObject json, String name) throws JSONException
	{
		if ( json.has(name) )
		{
			return json.getJSONArray(name);
		}
		return null;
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
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * @return the orderObjectFields
	 */
	public List<OrderObjectFields> getOrderObjectFields() {
		return orderObjectFields;
	}
	/**
	 * @param orderObjectFields the orderObjectFields to set
	 */
	public void setOrderObjectFields(List<OrderObjectFields> orderObjectFields) {
		this.orderObjectFields = orderObjectFields;
	}

}
