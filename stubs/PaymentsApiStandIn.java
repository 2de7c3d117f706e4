/*
 * Stand-in for the remote payments API that the library calls; the real service cannot be had
 * here. It answers the paths the library uses, in memory and per mobile number, checks what the
 * library computes (signature, API key, session, codes, passwords, balance) and prints on its
 * console, a line each, the codes that the real service sends by SMS or e-mail.
 *
 * After `mvn verify`, from the project's root:
 *   java -cp "$(cat target/classpath.txt)" stubs/PaymentsApiStandIn.java PORT API_KEY API_SECRET [CARD_CODE=CENTS ...]
 * It listens on 127.0.0.1 only; point the library at it with MOApiConnection.setBaseURL("http://127.0.0.1:PORT/").
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves every request through one handler: answer checks that the Signature header is the SHA-1
 * hex of the body plus the secret and that UserId equals the API key, normalises the path, then
 * dispatches on it, checking the session only for calls past the first switch that are not under
 * open/. A thrown Failure becomes its Code and Description, a JSONException becomes REQUEST_ERROR,
 * and success gets Code OK; each reply is sent with status 200, gzipped when asked. All requests
 * share static maps: accounts by mobile number, confirmation codes by RequestId, iDeal payments by
 * TransactionId, and charge cards, removed once used.
 */
public class PaymentsApiStandIn {

	private static final String[][] ISSUERS = { { "0001", "Stand-in Bank A" }, { "0002", "Stand-in Bank B" } };

	private static int port;
	private static String apiKey;
	private static String apiSecret;
	private static int lastId = 1000;
	private static final SecureRandom random = new SecureRandom();

	/** Charge cards: code to value in cents; each is credited once. */
	private static final Map<String, Long> cards = new HashMap<String, Long>();
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Requests waiting for a confirmation code, by RequestId. */
	private static final Map<String, Pending> pending = new HashMap<String, Pending>();
	/** iDeal payments, by TransactionId. */
	private static final Map<String, IdealPayment> idealPayments = new HashMap<String, IdealPayment>();

	private static class Account {
		String activationCode;
		String password;
		String session;
		String email;
		String creditcardAlias;
		String mandateAccount;
		String mandateRequestId;
		long balance;
		JSONObject autoRecharge = new JSONObject();
		JSONArray orders = new JSONArray();
		JSONArray mutations = new JSONArray();
		Set<String> payPalKeys = new HashSet<String>();
	}

	private static class Pending {
		String id;
		String kind;
		String mobile;
		String code;
		JSONObject request;
	}

	private static class IdealPayment {
		String mobile;
		long amount;
		String orderId;
		String status = "Open";
	}

