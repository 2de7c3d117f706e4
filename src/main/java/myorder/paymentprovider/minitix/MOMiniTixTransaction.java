/*
 * Describes the MiniTix wallet as a payment provider through getInfo; unlike the other transaction
 * types it sets no request paths or parameter lists of its own.
 */
package myorder.paymentprovider.minitix;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOMiniTixTransaction extends MOTransaction{

	private static final long serialVersionUID = 2171994652582609921L;

	@Override
	public PaymentProvider getInfo() {
		return new PaymentProvider(true, true, "MiniTix", 1, false, "Pay your order directly from your app with your MiniTix wallet from Rabobank. Safe and fast payment!", "MiniTix");
	}
	

}
