/*
 * Gson keeps the initial value because it builds the object through the implicit no-argument
 * constructor.
 */
package com.telbevo.ldk.sample;

/**
 * The token service's JSON answer, as Gson reads it; access_token stays empty when the body has none.
 */
public class AccessTokenInfo {

    private String access_token = "";

    public String getAccessToken() {
        return access_token;
    }
}
