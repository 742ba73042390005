/*
 * Gson reads only sessionId from the answer and drops all else, so toString shows the session id
 * alone.
 */
package com.telbevo.ldk.model;

import com.google.gson.Gson;

/**
 * The answer to a login or a session refresh.
 */
public class LicenseResponse {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