	/** An answer with a Code ending in _ERROR. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: PORT API_KEY API_SECRET [CARD_CODE=CENTS ...]");
			System.exit(2);
		}
		port = Integer.parseInt(args[0]);
		apiKey = args[1];
		apiSecret = args[2];
		for (int i = 3; i < args.length; i++) {
			String[] card = args[i].split("=", 2);
			cards.put(card[0], Long.parseLong(card[1]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PaymentsApiStandIn::handle);
		server.start();
		System.out.println("Payments API stand-in on http://127.0.0.1:" + port + "/ with " + cards.size() + " charge card(s)");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), body, exchange.getRequestHeaders().getFirst("Signature"));
			answer.put("Code", "OK");
		} catch (Failure f) {
			answer = new JSONObject().put("Code", f.code).put("Description", f.getMessage());
		} catch (JSONException e) {
			answer = new JSONObject().put("Code", "REQUEST_ERROR").put("Description", e.getMessage());
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(out);
			}
			out = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static JSONObject answer(String path, String body, String signature) {
		if (!sha1(body + apiSecret).equals(signature)) {
			throw new Failure("SIGNATURE_ERROR", "Wrong signature");
		}
		JSONObject request = new JSONObject(body);
		if (!apiKey.equals(request.optString("UserId"))) {
			throw new Failure("USER_ERROR", "Unknown UserId");
		}
		// Paths are matched case-insensitively; "Open/<path>Open" is <path> without a session.
		String name = path.replaceFirst("^/+", "").replaceFirst("(?i)\\.ashx$", "").toLowerCase();
		boolean open = name.startsWith("open/");
		if (open) {
			name = name.substring("open/".length()).replaceFirst("open$", "");
		}
		String mobile = request.optString("mobileNumber");
		Account account = accounts.get(mobile);
		switch (name) {
		case "register":
			return register(request, mobile, account);
		case "verifyregistration":
			if (account == null || account.activationCode == null || !account.activationCode.equals(request.optString("ActivationCode"))) {
				throw new Failure("ACTIVATION_ERROR", "Wrong activation code");
			}
			account.activationCode = null;
			if (request.has("NewPassword")) {
				account.password = request.getString("NewPassword");
			}
			return new JSONObject().put("SessionId", account.session = UUID.randomUUID().toString());
		case "login":
			if (account == null || account.password == null || !account.password.equals(request.optString("Password"))) {
				throw new Failure("LOGIN_ERROR", "Wrong mobile number or password");
			}
			return new JSONObject().put("SessionId", account.session = UUID.randomUUID().toString());
		case "getidealissuers":
			JSONArray issuers = new JSONArray();
			for (String[] issuer : ISSUERS) {
				issuers.put(new JSONObject().put("IssuerId", issuer[0]).put("IssuerName", issuer[1]).put("ImageUrl", "http://127.0.0.1:" + port + "/issuers/" + issuer[0] + ".png"));
			}
			return new JSONObject().put("IdealIssuers", issuers);
		case "getidealstatus":
			IdealPayment payment = idealPayment(request.optString("TransactionId"));
			return new JSONObject().put("TransactionId", request.optString("TransactionId")).put("Status", payment.status).put("Amount", payment.amount);
		}
		if (account == null && open) {
			throw new Failure("USER_ERROR", "Unknown mobile number");
		}
		if (!open && (account == null || account.session == null || !account.session.equals(request.optString("SessionId")))) {
			throw new Failure("SESSION_ERROR", "User does not exist or session has expired.");
		}
		return accountCall(name, request, mobile, account);
	}

	private static JSONObject register(JSONObject request, String mobile, Account account) {
		if (!mobile.matches("0[0-9]{9}|\\+[1-9][0-9]{9,14}")) {
			throw new Failure("REGISTER_ERROR", "Invalid mobile number");
		}
		if (account == null) {
			accounts.put(mobile, account = new Account());
		} else if (!request.optBoolean("ForceRegistration")) {
			throw new Failure("REGISTER_ERROR", "Mobile number already registered");
		}
		// A new registration resets the credentials; the wallet and history stay.
		account.password = null;
		account.session = null;
		account.activationCode = code(4);
		System.out.println("SMS to " + mobile + ": your activation code is " + account.activationCode);
		return new JSONObject();
	}

	private static JSONObject accountCall(String name, JSONObject request, String mobile, Account account) {
		switch (name) {
		case "setpassword":
			account.password = required(request, "NewPassword");
			return new JSONObject();
		case "editpassword":
			if (!request.optString("OldPassword").equals(account.password)) {
				throw new Failure("PASSWORD_ERROR", "Wrong old password");
			}
			account.password = required(request, "NewPassword");
			return new JSONObject();
		case "getbalance":
			return new JSONObject().put("Balance", account.balance);
		case "startemailverification":
			String email = required(request, "Email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Failure("EMAIL_ERROR", "Invalid e-mail address");
			}
			Pending verification = newPending("email", mobile, request, 6);
			System.out.println("E-mail to " + email + ": your confirmation code is " + verification.code);
			return new JSONObject().put("RequestId", verification.id);
		case "verifyemailaddress":
			Pending verified = findPending(request, mobile, "email");
			account.email = verified.request.getString("Email");
			pending.remove(verified.id);
			return new JSONObject();
		case "gethistory":
			return new JSONObject().put("History", account.orders);
		case "getminitixhistory":
			return new JSONObject().put("Mutations", account.mutations).put("Balance", account.balance);
		case "chargecard":
			String code = required(request, "Code");
			Long value = cards.remove(code);
			if (value == null) {
				throw new Failure("CARD_ERROR", "Unknown or used charge card");
			}
			credit(account, value, "Charge card " + code);
			return new JSONObject();
		case "chargecreditcard":
			long price = amount(request, "Price");
			String card = checkCreditcard(account, request);
			credit(account, price, "Credit card " + card);
			return new JSONObject();
		case "getcreditcardalias":
			if (account.creditcardAlias == null) {
				throw new Failure("ALIAS_ERROR", "No saved credit card");
			}
			return new JSONObject().put("CreditcardAlias", account.creditcardAlias);
		case "chargeideal":
			return openIdealPayment(mobile, request.optString("IssuerId"), amount(request, "Price"), null);
		case "confirmideal":
			IdealPayment payment = idealPayment(request.optString("TransactionId"));
			if (!payment.mobile.equals(mobile) || payment.orderId != null || !payment.status.equals("Open")) {
				throw new Failure("IDEAL_ERROR", "No open iDeal top-up with this TransactionId");
			}
			payment.status = "Success";
			credit(account, payment.amount, "iDeal " + request.optString("TransactionId"));
			return new JSONObject();
		case "chargepaypal":
			String key = newId("PA");
			account.payPalKeys.add(key);
			return new JSONObject().put("PreapprovalKey", key);
		case "confirmpaypal":
			long paypalAmount = amount(request, "Price");
			usePayPalKey(account, request);
			credit(account, paypalAmount, "PayPal");
			return new JSONObject();
		case "otaallowed":
			return new JSONObject();
		case "getinitmandate":
			Pending mandate = newPending("mandate", mobile, request, 6);
			return new JSONObject().put("ResultCode", 0).put("RequestId", mandate.id).put("ConfirmationCode", mandate.code)
					.put("MandateText", "I authorise debits from account " + required(request, "FullBankaccount") + " to my wallet.");
		case "confirmminitix":
			Pending confirmed = findPending(request, mobile, "mandate", "friend");
			if (confirmed.kind.equals("mandate")) {
				account.mandateAccount = confirmed.request.getString("FullBankaccount");
				account.mandateRequestId = confirmed.id;
			} else {
				long transfer = confirmed.request.getLong("Amount");
				String to = confirmed.request.getString("ToMobileNumber");
				debit(account, transfer, "To " + to + ": " + confirmed.request.optString("Description"));
				credit(accounts.get(to), transfer, "From " + mobile + ": " + confirmed.request.optString("Description"));
			}
			pending.remove(confirmed.id);
			return new JSONObject().put("RequestId", confirmed.id);
		case "chargeota":
			long otaAmount = amount(request, "Price");
			if (account.mandateAccount == null) {
				throw new Failure("MANDATE_ERROR", "No confirmed mandate");
			}
			credit(account, otaAmount, "OTA from " + request.optString("Iban", account.mandateAccount));
			return new JSONObject();
		case "payyourfriends":
			String friend = required(request, "ToMobileNumber");
			long friendAmount = amount(request, "Amount");
			if (!accounts.containsKey(friend) || friend.equals(mobile)) {
				throw new Failure("FRIEND_ERROR", "Unknown receiver " + friend);
			}
			if (account.balance < friendAmount) {
				throw new Failure("BALANCE_ERROR", "Not enough balance");
			}
			Pending transfer = newPending("friend", mobile, request, 4);
			System.out.println("SMS to " + mobile + ": confirm paying " + friendAmount + " cents to " + friend + " with code " + transfer.code);
			return new JSONObject().put("RequestId", transfer.id);
		case "minitix/saveminitixaccount":
			required(request, "FullBankaccount");
			account.autoRecharge = request;
			return new JSONObject().put("RequestId", newId("R"));
		case "minitix/getminitixaccount":
			JSONObject settings = account.autoRecharge;
			String bankAccount = settings.optString("FullBankaccount", account.mandateAccount == null ? "" : account.mandateAccount);
			return new JSONObject().put("BankAccountNumber", bankAccount).put("IBAN", bankAccount)
					.put("EmailAddress", settings.optString("EmailAddress", account.email == null ? "" : account.email))
					.put("autoCharge", settings.optBoolean("Active")).put("autoChargeAllowed", account.mandateAccount != null)
					.put("autoChargeAmount", settings.optLong("Amount")).put("autoChargePeriod", settings.optBoolean("Monthly") ? "Monthly" : "")
					.put("autoChargeContractActive", settings.optBoolean("Active") && account.mandateAccount != null);
		case "placeorderv2":
		case "placeorderv3":
			return placeOrder(request, mobile, account, name.equals("placeorderv3") ? required(request, "OrderId") : newId("O"));
		default:
			throw new Failure("PATH_ERROR", "Unknown path " + name);
		}
	}

	/**
	 * Records the order and pays it with its PaymentMethod: MiniTix from the wallet, the others
	 * with what their *Info carries. iDeal opens a payment at the bank and stays pending.
	 */
	private static JSONObject placeOrder(JSONObject request, String mobile, Account account, String orderId) {
		long price = amount(request, "Price");
		String method = request.optString("PaymentMethod");
		JSONObject answer = new JSONObject();
		String status = "Paid";
		switch (method.toLowerCase()) {
		case "minitix":
			debit(account, price, "Order " + orderId);
			break;
		case "creditcard":
			checkCreditcard(account, info(request, "CreditcardInfo"));
			break;
		case "paypal":
			usePayPalKey(account, info(request, "PayPalInfo"));
			break;
		case "ota":
			if (account.mandateRequestId == null || !account.mandateRequestId.equals(info(request, "OtaInfo").optString("RequestId"))) {
				throw new Failure("MANDATE_ERROR", "No confirmed mandate for this RequestId");
			}
			break;
		case "ideal":
			answer = openIdealPayment(mobile, info(request, "IdealInfo").optString("IssuerId"), price, orderId);
			status = "Pending";
			break;
		default:
			throw new Failure("PAYMENT_ERROR", "Unknown PaymentMethod " + method);
		}
		JSONArray fields = new JSONArray().put(new JSONObject().put("Name", "ExternalOrderId").put("Value", request.optString("ExternalOrderId")))
				.put(new JSONObject().put("Name", "PaymentMethod").put("Value", method));
		JSONObject order = new JSONObject().put("OrderId", orderId).put("MerchantName", apiKey)
				.put("OrderStatus", new JSONObject().put("Id", status.equals("Paid") ? "2" : "1").put("Code", status.toUpperCase()).put("Description", status).put("StatusType", status))
				.put("OrderHistoryProducts", request.optJSONArray("Items") == null ? new JSONArray() : request.getJSONArray("Items"))
				.put("OrderObjectFields", fields).put("CreationDate", now());
		// A placed order replaces an earlier one with the same OrderId (PlaceOrderV3).
		for (int i = account.orders.length() - 1; i >= 0; i--) {
			if (account.orders.getJSONObject(i).getString("OrderId").equals(orderId)) {
				account.orders.remove(i);
			}
		}
		account.orders.put(order);
		return answer;
	}

