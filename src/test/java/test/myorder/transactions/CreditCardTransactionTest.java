/*
 * Runs a credit-card transaction through two flows, filling the wallet and placing an order. In
 * each, the status must be InProgress after the first call and Finished after confirm, with the
 * matching request sent. Setup fills in the card number, expiry, CVC and the save-alias flag
 * before stubbing the provider's paths, so every test starts with a complete, logged-in
 * transaction. A third test reads a masked saved alias from a stubbed response.
 */
package test.myorder.transactions;

import myorder.order.MOOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.creditcard.MOCreditCardTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class CreditCardTransactionTest extends TransactionTest
{
  MOCreditCardTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOCreditCardTransaction)myOrder.newTransactionForProvider("CreditCard");
    Assert.assertNotNull(transaction);

    transaction.setCreditcardNumber("5399999999999999");
    transaction.setCreditcardDate("12/13");
    transaction.setCreditcardCvc("123");
    transaction.setSaveAlias(true);
    
    stubTransaction(transaction);
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testTransactionFillWallet() 
  {
    try
    {
      transaction.fillWallet();
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.InProgress );

      transaction.confirm();
      assertApiRequestExecuted( transaction.getFillWalletPath() );
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.Finished );
    }
    catch (Exception e) 
    {
      Assert.fail(e.getMessage());
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testTransactionPlaceOrder() 
  {
    try
    {
      // placeOrder receives an order with an external id and a price of 20.00. The same values
      // appear in the place-order tests of the other providers.
      MOOrder order = new MOOrder();
      order.setExternalOrderId("XX-12345");
      order.setPrice(20.00);

      transaction.placeOrder(order);
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.InProgress );

      transaction.confirm();
      assertApiRequestExecuted( transaction.getPlaceOrderPath() );
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.Finished );
    }
    catch (Exception e) 
    {
      Assert.fail(e.getMessage());
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testLoadSavedAlias() throws Exception
  {
    // Only the alias lookup is stubbed here. The expected masked value must match what
    // loadSavedAliasOnSuccess produces from the stubbed GetCreditcardAlias response.
    stubApiRequest("GetCreditcardAlias");
    Assert.assertEquals( "**** 9999", transaction.loadSavedAliasOnSuccess() );
  }
}
