package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for Photo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class Photo extends GenericJson {

    @Override
    public Photo set(String fieldName, Object value) {
        return (Photo) super.set(fieldName, value);
    }

    @Override
    public Photo clone() {
        return (Photo) super.clone();
    }

}
