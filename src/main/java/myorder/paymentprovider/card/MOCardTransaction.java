/*
 * Charges a wallet from a charge-card code: only the ChargeCard fill-wallet step is set, and it
 * sends Code; the start and place-order paths are null, and no start or fill-wallet return
 * parameters are listed.
 */
package myorder.paymentprovider.card;

import java.util.ArrayList;
import java.util.List;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;

public class MOCardTransaction extends MOTransaction {
	private static final long serialVersionUID = -5593113616799180124L;
	/**
	 * Value sent as Code to ChargeCard.
	 */
	private String code;
	
	public MOCardTransaction() {
		setStartTransactionPath(null);
		setFillWalletPath("ChargeCard");
		setPlaceOrderPath(null);

		setStartTransactionParams(null);
		setStartTransactionReturnParams(null);

		List<String> fillWalletParams = new ArrayList<String>();
		fillWalletParams.add("Code");
		setFillWalletParams(fillWalletParams);
		setFillWalletReturnParams(null);
	}
	
	@Override
	public PaymentProvider getInfo(){
		return new PaymentProvider(true, false, "Card", 5, false, "Here you can charge your MiniTix wallet. Enter the code from a MyOrder charge card below.", "Card");
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

}
