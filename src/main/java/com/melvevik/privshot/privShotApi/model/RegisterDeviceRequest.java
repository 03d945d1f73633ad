package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for RegisterDeviceRequest.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class RegisterDeviceRequest extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<String> accountList;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<String> getAccountList() {
        return accountList;
    }

    /**
     * @param accountList accountList or {@code null} for none
     */
    public RegisterDeviceRequest setAccountList(java.util.List<String> accountList) {
        // The caller's list is kept by reference, so edits made before the request is sent are
        // included. Null omits accountList; an empty list sends [].
        this.accountList = accountList;
        return this;
    }

    @Override
    public RegisterDeviceRequest set(String fieldName, Object value) {
        // Returns this object as RegisterDeviceRequest for chaining.
        return (RegisterDeviceRequest) super.set(fieldName, value);
    }

    @Override
    public RegisterDeviceRequest clone() {
        return (RegisterDeviceRequest) super.clone();
    }

}
