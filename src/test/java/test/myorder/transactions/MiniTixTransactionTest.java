/*
 * Tests order placement for the provider created under the "MiniTix" key. placeOrder leaves the
 * transaction InProgress, and confirm sends the place-order request and finishes it. A second test
 * shows that an order carrying an order id, and no external id, is sent to the PlaceOrderV3 path
 * with that id in the request body. Setup only stubs the provider's own paths and sets no
 * provider-specific fields.
 */
package test.myorder.transactions;

import myorder.order.MOOrder;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.minitix.MOMiniTixTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class MiniTixTransactionTest extends TransactionTest
{
  MOMiniTixTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOMiniTixTransaction)myOrder.newTransactionForProvider("MiniTix");
    Assert.assertNotNull(transaction);
    
    stubTransaction(transaction);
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
  public final void testPlaceOrderWithOrderIdUsesV3() throws Exception
  {
    // The V3 path is stubbed explicitly and reuses the PlaceOrderV2.json response body.
    stubApiRequest("PlaceOrderV3", "PlaceOrderV2.json");
    MOOrder order = new MOOrder();
    order.setPrice(20.00);
    // This test expects an orderId with no external id to switch the request to PlaceOrderV3.
    order.setOrderId("O-7");
    transaction.placeOrder(order);
    transaction.confirm();
    assertApiRequestExecuted( "PlaceOrderV3" );
    // lastRequestBody inspects the most recent request, so this checks that the confirm call sent
    // O-7 as OrderId.
    Assert.assertEquals( "O-7", lastRequestBody().getString("OrderId") );
  }
}
