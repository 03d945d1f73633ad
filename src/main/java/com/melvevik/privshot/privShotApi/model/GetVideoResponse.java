package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for GetVideoResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class GetVideoResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String url;

    /**
     * @return value or {@code null} for none
     */
    public String getUrl() {
        // Null when the server omits url. It is plain text here and is not parsed or checked as a
        // URL.
        return url;
    }

    /**
     * @param url url or {@code null} for none
     */
    public GetVideoResponse setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetVideoResponse set(String fieldName, Object value) {
        // Setting url by name writes this field; other names go to the generic map.
        return (GetVideoResponse) super.set(fieldName, value);
    }

    @Override
    public GetVideoResponse clone() {
        return (GetVideoResponse) super.clone();
    }

}
