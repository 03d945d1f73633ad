package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;

/**
 * Model definition for ListPhotoResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class ListPhotoResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<Photo> photoList;

    static {
        // registers Photo with the JSON parser's null handling for list elements
        Data.nullOf(Photo.class);
    }

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<Photo> getPhotoList() {
        // Null when the body has no photoList key. Data.nullOf in the static block builds a Photo
        // instance when the class loads, so Photo must keep a no-argument constructor or loading
        // this class fails.
        return photoList;
    }

    /**
     * @param photoList photoList or {@code null} for none
     */
    public ListPhotoResponse setPhotoList(java.util.List<Photo> photoList) {
        this.photoList = photoList;
        return this;
    }

    @Override
    public ListPhotoResponse set(String fieldName, Object value) {
        return (ListPhotoResponse) super.set(fieldName, value);
    }

    @Override
    public ListPhotoResponse clone() {
        return (ListPhotoResponse) super.clone();
    }

}
