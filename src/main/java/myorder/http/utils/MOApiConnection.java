/*
 * Sends signed JSON POST requests to a server and turns the replies into maps or JSON objects. The
 * base URL, user id, session id, phone and password sit in static fields that every call reads
 * when it builds a request. load and loadJsonObject add ".ashx" to the path when needed, and
 * createRequest fills in the required parameters, serialises them with getRequestContent and signs
 * that text with getSignature. executeRequest then runs the request on the shared client and
 * decompresses gzip bodies. Only load checks the reply's Code field for an error.
 */
package myorder.http.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import myorder.exception.MyOrderAPIException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class MOApiConnection {

	private static String baseURL;
	private static String sessionId;
	private static String userId;
	private static String password;
	private static String phone;

	/**
	 * Both timeouts are in milliseconds: 30 s to open a connection, then 35 s of read inactivity
	 * on the socket.
	 */
	private static final int CONNECTION_TIMEOUT_TIME = 30000;
	private static final int SOCKET_TIMEOUT_TIME = 35000;

	private static final String ACCEPT_LANGUAGE = "Accept-Language";

	/**
	 * One client serves every request; the static block creates it with the timeouts above.
	 */
	private static HttpClient httpClient;

	static {
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_TIME);

		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_TIME);

		httpClient = new DefaultHttpClient(httpParameters);

	}

	/**
	 * Shuts down the current client and replaces it.
	 * 
	 * @param httpClient
	 */
	public static void setHttpClient(HttpClient httpClient) {
		// The previous client's connection manager is shut down before the swap, so nothing should
		// keep using the old client afterwards.
		MOApiConnection.httpClient.getConnectionManager().shutdown();
		MOApiConnection.httpClient = httpClient;
	}

	public static HttpClient getHttpClient() {
		return MOApiConnection.httpClient;
	}

	public static String getBaseURL() {
		return baseURL;
	}

	public static void setBaseURL(final String baseURL) {
		MOApiConnection.baseURL = baseURL;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		MOApiConnection.sessionId = sessionId;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		MOApiConnection.userId = userId;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		MOApiConnection.password = password;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		MOApiConnection.phone = phone;
	}

	/**
	 * 
	 * @param path
	 * @param params
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public static Map<String, Object> load(String path, Map<String, Object> params) throws Exception {
		// The check is contains, not endsWith, so "orders" becomes "orders.ashx" while
		// "orders.ashx?x=1" is left as it is.
		if (!path.contains(".ashx"))
			path += ".ashx";

		HttpUriRequest request = createRequest(params, path);
		String json = executeRequest(request);

		JSONObject obj = new JSONObject(json);
		Map<String, Object> values = new HashMap<String, Object>();

		// Only top-level keys are copied; nested values stay as JSONObject or JSONArray instances.
		Iterator<?> iter = obj.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			values.put(key, obj.get(key));
		}

		// Throws before returning when Code is missing or ends with "_ERROR", so a returned map
		// always passed that check.
		checkErrorInResponse(values);
		return values;
	}
	
	/**
	 * 
	 * @param path
	 * @param params
	 * @return JSONObject
	 * @throws Exception
	 */
	public static JSONObject loadJsonObject(String path, Map<String, Object> params) throws Exception {
		if (!path.contains(".ashx"))
			path += ".ashx";
		HttpUriRequest request = createRequest(params, path);
		String json = executeRequest(request);
		// No Code check here, so the caller must look for error codes itself.
		return new JSONObject(json);
	}

	/**
	 * 
	 * @param response
	 * @throws MyOrderAPIException
	 */
	private static void checkErrorInResponse(Map<String, Object> response) throws MyOrderAPIException {
		// A Code that is present but not a String makes this cast throw ClassCastException.
		final String code = (String) response.get("Code");
		if (code == null)
			throw new MyOrderAPIException("UNKNOWN_ERROR", "Bad server response");
		// For example, "LOGIN_ERROR" throws with the reply's Description, while "OK" passes.
		if (code.endsWith("_ERROR"))
			throw new MyOrderAPIException(code, (String) response.get("Description"));
	}

	/**
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private static synchronized String executeRequest(HttpUriRequest request) throws Exception {
		// The method is synchronized on the class, so requests from all threads run one at a time;
		// without an entity it returns null.
		InputStream instream = null;
		String response = null;
		HttpResponse httpResponse = httpClient.execute(request);
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			instream = entity.getContent();
			response = convertStreamToString(instream, httpResponse);
		}

		// Exceptions from closing are ignored; the stream was already closed in
		// convertStreamToString.
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
			}
		}

		return response;
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so the result ends with a newline; on a
	 * read error the message is printed and the text read so far is returned.
	 */
	private static String convertStreamToString(InputStream in, HttpResponse httpResponse) {        
	        BufferedReader reader = null;
	        StringBuilder sb = new StringBuilder();
	        if (in != null) {
	        	Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		        	try {
					        	// Read Server Response
					        	if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
					        		// Decompression is chosen only when the Content-Encoding
					        		// header is "gzip", in any letter case.
					        		reader = new BufferedReader(new InputStreamReader( new GZIPInputStream(in) ));
					        	} else {
					        		reader = new BufferedReader(new InputStreamReader( in ));
					        	}
					            String line = null;
					            
							    while ((line = reader.readLine()) != null) {
							        sb.append(line + "\n");
							    }
							} 
							catch (IOException e) {
								System.out.println(e.getMessage());
							}
							finally {
					            try {
					                in.close();
					                reader.close();
								} catch (IOException e) {
									System.out.println(e.getMessage());
								}
					        }
	        }
	        return sb.toString();
	}

	/**
	 * 
	 * @param params
	 * @param path
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 */
	private static HttpUriRequest createRequest(Map<String, Object> params, String path)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		// The caller's map receives the added keys unless it is null, in which case a new map is
		// used.
		params = addRequiredParams(params);
		HttpPost request = new HttpPost(baseURL + path);
		// Sends only the language part of the default locale, such as "en".
		request.addHeader(ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Accept-Encoding", "gzip,deflate");
		request.addHeader("User-Agent", "myorder-andorid");
		// The Signature header is computed from this exact string, and the same string becomes the
		// body, so the two must stay in step.
		String content = getRequestContent(params);
		request.addHeader("Signature", getSignature(content));
		request.setEntity(new StringEntity(content, "UTF-8"));
		
		return request;
	}

	/**
	 * Add "mobileNumber", "UserId", "SessionId", "TimeStamp" to params.
	 * 
	 * @param params
	 * @return params
	 */
	private static Map<String, Object> addRequiredParams(Map<String, Object> params) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		
		// Empty or null values are skipped, so the key is simply absent from the request.
		if (phone != null && phone.length() > 0) {
			params.put("mobileNumber", phone);
		}
		if (userId != null && userId.length() > 0) {
			params.put("UserId", userId);
		}
		if (sessionId != null && sessionId.length() > 0) {
			params.put("SessionId", sessionId);
		}

		// Seconds precision, formatted in GMT so that the literal Z suffix matches the zone.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		formater.setTimeZone(TimeZone.getTimeZone("GMT"));
		params.put("TimeStamp", formater.format(new Date()));

		return params;
	}

	/**
	 * Get {@link String} of params for signature.
	 * 
	 * @param params
	 * @return {@link String}
	 * @throws UnsupportedEncodingException
	 */
	private static String getRequestContent(Map<String, Object> params) throws UnsupportedEncodingException {
		// Not reached for a top-level request, because addRequiredParams never returns null.
		if (params == null) {
			return "";
		}
		
		StringBuilder combinedParams = new StringBuilder();
		if (!params.isEmpty()) {
			combinedParams.append("{");
			// Key order follows the map's iteration, and the signature covers whatever order comes
			// out.
			for (String key: params.keySet()) {
				Object value = params.get(key);
				// Null values are dropped, together with their key.
				if(value == null) {
					continue;
				}
				
				String paramString = "\"" + key + "\":";
				if (value instanceof String) {
					// Strings are escaped and quoted, nested maps recurse, and any other value
					// uses its toString, so Integer 3 gives 3 and Boolean true gives true.
					paramString = paramString + JSONObject.quote((String) value);
				} else if (value instanceof Map<?, ?>) {
					paramString = paramString + getRequestContent((Map<String, Object>)value);
				} else {
					paramString = paramString + value;
				}

				// A length above 1 means an entry already follows the "{", so a comma is needed:
				// {"a":1 then becomes {"a":1,"b":"x" before the closing brace.
				if (combinedParams.length() > 1) {
					combinedParams.append(",");
					combinedParams.append(paramString);
				} else {
					combinedParams.append(paramString);
				}
			}
			combinedParams.append("}");
		}
		
		// An empty map is still an object, so a nested one leaves the request valid JSON
		return combinedParams.length() > 0 ? combinedParams.toString() : "{}";
	}

	/**
	 * Get signature for params.
	 * 
	 * @param requestContent
	 * @return {@link String}
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static String getSignature(String requestContent) throws UnsupportedEncodingException,
	NoSuchAlgorithmException, InvalidKeyException {
		// The password is appended to the body text, and SHA-1 of its UTF-8 bytes becomes the
		// signature.
		String newContent = requestContent + password;

		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();
		byte[] buffer = newContent.getBytes("UTF-8");
		md.update(buffer);
		byte[] digest = md.digest();

		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 gives a value from 256 to 511 with exactly three hex digits, and
			// substring(1) keeps two zero-padded ones: byte 0x0a gives 266, which is "10a", which
			// becomes "0a", giving 40 characters in all.
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}

		return hexStr;
	}

}
