/*
 * Gson fills the four fields by name, and missing numbers read as 0. data is kept as text and
 * never decoded here.
 */
package com.telbevo.ldk.model;

import com.google.gson.Gson;

/**
 * The bytes read from a memory, as the server sends them.
 */
public class ReadMemoryResponse {

    private int memoryId;
    private int offset;
    private int length;
    private String data;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
