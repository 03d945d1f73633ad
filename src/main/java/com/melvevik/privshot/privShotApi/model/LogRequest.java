package com.melvevik.privshot.privShotApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for LogRequest.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the PrivShot
 * API.
 * </p>
 */
public final class LogRequest extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String message;

    /**
     * @return value or {@code null} for none
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message message or {@code null} for none
     */
    public LogRequest setMessage(String message) {
        // A null message leaves the key out of the body, so the server sees no message field at
        // all rather than a JSON null.
        this.message = message;
        return this;
    }

    @Override
    public LogRequest set(String fieldName, Object value) {
        return (LogRequest) super.set(fieldName, value);
    }

    @Override
    public LogRequest clone() {
        return (LogRequest) super.clone();
    }

}
