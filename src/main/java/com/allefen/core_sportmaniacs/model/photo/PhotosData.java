/*
 * Holds the photo list as an ArrayList, null when never set.
 */
package com.allefen.core_sportmaniacs.model.photo;

import java.util.ArrayList;

public class PhotosData {

    private ArrayList<Photo> photos;

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
