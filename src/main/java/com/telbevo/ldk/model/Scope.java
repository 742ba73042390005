/*
 * Sent inside LicenseRequest. Gson leaves out a list that is null, so a scope holding only keyId
 * carries no productId.
 */
package com.telbevo.ldk.model;

import java.util.List;

/**
 * Limits a login to the given keys and products.
 */
public class Scope {

    private List<String> keyId;
    private List<Integer> productId;

    public void setKeyId(List<String> keyId) {
        this.keyId = keyId;
    }

    public void setProductId(List<Integer> productId) {
        this.productId = productId;
    }
}
