package test.myorder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient for tests: a stubbed URL answers 200 with the text of a fixture on the class path,
 * and the last request is kept for inspection. It opens no connections. A URL stubbed more than
 * once answers with its fixtures in turn, the last one from then on.
 */
@SuppressWarnings("deprecation")
public class MockHttpClient extends CloseableHttpClient {
	private Map<String, LinkedList<String>> stubs = new HashMap<String, LinkedList<String>>();
	private HttpPost lastRequest;

	public void clearStubs() {
		stubs.clear();
	}

	public void stubPostRequest(String url, String file) {
		if (!stubs.containsKey(url)) {
			stubs.put(url, new LinkedList<String>());
		}
		stubs.get(url).add(file);
	}

	public boolean isLastRequestPost(String url) {
		return lastRequest != null && url.equals(lastRequest.getURI().toString());
	}

	public HttpPost getLastRequest() {
		return lastRequest;
	}

	@Override
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		lastRequest = (HttpPost) request;
		LinkedList<String> files = stubs.get(lastRequest.getURI().toString());
		if (files == null) {
			throw new ClientProtocolException("No stub for " + lastRequest.getURI());
		}
		String file = files.size() > 1 ? files.removeFirst() : files.getFirst();
		InputStream in = getClass().getClassLoader().getResourceAsStream(file);
		if (in == null) {
			throw new FileNotFoundException(file);
		}
		StubResponse response = new StubResponse();
		response.setEntity(new InputStreamEntity(in));
		return response;
	}

	@Override
	public HttpParams getParams() {
		return null;
	}

	/**
	 * A fresh manager each time, so the shutdown that MOApiConnection.setHttpClient calls is harmless.
	 */
	@Override
	public ClientConnectionManager getConnectionManager() {
		return new BasicClientConnectionManager();
	}

	@Override
	public void close() {
	}

	private static class StubResponse extends BasicHttpResponse implements CloseableHttpResponse {
		StubResponse() {
			super(HttpVersion.HTTP_1_1, 200, "OK");
		}

		public void close() {
		}
	}
}
