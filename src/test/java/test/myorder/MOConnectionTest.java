package test.myorder;

import myorder.http.utils.MOApiConnection;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MOConnectionTest extends MOTest {

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
	}

	@Test
	public final void testConnectionCanBeMocked() {
		// Stubs the full URL directly, without the stubApiRequest helper, to show that any client
		// can be swapped in.
		mockHttpClient.stubPostRequest(MOApiConnection.getBaseURL() + "example.ashx", "test/resources/ChargeCard.json");
		MOApiConnection.setHttpClient(mockHttpClient);
        try {
        	Assert.assertNotNull(myOrder.load("example", null));
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}

	@Test
	public final void testGenericApiMethodsCanBeMocked() {
		stubApiRequest("ChargeCard.ashx");
        try {
        	Assert.assertNotNull(myOrder.load("ChargeCard.ashx", null));
        	assertApiRequestExecuted("ChargeCard.ashx");
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}

	@Test
	public final void testApiErrorThrowsException() {
		// An error response body alone must make load throw; reaching Assert.fail means it did
		// not.
		stubApiRequest("Register.ashx", "Register_error.json");
        try {
        	myOrder.load("Register.ashx", null);
        	Assert.fail("Should have failed");
        } catch (Exception e) {
        }
	}

	@Test
	public final void testApiAlwaysAppendSuffix() {
		stubApiRequest("Register.ashx", "Register.json");
        try {
        	// Loads "Register" without a suffix, yet expects a POST to Register.ashx.
        	myOrder.load("Register", null);
        	assertApiRequestExecuted("Register.ashx");
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}
}
