/*
 * Answer to the photo lookups, with a PhotosData holding the list.
 */
package com.allefen.core_sportmaniacs.model.photo;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class PhotosResponse extends SmResponse<PhotosData> {
}