	private static JSONObject openIdealPayment(String mobile, String issuerId, long amount, String orderId) {
		boolean known = false;
		for (String[] issuer : ISSUERS) {
			known |= issuer[0].equals(issuerId);
		}
		if (!known) {
			throw new Failure("ISSUER_ERROR", "Unknown IssuerId " + issuerId);
		}
		IdealPayment payment = new IdealPayment();
		payment.mobile = mobile;
		payment.amount = amount;
		payment.orderId = orderId;
		String transactionId = newId("T");
		idealPayments.put(transactionId, payment);
		return new JSONObject().put("TransactionId", transactionId).put("IssuerUrl", "http://127.0.0.1:" + port + "/issuers/" + issuerId + "/pay?trx=" + transactionId);
	}

	private static IdealPayment idealPayment(String transactionId) {
		IdealPayment payment = idealPayments.get(transactionId);
		if (payment == null) {
			throw new Failure("IDEAL_ERROR", "Unknown TransactionId");
		}
		return payment;
	}

	/** Checks the card fields and keeps an alias when SaveAlias is true; returns the masked number. */
	private static String checkCreditcard(Account account, JSONObject card) {
		String number = required(card, "CreditcardNumber");
		if (!number.matches("[0-9]{12,19}") || !required(card, "CreditcardDate").matches("(0[1-9]|1[0-2])/[0-9]{2}")
				|| !required(card, "CreditcardCvc").matches("[0-9]{3,4}")) {
			throw new Failure("CREDITCARD_ERROR", "Invalid credit card");
		}
		String masked = "**** " + number.substring(number.length() - 4);
		if (Boolean.parseBoolean(String.valueOf(card.opt("SaveAlias")))) {
			account.creditcardAlias = masked;
		}
		return masked;
	}

