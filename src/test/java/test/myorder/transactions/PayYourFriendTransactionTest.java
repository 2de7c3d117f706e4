/*
 * Tests that a pay-your-friend transaction sends its amount to PayYourFriends on fillWallet, keeps
 * the RequestId of the answer, and on confirm sends the confirmation code to ConfirmMinitix and
 * ends Finished.
 */
package test.myorder.transactions;

import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.minitix.MOPayYourFriendTransaction;

import org.junit.Assert;
import org.junit.Test;

//============================================================================================================================
//
public class PayYourFriendTransactionTest extends TransactionTest
{
  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testPayYourFriend() throws Exception
  {
    MOPayYourFriendTransaction transaction = (MOPayYourFriendTransaction)myOrder.newTransactionForProvider("PayYourFriend");
    transaction.setToMobileNumber("0687654321");
    transaction.setAmount(12.50);
    stubApiRequest("PayYourFriends", "ConfirmMinitix.json");
    stubApiRequest("ConfirmMinitix");

    transaction.fillWallet();
    assertApiRequestExecuted( "PayYourFriends" );
    // The amount of 12.50 set above reaches the request body as 1250, that is 12.50 × 100 in
    // cents.
    Assert.assertEquals( 1250, lastRequestBody().getInt("Amount") );
    // R-200 comes from ConfirmMinitix.json, the fixture that answers PayYourFriends here.
    Assert.assertEquals( "R-200", transaction.getRequestId() );

    transaction.setConfirmationCode("1234");
    transaction.confirm();
    assertApiRequestExecuted( "ConfirmMinitix" );
    Assert.assertEquals( "1234", lastRequestBody().getString("ConfirmationCode") );
    Assert.assertEquals( MOTransaction.MOTransactionStatus.Finished, transaction.getStatus() );
  }
}
