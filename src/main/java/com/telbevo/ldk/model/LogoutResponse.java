/*
 * Filled by Gson from a granted logout's answer or from the stored error body. A missing errorCode
 * reads as 0.
 */
package com.telbevo.ldk.model;

import com.google.gson.Gson;

/**
 * The answer to a logout: errorCode 0 on success, else the server's error code and message.
 */
public class LogoutResponse {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
