/*
 * An answer whose data is a list of photos.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;

public class PhotosResponse extends DataResponse<ArrayList<Photo>> {
}
