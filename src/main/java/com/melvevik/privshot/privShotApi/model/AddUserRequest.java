package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for AddUserRequest.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class AddUserRequest extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private ClientInfo clientInfo;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String plan;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String purchaseToken;

    /**
     * @return value or {@code null} for none
     */
    public ClientInfo getClientInfo() {
        // When this body is serialized, null fields are left out. Sending an explicit JSON null
        // needs the placeholder from Data.nullOf instead.
        return clientInfo;
    }

    /**
     * @param clientInfo clientInfo or {@code null} for none
     */
    public AddUserRequest setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getPlan() {
        return plan;
    }

    /**
     * @param plan plan or {@code null} for none
     */
    public AddUserRequest setPlan(String plan) {
        // On this side plan is free text, and no allowed values are checked before sending.
        this.plan = plan;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * @param purchaseToken purchaseToken or {@code null} for none
     */
    public AddUserRequest setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    @Override
    public AddUserRequest set(String fieldName, Object value) {
        // A fieldName of clientInfo, plan or purchaseToken sets that field. Any other name adds an
        // extra JSON key to the body.
        return (AddUserRequest) super.set(fieldName, value);
    }

    @Override
    public AddUserRequest clone() {
        return (AddUserRequest) super.clone();
    }

}
