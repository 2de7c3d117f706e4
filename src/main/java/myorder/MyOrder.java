package myorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import myorder.exception.MyOrderAPIException;
import myorder.http.utils.MOApiConnection;
import myorder.listeners.VerifyPaymentOrderListener;
import myorder.model.OrderHistory;
import myorder.paymentprovider.MOTransaction;
import myorder.paymentprovider.PaymentProvider;
import myorder.paymentprovider.auto.MOAutoRechargeTransaction;
import myorder.paymentprovider.card.MOCardTransaction;
import myorder.paymentprovider.creditcard.MOCreditCardTransaction;
import myorder.paymentprovider.ideal.MOIdealTransaction;
import myorder.paymentprovider.minitix.MOMiniTixTransaction;
import myorder.paymentprovider.minitix.MOPayYourFriendTransaction;
import myorder.paymentprovider.ota.MOOtaTransaction;
import myorder.paymentprovider.paypal.MOPayPalTransaction;

import org.json.JSONArray;

public class MyOrder {

    public enum MyOrderEnvironment{
        MyOrderEnvironmentNone,
        MyOrderEnvironmentLive,
        MyOrderEnvironmentSandbox,
        MyOrderEnvironmentPlayground,
        MyOrderEnvironmentMock
    }
    private static MyOrder instance = null;

    private static MOCredentialStorage credentialStorage;

    private Map<PaymentProvider,Class<MOTransaction>> availablePaymentTransactions;

    private MOTransaction currentTransaction;

    private VerifyPaymentOrderListener verifyPaymentOrderListener;

    private boolean loggedIn;
    private MyOrderEnvironment environment;
    private Double balance;

    private Set<PaymentProvider> configuredPaymentProviders;
    private String defaultMerchantDescription;
    private String idealReturnUrl;//Return url for payments finished with iDeal.

    private static final String PASSWORD_KEY = "password";
    private static final String LOGIN_SESSION_KEY = "login_SESSION_KEY";

    public MyOrder(){
        idealReturnUrl = "";
        instance = this;
        Map<PaymentProvider,Class<MOTransaction>> availablePaymentTransactions = new HashMap<PaymentProvider,Class<MOTransaction>>();
        MOTransaction transaction = new MOMiniTixTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOCardTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOCreditCardTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOIdealTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOOtaTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOPayPalTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOPayYourFriendTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());
        transaction = new MOAutoRechargeTransaction();
        availablePaymentTransactions.put(transaction.getInfo(), (Class<MOTransaction>) transaction.getClass());


