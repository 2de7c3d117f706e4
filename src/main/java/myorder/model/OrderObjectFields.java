package myorder.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A name and value attached to an order of the order history.
 */
public class OrderObjectFields implements Serializable {

	private static final long serialVersionUID = -4403186826446211452L;

	private String name;
	private String value;

	public OrderObjectFields(JSONObject jsonObject) {
		name = jsonObject.optString("Name");
		value = jsonObject.optString("Value");
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
