/*
 * An answer whose data is one Photo.
 */
package com.allefen.core_copernico.model;

public class PhotoResponse extends DataResponse<Photo> {
}
