/*
 * Covers the provider created under the "OTA" key, whose flows take two requests. First,
 * fillWallet or placeOrder sends the start request and must leave a request id. Then a
 * confirmation code is set, and confirm sends the fill-wallet or place-order request and ends in
 * Finished. A third test checks that checkAllowance chooses its endpoint by login state: the
 * logged-in path after setUp's login, and the open path after logout.
 */
package test.myorder.transactions;

import myorder.order.MOOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.ota.MOOtaTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class OtaTransactionTest extends TransactionTest
{
  MOOtaTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOOtaTransaction)myOrder.newTransactionForProvider("OTA");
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
      // The start step must leave a request id behind before confirm is attempted.
      Assert.assertNotNull( transaction.getRequestId() );

      // The confirmation code is set only between the start step and confirm, in the order this
      // flow runs.
      transaction.setConfirmationCode("MiniTix");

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
      Assert.assertNotNull( transaction.getRequestId() );

      transaction.setConfirmationCode("MiniTix");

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
  public final void testCanCheckAllowance() 
  {
    // Both endpoints are stubbed up front. The open one reuses the OtaAllowed.json body, so both
    // calls get the same answer and only the path differs.
    stubApiRequest("OtaAllowed");
    stubApiRequest("Open/OtaAllowedOpen", "OtaAllowed.json");

    try
    {
      transaction.checkAllowance();
      assertApiRequestExecuted("OtaAllowed");

      //------------- When Logged-out -------------
      myOrder.logout();
      // After logout the same call must switch to the open endpoint. assertApiRequestExecuted
      // looks at the latest request, so the earlier OtaAllowed call cannot satisfy this check.
      transaction.checkAllowance();
      assertApiRequestExecuted("Open/OtaAllowedOpen");
    } 
    catch (Exception e) 
    {
      Assert.fail(e.getMessage());
    }
  }

}
