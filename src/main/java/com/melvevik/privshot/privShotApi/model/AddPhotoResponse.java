package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for AddPhotoResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class AddPhotoResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private ClientInfo clientInfo;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String responseCode;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String uploadUrl;

    /**
     * @return value or {@code null} for none
     */
    public ClientInfo getClientInfo() {
        // Each field is null when the body lacks it. Undeclared keys survive parsing in the
        // generic map and can be read with get.
        return clientInfo;
    }

    /**
     * @param clientInfo clientInfo or {@code null} for none
     */
    public AddPhotoResponse setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getResponseCode() {
        // Held as a String, so callers compare it as text, not as a number.
        return responseCode;
    }

    /**
     * @param responseCode responseCode or {@code null} for none
     */
    public AddPhotoResponse setResponseCode(String responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * @param uploadUrl uploadUrl or {@code null} for none
     */
    public AddPhotoResponse setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
        return this;
    }

    @Override
    public AddPhotoResponse set(String fieldName, Object value) {
        // The covariant return lets set calls chain without a cast at the call site.
        return (AddPhotoResponse) super.set(fieldName, value);
    }

    @Override
    public AddPhotoResponse clone() {
        return (AddPhotoResponse) super.clone();
    }

}
