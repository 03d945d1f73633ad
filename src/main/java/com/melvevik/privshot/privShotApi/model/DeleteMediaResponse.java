package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for DeleteMediaResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class DeleteMediaResponse extends GenericJson {

    @Override
    public DeleteMediaResponse set(String fieldName, Object value) {
        // No fields are declared, so every key in the response body lands in the generic map and
        // is read with get.
        return (DeleteMediaResponse) super.set(fieldName, value);
    }

    @Override
    public DeleteMediaResponse clone() {
        return (DeleteMediaResponse) super.clone();
    }

}
