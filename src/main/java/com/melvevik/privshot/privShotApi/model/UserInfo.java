package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for UserInfo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class UserInfo extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String email;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String plan;

    /**
     * @return value or {@code null} for none
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email email or {@code null} for none
     */
    public UserInfo setEmail(String email) {
        this.email = email;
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
    public UserInfo setPlan(String plan) {
        this.plan = plan;
        return this;
    }

    @Override
    public UserInfo set(String fieldName, Object value) {
        return (UserInfo) super.set(fieldName, value);
    }

    @Override
    public UserInfo clone() {
        return (UserInfo) super.clone();
    }

}
