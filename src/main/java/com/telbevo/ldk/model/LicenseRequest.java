/*
 * Wrapper types let each option stay null and so be left out; featureId 0 is sent as 0, which a
 * bare int could not leave out. Gson writes the fields in declared order, which the test's login
 * body check relies on.
 */
package com.telbevo.ldk.model;

/**
 * The login body, sent as JSON; fields left null are not sent.
 */
public class LicenseRequest {

    private Integer featureId;
    private Boolean fullInfo;
    private Integer keepAliveTimeout;
    private ClientInfo clientInfo;
    private Scope scope;

    public void setFeatureId(Integer featureId) {
        this.featureId = featureId;
    }

    public void setFullInfo(Boolean fullInfo) {
        this.fullInfo = fullInfo;
    }

    public void setKeepAliveTimeout(Integer keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }
}
