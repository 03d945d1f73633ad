package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for Media.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class Media extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String id;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String url;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String mediaType;

    /**
     * @return value or {@code null} for none
     */
    public String getId() {
        return id;
    }

    /**
     * @param id id or {@code null} for none
     */
    public Media setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url url or {@code null} for none
     */
    public Media setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * @param mediaType mediaType or {@code null} for none
     */
    public Media setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public Media set(String fieldName, Object value) {
        return (Media) super.set(fieldName, value);
    }

    @Override
    public Media clone() {
        return (Media) super.clone();
    }

}
