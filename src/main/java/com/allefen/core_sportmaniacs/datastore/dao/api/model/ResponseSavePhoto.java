/*
 * Answer type for both image uploads and for recoveryPassword, with a Photo as data.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

import com.allefen.core_sportmaniacs.model.SmResponse;
import com.allefen.core_sportmaniacs.model.photo.Photo;

public class ResponseSavePhoto extends SmResponse<Photo> {
}
