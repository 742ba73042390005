/*
 * Each product stays an untyped JsonObject, so every field the server sends survives into
 * toString's JSON. A missing total reads as 0.
 */
package com.telbevo.ldk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One page of the product list, and how many entries the list holds in all.
 */
public class ProductsResponse {

    private int total;
    private List<JsonObject> products;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
