package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for RegisterDeviceResponse.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class RegisterDeviceResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private Boolean freeOfferAvailable;

    /**
     * @return value or {@code null} for none
     */
    public Boolean getFreeOfferAvailable() {
        // Boxed Boolean: null means the key was absent, so unboxing it directly, as in an if test,
        // throws NullPointerException.
        return freeOfferAvailable;
    }

    /**
     * @param freeOfferAvailable freeOfferAvailable or {@code null} for none
     */
    public RegisterDeviceResponse setFreeOfferAvailable(Boolean freeOfferAvailable) {
        this.freeOfferAvailable = freeOfferAvailable;
        return this;
    }

    @Override
    public RegisterDeviceResponse set(String fieldName, Object value) {
        // Any key other than freeOfferAvailable is kept in the generic map rather than rejected.
        return (RegisterDeviceResponse) super.set(fieldName, value);
    }

    @Override
    public RegisterDeviceResponse clone() {
        return (RegisterDeviceResponse) super.clone();
    }

}