        setAvailablePaymentTransactions(availablePaymentTransactions);
        setConfiguredPaymentProviders(availablePaymentTransactions.keySet());
        setEnvironment(MyOrderEnvironment.MyOrderEnvironmentLive);
        setDefaultMerchantDescription("MyOrder");
    }

    public static  MyOrder getInstance(){
        if(instance!=null){
            return instance;
        }else{
            instance = new MyOrder();
            return instance;
        }
    }

    /**
     * Creates new MOTransaction for a provider
     */
    public MOTransaction newTransactionForProvider(String providerName){
        MOTransaction t = null;
        try {
            t = availablePaymentTransactions.get(findPaymentProviderByName(providerName)).newInstance();
            t.setDescription(defaultMerchantDescription);

            checkAndUpdatePreviousTransaction();
            currentTransaction = t;
            MOApiConnection.setPhone(getPhoneNumber());
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }
        return t;
    }

    public PaymentProvider findPaymentProviderByName(String providerName){
        PaymentProvider pro = new PaymentProvider(false,false,providerName, 0, false, null);
        for(PaymentProvider provider:configuredPaymentProviders){
            if (provider.getName().equalsIgnoreCase(providerName)){
                pro = provider;
                break;
            }
        }
        return pro;
    }

    /**
     * Creates new MOTransaction for a provider
     * @return Detailed information about the provider
     */
    public PaymentProvider transactionInfoForProvider(String providerName) throws InstantiationException, IllegalAccessException {
        return availablePaymentTransactions.get(findPaymentProviderByName(providerName)).newInstance().getInfo();
    }

    /**
     * User has at least one login performed and saved credentials
     *
     * @warning Does not check current login state, simply whether there is a phone number and password entry in the store
     *
     * @return YES when there are saved login credentials
     */
    public boolean hasSavedCredentials() {
        // Credentials are stored together, so if there is an phone number with a password, we can use it.
        if (getPhoneNumber() != null && getCredentialStorage().get(PASSWORD_KEY) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Current session is logged in.
     *
     * @return YES when a session is active and still valid
     */
    public boolean isLoggedIn() {
        // Session Id still available and it has a valid session
        if (loggedIn && MOApiConnection.getSessionId() != null && !MOApiConnection.getSessionId().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Login with a phone number and password
     * When no password is supplied, the password from the credential storage is used.
     *
     * @param password Password of the account
     * @param saveCredentials Store the phone/password combination
     *
     * @throws Exception when the login was not succesful
     */
    public void login(String password, boolean saveCredentials) throws Exception {
        if (password == null || password.equalsIgnoreCase("")) {
            // Use the password stored in the credentials storage, assume the phone is also in storage
            password = getCredentialStorage().get(PASSWORD_KEY);
            MOApiConnection.setPhone(getPhoneNumber());
        }
        if(!saveCredentials){
            getCredentialStorage().remove(PASSWORD_KEY);
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("Password",password);

        // Perform login with phone and password
        Map<String,Object> returnParam = load("Login.ashx",params);
        String sessionId = returnParam.get("SessionId").toString();
        if (sessionId!=null) {
            MOApiConnection.setSessionId(sessionId);
            loggedIn = true;
            if (saveCredentials) {
                // Store the credentials
                getCredentialStorage().put(PASSWORD_KEY, password);
            }
            // Store the session id to speed up logins in the future.
            getCredentialStorage().put(LOGIN_SESSION_KEY, sessionId);
        }

    }

    /**
     * Login convenience method that uses the saved credentials.
     * Equivalent of calling login with password == null.
     */
    public void login() throws Exception {
        login(null,true);
    }

    /**
     * Logout the current user
     * This will forget the session id and credentials.
     */
    public void logout () {
        // Delete the login session
        getCredentialStorage().removeAll();
        MOApiConnection.setSessionId(null);
        loggedIn = false;
        balance = null;
    }

    public void register() throws Exception {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("ForceRegistration", true);
        load("Register.ashx",params);
    }

    /**
     This function completes the registration started with register.
     The activation code and, when provided, a new password are sent to the server.
     When a session id is returned, it is used for the connection and the user is logged in.

     A typical mobile connection would:
     1. Call register method
     2. Show a text field to enter activation code and call this method with the entered activationCode
     3. The user is now registered and logged in, and can also be asked to set a new password by passing a string value to the newPassword parameter.

     @param activationCode Activation code received after calling register
     @param newPassword New password to set, or null
     */
    public void verifyRegistration(String activationCode, String newPassword) throws Exception {
        Map<String,Object> params = new HashMap<String,Object>();
        if(activationCode!=null){
            params.put("ActivationCode",activationCode);
        }
        if(newPassword!=null){
            params.put("NewPassword",newPassword);
        }


        Map<String,Object> returnParam = load("VerifyRegistration.ashx",params);

        String sessionId = (String) returnParam.get("SessionId");
        if (sessionId!=null) {
            MOApiConnection.setSessionId(sessionId);
            loggedIn = true;
        }
    }

    /**
     Update the password of the currently logged in user. When there are previous credentials, the EditPassword
     command will be used. When there are no saved credentials, the SetPassword command will be used.
     @param password Password to set.
     */
    public void updatePassword(String password) throws Exception {

        String oldPassword = getCredentialStorage().get(PASSWORD_KEY);
        String endpoint = "SetPassword.ashx";
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("NewPassword",password);
        // Set password previously exists. Update using EditPassword
        if (oldPassword != null) {
            endpoint = "EditPassword.ashx";
            params.put("OldPassword",oldPassword);
        }
        load(endpoint,params);
        if (oldPassword != null) {
            // Keep the saved credentials in step for the next automatic login and password edit
            getCredentialStorage().put(PASSWORD_KEY, password);
        }
    }




    /**
     Retrieves the balance for the user.
     The balance can be retrieved using the getBalance property after calling updateBalance without error.
     */
    public void updateBalance() throws Exception {
        if (loggedIn==false) {
            throw new Exception("User is not logged in");
        }
        Map<String,Object> response = load("GetBalance.ashx",null);
        Integer tempBalance = (Integer)response.get("Balance");
        if(tempBalance!=null){
            balance = tempBalance/100.00;
        }
    }

    /**
     * Starts the process for sending the user an verification message to the supplied email address.
     * If the user is logged in, it will use an authenticated function. If the user is not logged in it will use an
     * open function. In both cases an unique request id is returned.
     *
     * @param email Email to be verified
     *
     * @return A request id for the send verification request.
     * @throws MyOrderAPIException when there is something wrong with the email address/
     */

    public Object startEmailVerification(String email) throws Exception{
        String path = null;
        if (MOApiConnection.getSessionId()!=null && !"".equals(MOApiConnection.getSessionId())) {
            // User is logged in, use this function
            path = "StartEmailVerification";

        } else {
            // User is not logged in, use open version
            path = "Open/StartEmailVerificationOpen";
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("Email",email);
        Map<String,Object> returnParam = load(path,params);
        if(returnParam.containsKey("RequestId")){
            return returnParam.get("RequestId");
        }else{
            throw new MyOrderAPIException("Something went wrong Please try again");
        }
    }

    /**
     * Finishes the process for verifying an email address with the confirmation code.
     * If the user is logged in, it will use an authenticated function. If the user is not logged in it will use an
     * open function.
     *
     * @param requestId Request id retrieved after calling #startEmailVerification.
     * @param confirmationCode Confirmation code retrieved by the user.
     *
     * @throws MyOrderAPIException  when there is something wrong with the request/confirmation code.
     */
    public void verifyEmail(String requestId, String confirmationCode) throws Exception{
        if (requestId==null || "".equals(requestId) || confirmationCode == null || "".equals(confirmationCode)) {
            throw new MyOrderAPIException("Missing requestId/confirmationCode");
        }
        String path = null;
        if (MOApiConnection.getSessionId()!=null && !"".equals(MOApiConnection.getSessionId())) {
            // User is logged in, use this function
            path = "VerifyEmailAddress";

        } else {
            // User is not logged in, use open version
            path = "Open/VerifyEmailAddressOpen";
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("RequestId",requestId);
        params.put("ConfirmationCode",confirmationCode);
        load(path,params);
    }

    public MyOrderEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(final MyOrderEnvironment environment) {
        if(this.environment == environment){
            return;
        }
        this.environment = environment;
        String url = null;
        switch (environment) {
            case MyOrderEnvironmentLive:
                url = "https://secure.payments.example/mobile/API/";
                break;
            case MyOrderEnvironmentSandbox:
                url = "http://accmobileclient.payments.example/API/";
                break;
            case MyOrderEnvironmentPlayground:
                url = "http://playgroundmobileclient.payments.example/API/";
                break;
            default:
                url = "http://posmobileclient.payments.example/API/";
                break;
        }
        MOApiConnection.setBaseURL(url);
        MOApiConnection.setSessionId(null);
        loggedIn = false;
    }

    // Authentication related functions

    public String getApiKey() {
        return getCredentialStorage().get("apiKey");
    }

    public void setApiKey(String apiKey) {
        getCredentialStorage().put("apiKey", apiKey);
        MOApiConnection.setUserId(apiKey);
    }

    public String getApiSecret() {
        return getCredentialStorage().get("apiSecret");
    }

    public void setApiSecret(String apiSecret) {
        getCredentialStorage().put("apiSecret", apiSecret);
        MOApiConnection.setPassword(apiSecret);
    }

    public String getPhoneNumber() {
        return getCredentialStorage().get("phoneNumber");
    }

    public void setPhoneNumber(String phoneNumber) {
        getCredentialStorage().put("phoneNumber", phoneNumber);
        MOApiConnection.setPhone(phoneNumber);
    }

    //Credential storage implementation
    public MOCredentialStorage getCredentialStorage() {
        if(credentialStorage != null){
            return credentialStorage;
        }else{
            throw new RuntimeException("Provide the implementation class for MOCredentialStorage");
        }
    }

    public void setCredentialStorage(MOCredentialStorage credentialStorage) {
        MyOrder.credentialStorage = credentialStorage;

        String sessionKey = getCredentialStorage().get(LOGIN_SESSION_KEY);
        if(sessionKey != null && !sessionKey.equals("")){
            MOApiConnection.setSessionId(sessionKey);
            // Restore the phone for authentication
            MOApiConnection.setPhone(getPhoneNumber());
            loggedIn = true;
        }
    }

    // Payment provider management
    public Set<PaymentProvider> getAvailablePaymentProviders() {
        return availablePaymentTransactions.keySet();
    }

    public void setAvailablePaymentTransactions(Map<PaymentProvider, Class<MOTransaction>> availablePaymentTransactions) {
        this.availablePaymentTransactions = availablePaymentTransactions;
    }

    public Double getBalance() {
        return balance;
    }

    public void setConfiguredPaymentProviders(Set<PaymentProvider> providers){
        for(PaymentProvider provider : providers){
            if (!availablePaymentTransactions.containsKey(provider)){
                throw new RuntimeException("Provider "+provider.getName()+" does not exist");
            }
        }
        if(!providers.contains("MiniTix")){
            //Add Minitix.It should be available by default
            providers = new HashSet<PaymentProvider>(providers);
            providers.add(new PaymentProvider(true,true, "MiniTix", 1, false, null));
        }
        configuredPaymentProviders = providers;
    }

    public Set<PaymentProvider> getConfiguredPaymentProviders() {
        return configuredPaymentProviders;
    }

    /**
     * Points to the current transaction (if any)
     * This is always the last transaction that was started.
     */
    public MOTransaction getCurrentTransaction() {
        return currentTransaction;
    }

    private void checkAndUpdatePreviousTransaction() {
        if (currentTransaction==null) {
            return;
        }
        currentTransaction.cancel();
    }

    public List<OrderHistory> loadPurchaseHistory() throws Exception{
        String path = "GetHistory";
        Map<String,Object> response = load(path,null);
        JSONArray array = (JSONArray) response.get("History");
        if(array!= null && array.length()>0){
            final int length = array.length();
            List<OrderHistory> orderHistory = new ArrayList<OrderHistory>();

            for(int i=0;i<length;i++){
                orderHistory.add(new OrderHistory(array.getJSONObject(i)));
            }
            return orderHistory;
        }
        return null;

    }

    public Map<String,Object> loadWalletHistory() throws Exception{
        String path = "GetMinitixHistory";
        return load(path,null);
    }


    public Map<String,Object> load(String path, Map<String,Object> params) throws Exception{
        try{
            return MOApiConnection.load(path,params);
        }catch (MyOrderAPIException e){
            if(e.getErrorCode().equalsIgnoreCase("SESSION_ERROR")){
                MOApiConnection.setSessionId(null);
                loggedIn = false;
                if(hasSavedCredentials()){
                    login();
                    return MOApiConnection.load(path,params);
                }else{
                    throw e;
                }
            }else{
                throw e;
            }
        }
    }

    public String getDefaultMerchantDescription() {
        return defaultMerchantDescription;
    }

    public void setDefaultMerchantDescription(String defaultMerchantDescription) {
        this.defaultMerchantDescription = defaultMerchantDescription;
    }



    /*
	 * VerifyPaymentOrderListener
	 */

    public VerifyPaymentOrderListener getVerifyPaymentOrderListener() {
        return verifyPaymentOrderListener;
    }

    public void setVerifyPaymentOrderListener(
            VerifyPaymentOrderListener verifyPaymentOrderListener) {
        this.verifyPaymentOrderListener = verifyPaymentOrderListener;
    }

    public String getIdealReturnUrl() {
        return idealReturnUrl;
    }
    public void setIdealReturnUrl(String idealReturnUrl) {
        this.idealReturnUrl = idealReturnUrl;
    }

}
