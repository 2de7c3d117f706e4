/*
 * Runs the MyOrder facade end to end against stubbed JSON answers. It covers provider
 * configuration, registration, login and logout, password changes, balance, email verification,
 * purchase and wallet history, session recovery and transaction guards. Each test stubs the paths
 * it needs before calling them. It then checks state a caller can see: isLoggedIn, saved
 * credentials, the session id held statically by MOApiConnection, and the last request posted.
 * Several tests rely on values from the fixture files, such as the session id S-1001 from the
 * login answer and a balance of 25.0.
 */
package test.myorder;

import java.util.HashSet;
import java.util.Set;

import myorder.MOCredentialStorage;
import myorder.MyOrder;
import myorder.exception.MyOrderAPIException;
import myorder.http.utils.MOApiConnection;
import myorder.model.OrderHistory;
import myorder.paymentprovider.PaymentProvider;

import org.json.JSONArray;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MyOrderTest extends MOTest {
	

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
	}

	@Test
	public final void testLoadValidPaymentProviders() {
		// No stub is set up for this call.
		Set<PaymentProvider> availableProviders = myOrder.getAvailablePaymentProviders();
		Assert.assertNotNull(availableProviders);
		Assert.assertFalse(availableProviders.isEmpty());
	}

	@Test
	public final void testDefaultConfigurationWithProviders() {
		Set<PaymentProvider> configuredProviders = myOrder.getConfiguredPaymentProviders();
		Assert.assertNotNull(configuredProviders);
		Assert.assertFalse(configuredProviders.isEmpty());
		// The default configuration has to include iDeal.
		Assert.assertTrue(configuredProviders.contains(new PaymentProvider(true, true, "iDeal", 2, true, null, "iDeal")));
	}

	@Test
	public final void testDefaultConfigurationWithCustomProviders() {
		Set<PaymentProvider> set = new HashSet<PaymentProvider>();
		set.add(new PaymentProvider(true, true, "MiniTix", 1, false, null, "MiniTix"));
		set.add(new PaymentProvider(true, true, "iDeal", 2, true, null, "iDeal"));
		try {
			myOrder.setConfiguredPaymentProviders(set);
			Assert.assertTrue(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "iDeal", 2, true, null, "iDeal")));
			Assert.assertTrue(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "MiniTix", 1, false, null, "MiniTix")));
			Assert.assertFalse(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "PayPal", 3, true, null, "PayPal")));
		} catch (Exception e) {
			Assert.fail("Should not have sent exception");
		}
	}

	@Test
	public final void testDefaultConfigurationWithOutMiniTixProvider() {
		Set<PaymentProvider> set = new HashSet<PaymentProvider>();
		set.add(new PaymentProvider(true, true, "iDeal", 2, true, null, "iDeal"));
		try {
			myOrder.setConfiguredPaymentProviders(set);
			Assert.assertTrue(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "iDeal", 2, true, null, "iDeal")));
			Assert.assertTrue(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "MiniTix", 1, false, null, "MiniTix")));
			Assert.assertFalse(myOrder.getConfiguredPaymentProviders().contains(new PaymentProvider(true, true, "PayPal", 3, true, null, "PayPal")));
		} catch (Exception e) {
			Assert.fail("Should not have sent exception");
		}
	}

	@Test
	public final void testDefaultConfigurationWithWrongProviders() {
		Set<PaymentProvider> set = new HashSet<PaymentProvider>();
		// A provider with an unknown name must make setConfiguredPaymentProviders throw.
		set.add(new PaymentProvider(true, true, "hello", 0, true, null, ""));
		try {
			myOrder.setConfiguredPaymentProviders(set);
			Assert.fail("Should have sent exception");
		} catch (Exception e) {
		}
	}

	@Test
	public final void testRegisterWithNumber() {
        stubApiRequest("Register.ashx");
        try {
        	myOrder.register();
            assertApiRequestExecuted("Register.ashx");
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}
	
	@Test
	public final void testRegisterWithNumberError() {
		myOrder.setPhoneNumber("Wrong phone");
        // The stub answers with Register_error.json, so register must throw.
        stubApiRequest("Register.ashx", "Register_error.json");
        try {
        	myOrder.register();
        	Assert.fail("Should have failed");
        } catch (Exception e) {
        }
	}

	@Test
	public final void testLoginWithNumberAndPasssword() {
		Assert.assertFalse(myOrder.isLoggedIn());
        stubApiRequest("Login.ashx");
        try {
        	// Passing true saves the credentials, which hasSavedCredentials confirms.
        	myOrder.login("12345", true);
            assertApiRequestExecuted("Login.ashx");
            Assert.assertTrue(myOrder.isLoggedIn());
            Assert.assertTrue(myOrder.hasSavedCredentials());
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}
	
	@Test
	public final void testLoginWithNumberAndPassswordError() {
		Assert.assertFalse(myOrder.isLoggedIn());
        stubApiRequest("Login.ashx", "Login_error.json");
        try {
        	myOrder.login("wrongPass", true);
            Assert.fail("Should have failed");
        } catch (Exception e) {
            // A failed login leaves the user logged out and stores nothing.
            Assert.assertFalse(myOrder.isLoggedIn());
            Assert.assertFalse(myOrder.hasSavedCredentials());
		}
	}

	@Test
	public final void testLogout() {
        stubApiRequest("Login.ashx");
        try {
        	myOrder.login("12345", true);
            Assert.assertTrue(myOrder.isLoggedIn());
            Assert.assertNotNull(MOApiConnection.getSessionId());
            
            myOrder.logout();
            Assert.assertFalse(myOrder.isLoggedIn());
            Assert.assertFalse(myOrder.hasSavedCredentials());
            // Logout also clears the session id held statically by MOApiConnection.
            Assert.assertNull(MOApiConnection.getSessionId());
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}

	@Test
	public final void testVerifyRegistrationWithCode() {
		String activationCode = "2497";
		String password = "12345";
		
		Assert.assertFalse(myOrder.isLoggedIn());
        stubApiRequest("VerifyRegistration.ashx");
        // Stubs for one path answer in the order they were added: the first verifyRegistration
        // gets VerifyRegistration.json, and the second gets Register.json.
        stubApiRequest("VerifyRegistration.ashx", "Register.json");
        try {
        	myOrder.verifyRegistration(activationCode, password);
            assertApiRequestExecuted("VerifyRegistration.ashx");
            Assert.assertTrue(myOrder.isLoggedIn());
            // An answer without SessionId leaves the user logged out
            myOrder.logout();
            // The password is null here, and the answer used is Register.json.
            myOrder.verifyRegistration(activationCode, null);
            Assert.assertFalse(myOrder.isLoggedIn());
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}

	@Test
	public final void testVerifyRegistrationWithCodeError() {
		String activationCode = "2497";
		String password = "12345";
		
		Assert.assertFalse(myOrder.isLoggedIn());
        // A failed verification must leave the user logged out.
        stubApiRequest("VerifyRegistration.ashx", "VerifyRegistration_error.json");
        try {
        	myOrder.verifyRegistration(activationCode, password);
            Assert.fail("Should have failed");
        } catch (Exception e) {
            Assert.assertFalse(myOrder.isLoggedIn());
		}
        
	}

	@Test
	public final void testSetPasswordForNewUser() {
		String activationCode = "2497";
		String password = "12345";

        stubApiRequest("VerifyRegistration.ashx");
        stubApiRequest("SetPassword.ashx");
        try {
        	myOrder.verifyRegistration(activationCode, password);
        	// After verifyRegistration, updatePassword posts to SetPassword.ashx. After a login,
        	// the next test shows it posting to EditPassword.ashx instead.
        	myOrder.updatePassword("12345");
            assertApiRequestExecuted("SetPassword.ashx");
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
		}
	}

	@Test
	public final void testChangePasswordForLoggedInUser() {
        stubApiRequest("Login.ashx");
        stubApiRequest("EditPassword.ashx");

        String oldPassword = "12345";

        try {
        	myOrder.login(oldPassword, true);
        	String password = "123456";
        	myOrder.updatePassword(password);
            assertApiRequestExecuted("EditPassword.ashx");
            // The saved password follows, so the next edit sends it as the old one
            myOrder.updatePassword("1234567");
            Assert.assertEquals(password, lastRequestBody().getString("OldPassword"));
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
		}
	}

	@Test
	public final void testBalanceUpdate() {
        stubApiRequest("Login.ashx");
        stubApiRequest("GetBalance.ashx");
		// The balance is null until updateBalance has run.
		Assert.assertNull(myOrder.getBalance());
        try {
        	myOrder.login("12345", true);
        	myOrder.updateBalance();
            assertApiRequestExecuted("GetBalance.ashx");
        	Assert.assertNotNull(myOrder.getBalance());
        	Assert.assertTrue(myOrder.getBalance() > 0);
        	myOrder.logout();
        	// Logout clears the balance back to null.
        	Assert.assertNull(myOrder.getBalance());
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
		}
	}

	@Test
	public final void testEmailVerification() throws Exception {
		// Logged out the Open/ paths are used, logged in the plain ones.
		stubApiRequest("Open/StartEmailVerificationOpen", "StartEmailVerification.json");
		stubApiRequest("Open/VerifyEmailAddressOpen", "Register.json");
		// R-100 is the RequestId from StartEmailVerification.json.
		Assert.assertEquals("R-100", myOrder.startEmailVerification("user@example.com"));
		myOrder.verifyEmail("R-100", "123456");
		assertApiRequestExecuted("Open/VerifyEmailAddressOpen");

		stubApiRequest("Login.ashx");
		// Once logged in, the plain paths are stubbed instead of the Open/ ones.
		stubApiRequest("StartEmailVerification");
		stubApiRequest("VerifyEmailAddress", "Register.json");
		myOrder.login("12345", true);
		Assert.assertEquals("R-100", myOrder.startEmailVerification("user@example.com"));
		myOrder.verifyEmail("R-100", "123456");
		assertApiRequestExecuted("VerifyEmailAddress");
	}

	@Test
	public final void testEmailVerificationRefused() throws Exception {
		// One case has a null request id and the other an empty code; no stub is set for either,
		// and both must throw MyOrderAPIException.
		String[][] refused = { { null, "123456" }, { "R-100", "" } };
		for (String[] args : refused) {
			try {
				myOrder.verifyEmail(args[0], args[1]);
				Assert.fail("Should have failed");
			} catch (MyOrderAPIException e) {
			}
		}
		// An answer without RequestId
		stubApiRequest("Open/StartEmailVerificationOpen", "Register.json");
		try {
			myOrder.startEmailVerification("user@example.com");
			Assert.fail("Should have failed");
		} catch (MyOrderAPIException e) {
		}
	}

	@Test
	public final void testLoadPurchaseHistory() throws Exception {
		stubApiRequest("GetHistory");
		// The first order has a status, two products and a price of 8.0.
		OrderHistory order = myOrder.loadPurchaseHistory().get(0);
		Assert.assertEquals(2, order.getOrderHistoryProducts().size());
		Assert.assertEquals(8.0, order.getPrice(), 0.001);
		Assert.assertEquals("Coffee,Cake", order.getDescription());
		Assert.assertEquals("PAID", order.getOrderStatus().getCode());
		Assert.assertEquals("12", order.getOrderObjectFields().get(0).getValue());
		// Both orders carry the same creation time, in epoch milliseconds.
		Assert.assertEquals(1796119200000L, order.getCreationDate().getTime());
		// An order without a status still has its products and date
		order = myOrder.loadPurchaseHistory().get(1);
		Assert.assertEquals(2.0, order.getPrice(), 0.001);
		Assert.assertEquals(1796119200000L, order.getCreationDate().getTime());
	}

	@Test
	public final void testLoadWalletHistory() throws Exception {
		stubApiRequest("GetMinitixHistory");
		// The wallet history map holds its entries as a JSONArray under Mutations.
		Assert.assertEquals(1, ((JSONArray) myOrder.loadWalletHistory().get("Mutations")).length());
	}

	@Test
	public final void testTransactionInfoForProvider() throws Exception {
		// The lowercase name ideal still resolves to the provider named iDeal.
		PaymentProvider info = myOrder.transactionInfoForProvider("ideal");
		Assert.assertEquals("iDeal", info.getName());
		Assert.assertTrue(info.isOpen());
	}

	@Test
	public final void testSessionErrorLogsInAgain() throws Exception {
		stubApiRequest("Login.ashx");
		// GetBalance is stubbed three times. The first error answers the call made without saved
		// credentials. The second triggers a new login, and the third answers the repeated call.
		stubApiRequest("GetBalance", "Session_error.json");
		stubApiRequest("GetBalance", "Session_error.json");
		stubApiRequest("GetBalance");
		// Without saved credentials the error is passed on
		myOrder.login("12345", false);
		try {
			myOrder.updateBalance();
			Assert.fail("Should have failed");
		} catch (MyOrderAPIException e) {
			// Without saved credentials, the session error is passed on and the user is logged
			// out.
			Assert.assertEquals("SESSION_ERROR", e.getErrorCode());
			Assert.assertFalse(myOrder.isLoggedIn());
		}
		// With them it logs in again and repeats the call
		myOrder.login("12345", true);
		// Replaces the session id with a stale one; after the new login it is S-1001 again.
		MOApiConnection.setSessionId("expired");
		myOrder.updateBalance();
		assertApiRequestExecuted("GetBalance");
		Assert.assertEquals("S-1001", MOApiConnection.getSessionId());
		Assert.assertEquals(25.0, myOrder.getBalance(), 0.001);
	}

	@Test
	public final void testStoredSessionIsLoggedIn() throws Exception {
		stubApiRequest("Login.ashx");
		myOrder.login("12345", true);
		MOCredentialStorage storage = myOrder.getCredentialStorage();
		// A new MyOrder leaves no session id, as the next assert shows, and attaching the old
		// storage restores S-1001 from the saved credentials.
		myOrder = new MyOrder();
		Assert.assertNull(MOApiConnection.getSessionId());
		myOrder.setCredentialStorage(storage);
		Assert.assertTrue(myOrder.isLoggedIn());
		Assert.assertEquals("S-1001", MOApiConnection.getSessionId());
	}

	@Test
	public final void testTransactionWithoutSessionIsRefused() throws Exception {
		try {
			// There is no login first, so fillWallet must fail with SESSION_ERROR.
			myOrder.newTransactionForProvider("Card").fillWallet();
			Assert.fail("Should have failed");
		} catch (MyOrderAPIException e) {
			Assert.assertEquals("SESSION_ERROR", e.getErrorCode());
		}
	}

}
