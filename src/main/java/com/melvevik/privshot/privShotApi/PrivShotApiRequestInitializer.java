package com.melvevik.privshot.privShotApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * PrivShot API request initializer for setting properties like key and userIp. Override
 * {@link #initializePrivShotApiRequest} to change every PrivShot API request before it is sent.
 */
public class PrivShotApiRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

    public PrivShotApiRequestInitializer() {
        super();
    }

    @Override
    public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws IOException {
        super.initializeJsonRequest(request);
        initializePrivShotApiRequest((PrivShotApiRequest<?>) request);
    }

    /**
     * Initializes PrivShot API request; the default does nothing.
     */
    protected void initializePrivShotApiRequest(PrivShotApiRequest<?> request) throws IOException {
    }
}
