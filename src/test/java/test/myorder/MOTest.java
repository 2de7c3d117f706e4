/*
 * Shared fixture for the tests. Before each test it builds a fresh mock HTTP client, a real client
 * routed through a proxy on localhost port 8888, and a MyOrder in the mock environment. That
 * MyOrder has an in-memory credential store and a fixed phone number, API key and secret. The HTTP
 * client held statically by MOApiConnection is state shared across tests: setUp installs the proxy
 * client, and any stubApiRequest call swaps in the mock. Stubs therefore have to be set before the
 * calls they answer. The two allow flags turn off the mock or the proxy.
 */
package test.myorder;

import java.util.HashMap;
import java.util.Map;

import myorder.MOCredentialStorage;
import myorder.MyOrder;
import myorder.http.utils.MOApiConnection;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;

public class MOTest {
	public MockHttpClient mockHttpClient;
	public HttpClient proxyHttpClient;
	public MyOrder myOrder;
	/**
	 * When false, stubApiRequest does nothing, so requests go through whatever client is
	 * installed.
	 */
	public boolean allowMockEnvironment = true;
	public boolean allowProxyEnvironment = true;
	
	
	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		mockHttpClient = new MockHttpClient();
		mockHttpClient.clearStubs();

		proxyHttpClient = new DefaultHttpClient();
		proxyHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("localhost", 8888));
		// The proxy client stays in place until a test stubs something.
		if (allowProxyEnvironment) {
			MOApiConnection.setHttpClient(proxyHttpClient);
		}
		
		myOrder = new MyOrder();
        myOrder.setEnvironment(MyOrder.MyOrderEnvironment.MyOrderEnvironmentMock);
        myOrder.setCredentialStorage(new MOCredentialsTest());

        myOrder.setPhoneNumber("0612345678");
        myOrder.setApiSecret("YOUR_API_SECRET");
        myOrder.setApiKey("YOUR_API_KEY");
        
	}
	
	public void stubApiRequest(String path) {
		// Derives the answer file from the path: Register.ashx gives Register.json, and the bare
		// path GetBalance gives GetBalance.json.
		stubApiRequest(path, path.replaceAll(".ashx", "")+".json", null);
	}
	
	public void stubApiRequest(String path, Map<String, Object> params) {
		stubApiRequest(path, path.replaceAll(".ashx", "")+".json", params);
	}

	public void stubApiRequest(String path, String file) {
		stubApiRequest(path, file, null);
	}

	public void assertApiRequestExecuted(String path) {
		// Does nothing when the mock is not the active client, so a run through the proxy skips
		// these checks.
		if (MOApiConnection.getHttpClient() != mockHttpClient) return;
		if (!path.contains(".ashx")) {
			path = path + ".ashx";
		}
		// Checks only the most recent request, so it has to be called straight after the call
		// under test.
		Assert.assertTrue(mockHttpClient.isLastRequestPost(MOApiConnection.getBaseURL() + path));
	}

	/**
	 * The JSON body of the last request sent to the mock.
	 */
	public JSONObject lastRequestBody() throws Exception {
		return new JSONObject(EntityUtils.toString(mockHttpClient.getLastRequest().getEntity()));
	}

	public void stubApiRequest(String path, String file, Map<String, Object> params) {
        // Returning here leaves the current client in place and adds no stub.
        if (!allowMockEnvironment) return;
		if (!path.contains(".ashx")) {
			path = path + ".ashx";
		}
		// Installing the mock on every stub keeps it active even if setUp installed the proxy.
		MOApiConnection.setHttpClient(mockHttpClient);
		mockHttpClient.stubPostRequest(MOApiConnection.getBaseURL() + path, "test/resources/" + file);
	}
	/**
	 * Keeps saved credentials in a plain map that lasts only as long as this object.
	 */
	protected class MOCredentialsTest implements MOCredentialStorage {
		
		private Map<String, String> store;
		
		public MOCredentialsTest() {
			store = new HashMap<String, String>();
		}
		
		//Interface implementation
		public void put(String attrName, String attrValue) {
			store.put(attrName, attrValue);
		}

		public String get(String attrName) {
			return store.get(attrName);
		}
		
		public boolean remove(String attrName) {
			// Reports true only when a non-null value was stored under the name.
			if (store.remove(attrName) != null) {
				return true;
			} else {
				return false;
			}
		}
		
		public boolean removeAll() {
			store.clear();
			return true;
		}
	}

}
