package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for DeleteMediaRequest.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class DeleteMediaRequest extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<String> idList;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<String> getIdList() {
        return idList;
    }

    /**
     * @param idList idList or {@code null} for none
     */
    public DeleteMediaRequest setIdList(java.util.List<String> idList) {
        // Keeps the caller's list itself, so later changes to it alter what gets sent. An empty
        // list is sent as [], while null leaves idList out.
        this.idList = idList;
        return this;
    }

    @Override
    public DeleteMediaRequest set(String fieldName, Object value) {
        return (DeleteMediaRequest) super.set(fieldName, value);
    }

    @Override
    public DeleteMediaRequest clone() {
        return (DeleteMediaRequest) super.clone();
    }

}
