package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for ClientInfo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class ClientInfo extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String clientPublicKeyBase64;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String clientPrivateKeyBase64;

    /**
     * @return value or {@code null} for none
     */
    public String getClientPublicKeyBase64() {
        return clientPublicKeyBase64;
    }

    /**
     * @param clientPublicKeyBase64 clientPublicKeyBase64 or {@code null} for none
     */
    public ClientInfo setClientPublicKeyBase64(String clientPublicKeyBase64) {
        this.clientPublicKeyBase64 = clientPublicKeyBase64;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getClientPrivateKeyBase64() {
        return clientPrivateKeyBase64;
    }

    /**
     * @param clientPrivateKeyBase64 clientPrivateKeyBase64 or {@code null} for none
     */
    public ClientInfo setClientPrivateKeyBase64(String clientPrivateKeyBase64) {
        this.clientPrivateKeyBase64 = clientPrivateKeyBase64;
        return this;
    }

    @Override
    public ClientInfo set(String fieldName, Object value) {
        return (ClientInfo) super.set(fieldName, value);
    }

    @Override
    public ClientInfo clone() {
        return (ClientInfo) super.clone();
    }

}
