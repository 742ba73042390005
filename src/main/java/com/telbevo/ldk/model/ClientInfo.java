/*
 * Carries the client's details into the login body. It has setters only, because Gson reads its
 * private fields directly when login serializes the LicenseRequest that holds it. Any field left
 * unset stays null and is left out of the JSON.
 */
package com.telbevo.ldk.model;

/**
 * The client that asks for a licence, sent in the login body.
 */
public class ClientInfo {

    private String domainName;
    private String hostName;
    private String userName;
    private String machineId;
    private String processId;
    private String clientDateTime;

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setClientDateTime(String clientDateTime) {
        this.clientDateTime = clientDateTime;
    }
}
