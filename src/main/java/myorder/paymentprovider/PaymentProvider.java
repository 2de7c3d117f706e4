package myorder.paymentprovider;

import java.io.Serializable;

/**
 * Describes a payment provider as a transaction reports it in getInfo. Providers are equal when
 * their names are equal.
 */
public class PaymentProvider implements Serializable {

	private static final long serialVersionUID = -6510368437361522915L;

	private boolean enabled;
	private boolean orderPaymentEnabled;
	private String name;
	private int id;
	private boolean open;
	private String description;
	private String title;

	/**
	 * @param open true when the provider can be used without a logged in user, through the Open/ paths
	 */
	public PaymentProvider(boolean enabled, boolean orderPaymentEnabled, String name, int id, boolean open, String description) {
		this(enabled, orderPaymentEnabled, name, id, open, description, null);
	}

	public PaymentProvider(boolean enabled, boolean orderPaymentEnabled, String name, int id, boolean open, String description, String title) {
		this.enabled = enabled;
		this.orderPaymentEnabled = orderPaymentEnabled;
		this.name = name;
		this.id = id;
		this.open = open;
		this.description = description;
		this.title = title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isOrderPaymentEnabled() {
		return orderPaymentEnabled;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public boolean isOpen() {
		return open;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return the name sent as PaymentMethod when an order is placed
	 */
	public String getPaymentMethodName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PaymentProvider && String.valueOf(name).equals(((PaymentProvider) o).name);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
