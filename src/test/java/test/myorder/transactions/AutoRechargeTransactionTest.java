/*
 * Tests the auto-recharge transaction that myOrder creates for the provider "AUTO", each test
 * starting from a fresh one with a bank account set. The mandate test stubs three API paths, then
 * runs fillWallet, confirmAutoRechargeStep and confirm in that order. After each step it checks
 * either the values taken from the fixture or the body of the last request sent. The other tests
 * check which path getFillWalletPath picks for the active and autoCharge flags, and how the
 * account is read from GetMinitixAccount.json.
 */
package test.myorder.transactions;

import myorder.http.utils.MOApiConnection;
import myorder.model.MOMiniTixAccount;
import myorder.paymentprovider.auto.MOAutoRechargeTransaction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

//============================================================================================================================
//
public class AutoRechargeTransactionTest extends TransactionTest
{
  MOAutoRechargeTransaction    transaction;

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Override @Before
  public void setUp() throws Exception
  {
    super.setUp();
    // The cast expects "AUTO" to give an MOAutoRechargeTransaction; anything else throws
    // ClassCastException and fails setUp.
    transaction = (MOAutoRechargeTransaction)myOrder.newTransactionForProvider("AUTO");
    // This is the account number that the mandate test expects to find as FullBankaccount in the
    // saved settings.
    transaction.setFullBankaccount("NL00BANK0123456789");
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testMandateAndSettings() throws Exception
  {
    stubApiRequest("Open/GetInitMandate", "GetInitMandate.json");
    // ConfirmMinitix is stubbed with no fixture argument, while SaveMinitixAccount is answered
    // with ConfirmMinitix.json.
    stubApiRequest("ConfirmMinitix");
    stubApiRequest("Minitix/SaveMinitixAccount", "ConfirmMinitix.json");

    transaction.fillWallet();
    assertApiRequestExecuted( "Open/GetInitMandate" );
    // The RequestId, the confirmation code and the mandate text all come from GetInitMandate.json,
    // so editing that fixture means editing these three assertions.
    Assert.assertEquals( "R-500", transaction.getRequestId() );
    Assert.assertEquals( "123456", transaction.getConfirmationCode() );
    Assert.assertEquals( "I authorise debits.", transaction.getMandateText() );

    transaction.confirmAutoRechargeStep(true);
    assertApiRequestExecuted( "Minitix/SaveMinitixAccount" );
    Assert.assertEquals( "NL00BANK0123456789", lastRequestBody().getString("FullBankaccount") );

    // Confirming saves the settings, here inactive
    transaction.confirm();
    // Active is false because this transaction comes straight from setUp and setActive is never
    // called on it.
    Assert.assertFalse( lastRequestBody().getBoolean("Active") );
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testFillWalletPathFollowsFlags()
  {
    // Without autoCharge the settings are saved, active or not
    Assert.assertEquals( "Minitix/SaveMinitixAccount", transaction.getFillWalletPath() );
    transaction.setActive(true);
    Assert.assertEquals( "Minitix/SaveMinitixAccount", transaction.getFillWalletPath() );
    transaction.setAutoCharge(true);
    // The path moves to ConfirmMinitix only once autoCharge is set; here active was already true.
    Assert.assertEquals( "ConfirmMinitix", transaction.getFillWalletPath() );
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //
  @Test
  public final void testLoadMiniTixAccount() throws Exception
  {
    stubApiRequest("Minitix/GetMinitixAccount", "GetMinitixAccount.json");
    // The transaction reads the account with null as its argument, and the IBAN entry is compared
    // with the value in GetMinitixAccount.json.
    Assert.assertEquals( "NL00BANK0123456789", transaction.getMoMinitixAccount(null).get("IBAN") );
    // The same path is loaded a second time through MOApiConnection and wrapped in
    // MOMiniTixAccount, so both ways of reading the account are checked against one fixture.
    MOMiniTixAccount account = new MOMiniTixAccount(MOApiConnection.loadJsonObject("Minitix/GetMinitixAccount", null));
    Assert.assertEquals( "NL00BANK0123456789", account.getiBan() );
    // The recharge amount is compared as the string "2000", not as a number.
    Assert.assertEquals( "2000", account.getAutoChargeAmount() );
  }
}
