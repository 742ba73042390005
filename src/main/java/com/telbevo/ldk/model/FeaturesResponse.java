/*
 * Gson fills total and features by field name and ignores any other fields in the answer. toString
 * writes them back as JSON, leaving out a null list.
 */
package com.telbevo.ldk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One page of the feature list, and how many entries the list holds in all.
 */
public class FeaturesResponse {

    private int total;
    private List<JsonObject> features;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
