package com.telvetec.ralbetia.sdk.http.client;

/**
 * Public face of the REST client's server settings (URL and territory).
 */
public class RalbetiaRestClientManager {

    /**
     * @param territoryKey sent with every request from now on; null stops sending one
     */
    public static void setServerTerritory(String territoryKey) {
        RalbetiaRestClient.setServerTerritory(territoryKey);
    }

    public static String getServerUrl() {
        return RalbetiaRestClient.getServerUrl();
    }

    /**
     * Points the requests at another server (scheme and host, e.g. https://test.example.com),
     * until the URL is set again.
     */
    public static void setServerSettings(String formattedDomain) {
        RalbetiaRestClient.setServerUrl(formattedDomain);
    }

    public static void setServerUrl(String serverUrl) {
        RalbetiaRestClient.setServerUrl(serverUrl);
    }
}
