package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for ListMediaResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class ListMediaResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<Media> mediaList;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private com.google.api.client.util.DateTime timestamp;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<Media> getMediaList() {
        // Null, not empty, when the body has no mediaList key. An empty JSON array gives an empty
        // list, so callers handle both cases.
        return mediaList;
    }

    /**
     * @param mediaList mediaList or {@code null} for none
     */
    public ListMediaResponse setMediaList(java.util.List<Media> mediaList) {
        // Keeps the given list itself, so changes made to it afterwards show up here.
        this.mediaList = mediaList;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public com.google.api.client.util.DateTime getTimestamp() {
        // Parsed from RFC 3339 text into DateTime. Text in any other format makes parsing of the
        // whole response fail.
        return timestamp;
    }

    /**
     * @param timestamp timestamp or {@code null} for none
     */
    public ListMediaResponse setTimestamp(com.google.api.client.util.DateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public ListMediaResponse set(String fieldName, Object value) {
        return (ListMediaResponse) super.set(fieldName, value);
    }

    @Override
    public ListMediaResponse clone() {
        return (ListMediaResponse) super.clone();
    }

}
