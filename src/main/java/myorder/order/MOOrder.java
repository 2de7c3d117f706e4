package myorder.order;

import java.io.Serializable;
import java.util.List;

/**
 * An order to be paid through MOTransaction.placeOrder.
 */
public class MOOrder implements Serializable {

	private static final long serialVersionUID = -2739502281869514350L;

	private String externalOrderId;
	private double price;
	private List<OrderItem> orderItems;
	private String orderId;

	public String getExternalOrderId() {
		return externalOrderId;
	}

	public void setExternalOrderId(String externalOrderId) {
		this.externalOrderId = externalOrderId;
	}

	/**
	 * @return the price in euros
	 */
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	/**
	 * @return the id of an order already known to the server, or null for a new order
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
