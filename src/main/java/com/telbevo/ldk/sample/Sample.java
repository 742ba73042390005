/*
 * Reads settings from configure.properties into static fields and builds an LdkRuntimeRestAPI
 * client in one of three authentication modes. It then calls the client in a fixed order: login,
 * then key, product, feature and memory listings, then refresh, memory read and logout. The last
 * three run only when login returned a non-empty session id. loadProperties must run first,
 * because main and getAccessToken read the fields it fills. Host, domain, user and process details
 * go into a ClientInfo sent with the login request, each non-null result is logged, and any
 * exception ends the run with its message logged at INFO.
 */
package com.telbevo.ldk.sample;

import com.google.gson.Gson;
import com.telbevo.ldk.api.LdkRuntimeRestAPI;
import com.telbevo.ldk.model.ClientInfo;
import com.telbevo.ldk.model.FeaturesResponse;
import com.telbevo.ldk.model.KeysResponse;
import com.telbevo.ldk.model.LicenseRequest;
import com.telbevo.ldk.model.LicenseResponse;
import com.telbevo.ldk.model.LogoutResponse;
import com.telbevo.ldk.model.MemoriesResponse;
import com.telbevo.ldk.model.ProductsResponse;
import com.telbevo.ldk.model.ReadMemoryResponse;
import com.telbevo.ldk.model.Scope;
import com.telbevo.ldk.util.ServiceUtil;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Sample {

    /**
     * The initial values here are replaced by loadProperties. Properties.getProperty returns null
     * for an absent key, so a key missing from the file leaves its field null rather than at the
     * value shown.
     */
    private static String clientIdentity = "";
    private static String vendorId = "37515";
    private static String featureId = "0";
    private static String endpointScheme = "http";
    private static String serverAddr = "localhost";
    private static String serverPort = "1947";
    private static String userName = "";
    private static String keyId = "";
    private static String productId = "";
    private static String userId = "";
    private static String clientId = "";
    private static String clientSecret = "";
    private static String accessTokenUrl = "";

    private static String authType = ""; //identity or accesstoken

    private static String memoryId = "";
    private static String offset = "";
    private static String length = "";
    /**
     * Stays false unless the file holds "true" in any letter case. For example, "True" sets it,
     * while "yes" or an absent key leaves it false.
     */
    private static Boolean fullInfo = false;
    /**
     * Null means no keep-alive timeout is put on the login request.
     */
    private static Integer keepAliveTimeout = null;
    
    /**
     * The stream is opened through ServiceUtil and closed by try-with-resources once loading ends.
     * Every field is assigned only after the whole file is read.
     */
    public static void loadProperties() throws Exception {
        Properties prop = new Properties();
        try (InputStream input = ServiceUtil.getInputStream("configure.properties")) {
            // load a properties file
            prop.load(input);
        }

        // get the property values
        vendorId = prop.getProperty("vendorId");
        clientIdentity = prop.getProperty("clientIdentity");
        featureId = prop.getProperty("featureId");
        keyId = prop.getProperty("keyId");
        productId = prop.getProperty("productId");
        endpointScheme = prop.getProperty("endpointScheme");
        serverAddr = prop.getProperty("serverAddr");
        serverPort = prop.getProperty("serverPort");
        authType = prop.getProperty("authType");
        userId = prop.getProperty("userId");
        clientId = prop.getProperty("clientId");
        clientSecret = prop.getProperty("clientSecret");
        accessTokenUrl = prop.getProperty("accessTokenUrl");
        // This branch only ever sets the flag to true. Nothing here resets it to false.
        if (prop.getProperty("fullInfo") != null && prop.getProperty("fullInfo").equalsIgnoreCase("true")) {
            fullInfo = true;
        }
        // Taken from the JVM system property, not from the file.
        userName = System.getProperty("user.name");
        memoryId = prop.getProperty("memoryId");
        offset = prop.getProperty("offset");
        length = prop.getProperty("length");

        // A value that does not parse, such as "30s", logs a warning and leaves keepAliveTimeout
        // as it was, null on a first load. An empty or absent value is skipped without a warning.
        String keepAliveTimeoutStr = prop.getProperty("keepAliveTimeout");
        if (keepAliveTimeoutStr != null && !keepAliveTimeoutStr.isEmpty()) {
            try {
                keepAliveTimeout = Integer.parseInt(keepAliveTimeoutStr);
            } catch (NumberFormatException e) {
                Logger.getLogger("java_ws_sample").log(Level.WARNING, "Invalid keepAliveTimeout in configure.properties: {0}", keepAliveTimeoutStr);
            }
        }
    }

    /**
     * Falls back to "localhost" when the local address cannot be resolved.
     */
    public static String getHostName() {
        //get hostname
        try {
            java.net.InetAddress localhost = java.net.InetAddress.getLocalHost();
            return localhost.getHostName();
        } catch (java.net.UnknownHostException ex) {
            return "localhost";
        }
    }

    /**
     * Falls back to an empty string when the local address cannot be resolved.
     */
    public static String getDomainName() {
        //get fully qualified domain name
        try {
            java.net.InetAddress localhost = java.net.InetAddress.getLocalHost();
            return localhost.getCanonicalHostName();
        } catch (java.net.UnknownHostException ex) {
            return "";
        }
    }    
    
    /**
     * Requests a token with the OAuth 2.0 client-credentials grant, sending clientId and
     * clientSecret as a form-encoded POST to accessTokenUrl. Any exception, whether network,
     * parsing or a null parse result, is swallowed and yields an empty string.
     */
    public static String getAccessToken() {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(accessTokenUrl);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("grant_type", "client_credentials"));
            nvps.add(new BasicNameValuePair("client_id", clientId));
            nvps.add(new BasicNameValuePair("client_secret", clientSecret));
            
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));            
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                Gson gson = new Gson();
                // The body is parsed whatever the HTTP status. An empty body makes Gson return
                // null, so the next line throws, and the catch turns that into "".
                AccessTokenInfo token = gson.fromJson(EntityUtils.toString(response.getEntity()), AccessTokenInfo.class);
                return token.getAccessToken();
            }
        } catch (Exception e) {
            return "";
        }        
    }
    
    /**
     * Takes the text before the first '@' in the runtime name. For example, "12345@build01" gives
     * "12345", and a name with no '@' is returned whole.
     */
    public final static String getProcessID() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        return jvmName.split("@")[0];
    }

    public static void main(String[] args) {
        try {
            //1. Load from properties file
            loadProperties();
            
            Logger logger = Logger.getLogger("java_ws_sample");

            LdkRuntimeRestAPI ldkRuntimeAPI = null;
            // A null authType, meaning the key is absent, builds a client with no identity. The
            // string checks below are case-sensitive, so "Identity" falls through to the invalid
            // branch, which returns before any service call.
            if (authType == null) {
                ldkRuntimeAPI = new LdkRuntimeRestAPI(vendorId, null, endpointScheme, serverAddr, serverPort);
            } else {
                if (authType.equals("identity")) {
                    //authentication - identity with LdkRuntimeRestAPI
                    ldkRuntimeAPI = new LdkRuntimeRestAPI(vendorId, clientIdentity, endpointScheme, serverAddr, serverPort);
                } else {
                    if (authType.equals("accesstoken")) {
                        //authentication - access token with LdkRuntimeRestAPI
                        ldkRuntimeAPI = new LdkRuntimeRestAPI(vendorId, getAccessToken(), userId, endpointScheme, serverAddr, serverPort);
                    } else {
                        logger.log(Level.SEVERE, "Invalid auth type!");
                        return;
                    }
                }
            }

            logger.log(Level.INFO, "Begin Calling Web service");

            logger.log(Level.INFO, "Start Call Login");
            //login
            LicenseRequest licenseRequest = new LicenseRequest();
            // A null or non-numeric featureId throws NumberFormatException. The outer catch then
            // ends the run before login.
            licenseRequest.setFeatureId(Integer.parseInt(featureId));
            licenseRequest.setFullInfo(fullInfo);
            if (keepAliveTimeout != null) {
                licenseRequest.setKeepAliveTimeout(keepAliveTimeout);
            }

            ClientInfo clientInfo = new ClientInfo();
            
            clientInfo.setDomainName(getDomainName());
            clientInfo.setHostName(getHostName());
            clientInfo.setUserName(userName);
            // The machine id reuses the host name.
            clientInfo.setMachineId(getHostName());  
            clientInfo.setProcessId(getProcessID());
            // The timestamp comes from the API object, not from local code.
            clientInfo.setClientDateTime(ldkRuntimeAPI.getCurrentDate());
            
            licenseRequest.setClientInfo(clientInfo);
            
            //scopes
            Scope scope = new Scope();
            // Each list holds at most one id. The scope is attached below only if at least one of
            // keyId or productId is non-empty.
            List<String> keyIds = null;
            if (keyId != null && !keyId.isEmpty()) {
                keyIds = new ArrayList<>();
                keyIds.add(keyId);
                scope.setKeyId(keyIds);
            }

            List<Integer> productIds = null;
            if (productId != null && !productId.isEmpty()) {
                productIds = new ArrayList<>();
                productIds.add(Integer.parseInt(productId));
                scope.setProductId(productIds);
            }

            if (keyIds != null || productIds != null) {
                licenseRequest.setScope(scope);
            }

            LicenseResponse licenseResponse = ldkRuntimeAPI.login(licenseRequest);
            // Stays empty when login returns null, which later skips refresh, memory read and
            // logout.
            String sessionId = "";
            if (licenseResponse != null) {
                logger.log(Level.INFO, "Login result - \n{0}", licenseResponse);
                sessionId = licenseResponse.getSessionId();
            }

            logger.log(Level.INFO, "Start Call getKeyList");
            //get key list
            KeysResponse getKeysResponse = ldkRuntimeAPI.getKeyList(0, 5);//get 5 elements

            if (getKeysResponse != null) {
                logger.log(Level.INFO, "getKeyList result - \n{0}", getKeysResponse);
            }

            logger.log(Level.INFO, "Start Call getProductList");
            //get product list
            ProductsResponse getProductsResponse = ldkRuntimeAPI.getProductList(0, 5);//get 5 elements

            if (getProductsResponse != null) {
                logger.log(Level.INFO, "getProductList result - \n{0}", getProductsResponse);
            }

            logger.log(Level.INFO, "Start Call getFeatureList");
            //get feature list           
            FeaturesResponse getFeaturesResponse = ldkRuntimeAPI.getFeatureList(0, 5);//get 5 elements

            if (getFeaturesResponse != null) {
                logger.log(Level.INFO, "getFeatureList result - \n{0}", getFeaturesResponse);
            }

            logger.log(Level.INFO, "Start Call getMemoryList");
            MemoriesResponse getMemoriesResponse = ldkRuntimeAPI.getMemoryList(0, 5);//get 5 elements

            if (getMemoriesResponse != null) {
                logger.log(Level.INFO, "getMemoryList result - \n{0}", getMemoriesResponse);
            }

            // Refresh, read and logout need the session from login, so they are gated on a
            // non-empty id.
            if (!sessionId.isEmpty()) {
                logger.log(Level.INFO, "Start Call Refresh Session");
                //refresh session
                LicenseResponse refreshSessionResponse = ldkRuntimeAPI.refreshSession();
                if (refreshSessionResponse != null) {
                    logger.log(Level.INFO, "Refresh Session result - \n{0}", refreshSessionResponse);
                }

                logger.log(Level.INFO, "Start Call Read Memory");
                //read memory
                ReadMemoryResponse readMemoryResponse = ldkRuntimeAPI.readMemory(Integer.parseInt(memoryId), Integer.parseInt(offset), Integer.parseInt(length));

                if (readMemoryResponse != null) {
                    logger.log(Level.INFO, "Read Memory result - \n{0}", readMemoryResponse);
                }

                logger.log(Level.INFO, "Start Call Logout");
                //logout
                LogoutResponse logoutResponse = ldkRuntimeAPI.logout();

                // An error code of 0 is treated as success. Any other code logs the whole
                // response.
                if (logoutResponse.getErrorCode() == 0) {
                    logger.log(Level.INFO, "Logout result - Success");
                } else {
                    logger.log(Level.INFO, "Logout result - \n{0}", logoutResponse);
                }
            }

            logger.log(Level.INFO, "End Calling Web service");
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace, at INFO level.
            Logger.getLogger("java_ws_sample").log(Level.INFO, ex.getMessage());
        }
    }
}
