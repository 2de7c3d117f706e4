/*
 * Checks that a transaction created under the "Card" key goes to InProgress after fillWallet and
 * to Finished after confirm, with the fill-wallet request sent. Setup logs in through the base
 * class, sets a code and stubs the provider's request paths before the test runs.
 */
package test.myorder.transactions;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.card.MOCardTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class CardTransactionTest extends TransactionTest
{
  MOCardTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    // Let MOTest do its thing (most importantly: creates myOrder)
    super.setUp();

    // Instantiate and verify transaction-object
    transaction = (MOCardTransaction)myOrder.newTransactionForProvider("Card");
    Assert.assertNotNull(transaction);

    transaction.setCode("1111-1111-1111");
    stubTransaction(transaction);
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testTransactionFillWallet() 
  {
    // Any exception becomes a test failure carrying its message. A failed assert throws
    // AssertionError, which is an Error rather than an Exception, so it passes through this catch
    // unchanged.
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
}
