/*
 * Tests the provider created under the "PayPal" key through a start-then-confirm flow. fillWallet
 * or placeOrder sends the start request and leaves the transaction InProgress. A confirmation key
 * is then set, and confirm sends the fill-wallet or place-order request and finishes it. A third
 * test drops all stubs but one and checks that a response lacking an expected field makes
 * fillWallet throw MyOrderAPIException and leaves the status at Error.
 */
package test.myorder.transactions;

import myorder.exception.MyOrderAPIException;
import myorder.order.MOOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.paypal.MOPayPalTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class PayPalTransactionTest extends TransactionTest
{
  MOPayPalTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOPayPalTransaction)myOrder.newTransactionForProvider("PayPal");
    Assert.assertNotNull(transaction);
    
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
      assertApiRequestExecuted( transaction.getStartTransactionPath() );
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.InProgress );

      // The confirmation key is set between the start step and confirm, which is the order this
      // flow runs in.
      transaction.setConfirmationKey("Crap-CK-12345");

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
      MOOrder order = new MOOrder();
      order.setExternalOrderId("XX-12345");
      order.setPrice(20.00);

      transaction.placeOrder(order);
      assertApiRequestExecuted( transaction.getStartTransactionPath() );
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.InProgress );

      transaction.setConfirmationKey("Crap-CK-12345");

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
  public final void testMissingReturnFieldThrows() throws Exception
  {
    // An answer without PreapprovalKey
    mockHttpClient.clearStubs();
    // After clearStubs, the setUp stubs for the transaction's own paths are gone. The
    // ChargeCard.json body under ChargePayPal is the only stubbed response left.
    stubApiRequest("ChargePayPal", "ChargeCard.json");
    try
    {
      transaction.fillWallet();
      // Assert.fail throws an AssertionError, which the MyOrderAPIException catch does not handle.
      // Reaching this line therefore fails the test.
      Assert.fail("Should have failed");
    }
    catch (MyOrderAPIException e)
    {
      // Throwing is not enough: the failed response must also move the transaction to Error.
      Assert.assertEquals( MOTransaction.MOTransactionStatus.Error, transaction.getStatus() );
    }
  }
}
