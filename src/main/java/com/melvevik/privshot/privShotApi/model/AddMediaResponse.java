package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for AddMediaResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class AddMediaResponse extends GenericJson {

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
        // Every field stays null when the response body omits it, so check before use. Keys this
        // class does not declare are kept and can be read with get.
        return clientInfo;
    }

    /**
     * @param clientInfo clientInfo or {@code null} for none
     */
    public AddMediaResponse setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getResponseCode() {
        // Held as a String, so compare it as text, not as a number.
        return responseCode;
    }

    /**
     * @param responseCode responseCode or {@code null} for none
     */
    public AddMediaResponse setResponseCode(String responseCode) {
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
    public AddMediaResponse setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
        return this;
    }

    @Override
    public AddMediaResponse set(String fieldName, Object value) {
        // Returns this same object typed as AddMediaResponse so set calls can be chained.
        return (AddMediaResponse) super.set(fieldName, value);
    }

    @Override
    public AddMediaResponse clone() {
        return (AddMediaResponse) super.clone();
    }

}
