/*
 * A photo's id and URL. It implements Serializable, and both fields are Strings.
 */
package com.allefen.core_sportmaniacs.model.photo;

import java.io.Serializable;

public class Photo implements Serializable {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