	/** A PreapprovalKey that ChargePayPal issued is good for one payment. */
	private static void usePayPalKey(Account account, JSONObject withKey) {
		if (!account.payPalKeys.remove(withKey.optString("ConfirmationKey"))) {
			throw new Failure("PAYPAL_ERROR", "Unknown ConfirmationKey");
		}
	}

	/** Now, in UTC to the second: yyyy-MM-dd'T'HH:mm:ss'Z'. */
	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static JSONObject info(JSONObject request, String key) {
		JSONObject info = request.optJSONObject(key);
		if (info == null) {
			throw new Failure("PAYMENT_ERROR", key + " missing");
		}
		return info;
	}

	private static void credit(Account account, long cents, String description) {
		account.balance += cents;
		account.mutations.put(new JSONObject().put("Date", now())
				.put("Description", description).put("Amount", cents).put("Balance", account.balance));
	}

	private static void debit(Account account, long cents, String description) {
		if (account.balance < cents) {
			throw new Failure("BALANCE_ERROR", "Not enough balance");
		}
		credit(account, -cents, description);
	}

	private static Pending newPending(String kind, String mobile, JSONObject request, int digits) {
		Pending p = new Pending();
		p.id = newId("R");
		p.kind = kind;
		p.mobile = mobile;
		p.code = code(digits);
		p.request = request;
		pending.put(p.id, p);
		return p;
	}

	/** The pending request of one of these kinds that RequestId and ConfirmationCode name; the caller removes it once carried out. */
	private static Pending findPending(JSONObject request, String mobile, String... kinds) {
		Pending p = pending.get(request.optString("RequestId"));
		if (p == null || !p.mobile.equals(mobile) || !p.code.equals(request.optString("ConfirmationCode")) || !Set.of(kinds).contains(p.kind)) {
			throw new Failure("CONFIRMATION_ERROR", "Wrong RequestId or ConfirmationCode");
		}
		return p;
	}

	private static long amount(JSONObject request, String key) {
		long cents = request.optLong(key, 0);
		if (cents <= 0) {
			throw new Failure("AMOUNT_ERROR", key + " must be a positive number of cents");
		}
		return cents;
	}

	private static String required(JSONObject request, String key) {
		String value = request.optString(key, "");
		if (value.isEmpty()) {
			throw new Failure("PARAMETER_ERROR", key + " missing");
		}
		return value;
	}

	private static String code(int digits) {
		return String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
	}

	private static String newId(String prefix) {
		return prefix + "-" + (++lastId);
	}

	private static String sha1(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
