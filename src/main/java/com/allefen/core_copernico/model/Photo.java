/*
 * A photo's id and its URL.
 */
package com.allefen.core_copernico.model;

public class Photo {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
