/*
 * Read-only holder of the MG2 config values. It has no setters, so each field keeps whatever the
 * object was built or deserialized with.
 */
package com.obdaro.paywall.support.mg2;

/** The "data" of an MG2 paywall config: endpoints, the request header values and the entitlement. */
public class ConfigData {
    /**
     * Strings that were never filled stay null, and the getters return them with no default.
     */
    private String authenticateUrl;
    private String authorizeUrl;
    private String authToken;
    private String sourceSystem;
    private String mediaGroup;
    private String clientCode;
    private String paperCode;
    private String entitlementCode;
    /**
     * Stays 0 when the value was never filled.
     */
    private int loginValidDurationDays;

    public String getAuthenticateUrl() {
        return authenticateUrl;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public String getMediaGroup() {
        return mediaGroup;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getPaperCode() {
        return paperCode;
    }

    public String getEntitlementCode() {
        return entitlementCode;
    }

    public int getLoginValidDurationDays() {
        return loginValidDurationDays;
    }
}
