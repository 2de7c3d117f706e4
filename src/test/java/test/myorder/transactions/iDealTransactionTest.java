/*
 * Exercises the transaction created under the "iDeal" key, set up with an issuer id. Filling the
 * wallet sends a start request that must yield an issuer URL, and confirm then finishes it.
 * Placing an order sends nothing until confirm, which yields the issuer URL and leaves the
 * transaction Confirmed. processPaymentParams then finishes it on authResult AUTHORISATION, while
 * CANCELATION and FAILURE throw MyOrderAPIException carrying that code and set Canceled or Error.
 * Further tests load issuers while keeping the transaction serializable, and query the status
 * endpoint twice, expecting the failing second answer to set Error.
 */
package test.myorder.transactions;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import myorder.exception.MyOrderAPIException;
import myorder.order.MOOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.ideal.MOIdealTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class iDealTransactionTest extends TransactionTest
{
  MOIdealTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOIdealTransaction)myOrder.newTransactionForProvider("iDeal");
    Assert.assertNotNull(transaction);
    
    transaction.setIssuerId("XXX");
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
      // In the fill-wallet flow the issuer URL is already present after the start request. In the
      // order flow it appears only after confirm.
      Assert.assertNotNull( transaction.getIssuerUrl() );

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
      // An order sends no start request: the last request is still the login.
      assertApiRequestExecuted( "Login" );
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.InProgress );

      transaction.confirm();
      assertApiRequestExecuted( transaction.getPlaceOrderPath() );
      Assert.assertNotNull( transaction.getIssuerUrl() );
      // Unlike the other flows, confirm stops at Confirmed here. The payment result stays open
      // until processPaymentParams is called.
      Assert.assertTrue( transaction.getStatus() == MOTransaction.MOTransactionStatus.Confirmed );

      // authResult AUTHORISATION moves Confirmed to Finished. testRefusedPaymentParams covers the
      // refusing values.
      transaction.processPaymentParams( Collections.<String, Object>singletonMap("authResult", "AUTHORISATION") );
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
  public final void testCanLoadIssuers() 
  {
    try
    {
      // Verify that no issuers are loaded yet
      Assert.assertNull(transaction.getIssuers());

      // Actually do and verify the API-call
      stubApiRequest("GetIdealIssuers");
      transaction.loadIssuers();
      assertApiRequestExecuted("GetIdealIssuers");
      Assert.assertNotNull(transaction.getIssuers());
      // With its issuers the transaction can still be serialized
      new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(transaction);
    } 
    catch (Exception e) 
    {
      Assert.fail(e.getMessage());
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testRefusedPaymentParams() throws Exception
  {
    // Each row pairs an authResult with the status it must produce. The status name goes through
    // valueOf, so it must match an enum constant exactly.
    String[][] results = { { "CANCELATION", "Canceled" }, { "FAILURE", "Error" } };
    for (String[] result : results)
    {
      // The same transaction is restarted on each pass. The second pass therefore also requires
      // placeOrder and confirm to work after the first pass left the transaction Canceled. An
      // empty MOOrder is enough here.
      transaction.placeOrder(new MOOrder());
      transaction.confirm();
      try
      {
        transaction.processPaymentParams( Collections.<String, Object>singletonMap("authResult", result[0]) );
        Assert.fail("Should have failed");
      }
      catch (MyOrderAPIException e)
      {
        // The error code is the raw authResult: CANCELATION on the first pass, FAILURE on the
        // second.
        Assert.assertEquals( result[0], e.getErrorCode() );
      }
      Assert.assertEquals( MOTransaction.MOTransactionStatus.valueOf(result[1]), transaction.getStatus() );
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testIdealStatus() throws Exception
  {
    // The second query fails and marks the transaction as Error
    stubApiRequest("open/GetIdealStatus", "GetIdealStatus.json");
    // Both stubs share one path. The test relies on the first registered answer serving the first
    // query and the second answer serving the next one.
    stubApiRequest("open/GetIdealStatus", "Register_error.json");
    // fillWallet runs first so the transaction holds the id that the status query sends, which is
    // checked as T-300 below.
    transaction.fillWallet();
    Assert.assertEquals( "Open", transaction.getIdealStatus().get("Status") );
    Assert.assertEquals( "T-300", lastRequestBody().getString("TransactionId") );
    try
    {
      transaction.getIdealStatus();
      Assert.fail("Should have failed");
    }
    catch (MyOrderAPIException e)
    {
      Assert.assertEquals( MOTransaction.MOTransactionStatus.Error, transaction.getStatus() );
    }
  }
}
