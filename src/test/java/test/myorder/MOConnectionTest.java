/*
 * Tests the HTTP layer under MyOrder.load against a mock client. It checks that a stubbed POST
 * answers a load, that .ashx is added to bare paths and that an error answer throws. It also
 * checks that a placed and confirmed order sends the expected JSON fields and a SHA-1 Signature
 * header. Every test gets from MOTest.setUp a fresh MyOrder with a fixed phone number, key and
 * secret. The stub helpers switch the static client on MOApiConnection to the mock.
 */
package test.myorder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import myorder.http.utils.MOApiConnection;
import myorder.order.MOOrder;
import myorder.order.OrderItem;
import myorder.paymentprovider.MOTransaction;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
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
		// Stubs the full URL directly instead of using stubApiRequest, so the mock must then be
		// installed by hand.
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
		// The helper derives the answer file ChargeCard.json from the path.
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
        	// A bare path is given, and the assertion expects Register.ashx to have been posted.
        	myOrder.load("Register", null);
        	assertApiRequestExecuted("Register.ashx");
        } catch (Exception e) {
        	Assert.fail(e.getMessage());
        }
	}

	@Test
	public final void testRequestFieldsAndSignature() throws Exception {
		stubApiRequest("Login.ashx");
		// The helper adds .ashx and answers with PlaceOrderV2.json.
		stubApiRequest("PlaceOrderV2");
		myOrder.login("12345", true);
		MOOrder order = new MOOrder();
		// The price is sent in cents, so 8.00 shows up as 800 in the body.
		order.setPrice(8.00);
		order.setOrderItems(Arrays.asList(new OrderItem(new JSONObject("{\"Name\":\"Coffee\",\"Price\":2.5,\"Quantity\":2}"))));
		MOTransaction transaction = myOrder.newTransactionForProvider("MiniTix");
		transaction.placeOrder(order);
		transaction.confirm();

		// Reads the body of the last request only, which here is the one sent by confirm.
		JSONObject body = lastRequestBody();
		Assert.assertEquals("0612345678", body.getString("mobileNumber"));
		Assert.assertEquals("YOUR_API_KEY", body.getString("UserId"));
		// S-1001 is the session id that the stubbed login answer provides.
		Assert.assertEquals("S-1001", body.getString("SessionId"));
		Assert.assertEquals(800, body.getInt("Price"));
		Assert.assertEquals(2, body.getJSONArray("Items").getJSONObject(0).getInt("Quantity"));
		// Signature: lowercase hex SHA-1 of the body followed by the API secret
		String text = EntityUtils.toString(mockHttpClient.getLastRequest().getEntity()) + "YOUR_API_SECRET";
		// BigInteger(1, ...) reads the digest as a positive number, and %040x pads it to 40 hex
		// digits, so a digest that starts with zero bytes keeps its leading zeros.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))));
		Assert.assertEquals(sha1, mockHttpClient.getLastRequest().getFirstHeader("Signature").getValue());
	}
}
