package myorder.order;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A product of an order, as sent in Items and read from the order history.
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 5139467203516785873L;

	private String name;
	private double price;
	private int quantity;

	public OrderItem(JSONObject jsonObject) {
		name = jsonObject.optString("Name");
		price = jsonObject.optDouble("Price", 0);
		quantity = jsonObject.optInt("Quantity");
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * The item as a JSON object, the form in which a request carries it.
	 */
	@Override
	public String toString() {
		return new JSONObject().put("Name", name).put("Price", price).put("Quantity", quantity).toString();
	}
}
