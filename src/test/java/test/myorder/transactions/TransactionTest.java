/*
 * Base class for the provider tests. Its setUp logs in with a stubbed Login response, and
 * stubTransaction stubs whichever start, fill-wallet and place-order paths a transaction defines,
 * so subclasses can run their flows against canned answers. Its own two tests check that
 * newTransactionForProvider returns a NotStarted transaction that becomes myOrder's current one,
 * and that creating another transaction cancels the previous one. The tests are final and the
 * class is extended, so JUnit runs them again in every subclass.
 */
package test.myorder.transactions;

import myorder.paymentprovider.MOTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import test.myorder.MOTest;

//--------------------------------------------------------------------------------------------------------------------------
//
public class TransactionTest extends MOTest
{
  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    super.setUp();

    // Log-in
    stubApiRequest("Login");
    // Logging in here means every subclass starts logged in. OtaTransactionTest relies on this to
    // compare the logged-in and logged-out endpoints.
    myOrder.login("12345", true);
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  public void stubTransaction(MOTransaction transaction)
  {
    // Each path is checked for null because a provider need not define every step. Stubbing only
    // the non-null paths lets this one helper serve all providers.
    if( transaction.getStartTransactionPath() != null )
    {
      stubApiRequest(transaction.getStartTransactionPath());
    }

    if( transaction.getFillWalletPath() != null )
    {
      stubApiRequest(transaction.getFillWalletPath());
    }

    if( transaction.getPlaceOrderPath() != null )
    {
      stubApiRequest(transaction.getPlaceOrderPath());
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testCreatingIdealTransaction()
  {
    MOTransaction transaction = myOrder.newTransactionForProvider("iDeal");

    Assert.assertNotNull   ( transaction );
    Assert.assertEquals    ( myOrder.getCurrentTransaction(), transaction );
    Assert.assertEquals    ( transaction.getInfo().getName(), "iDeal" );
    Assert.assertEquals    ( transaction.getStatus(), MOTransaction.MOTransactionStatus.NotStarted );
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testCreatingTwoTransactionsCancelPrevious()
  {
    // Create the first transaction, store it and verify it is made current
    MOTransaction transaction1 = myOrder.newTransactionForProvider("iDeal");
    Assert.assertEquals( myOrder.getCurrentTransaction(), transaction1);

    // Create the second transaction, verify it is made current and the first one is canceled
    MOTransaction transaction2 = myOrder.newTransactionForProvider("iDeal");

    Assert.assertNotNull   ( transaction2 );
    Assert.assertEquals    ( myOrder.getCurrentTransaction(), transaction2 );
    Assert.assertEquals    ( transaction2.getInfo().getName(), "iDeal" );
    Assert.assertEquals    ( transaction2.getStatus(), MOTransaction.MOTransactionStatus.NotStarted );
    // A second transaction must cancel the first, not just replace it as the current transaction.
    Assert.assertEquals    ( transaction1.getStatus(), MOTransaction.MOTransactionStatus.Canceled );
    Assert.assertNotSame   ( transaction1, transaction2 );
  }
}
