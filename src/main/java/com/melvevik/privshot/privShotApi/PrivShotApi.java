/*
 * A typed client for the backend. Each action method creates a request object tied to this client,
 * runs initialize on it and returns it unsent, so the caller can set optional fields before
 * sending it. The device, user, media and video accessors return a new holder object on each call;
 * the holders keep no state and build requests against the outer client. The root URL is fixed
 * when a Builder is constructed.
 */
package com.melvevik.privshot.privShotApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.melvevik.privshot.privShotApi.model.AddMediaResponse;
import com.melvevik.privshot.privShotApi.model.AddUserRequest;
import com.melvevik.privshot.privShotApi.model.DeleteMediaRequest;
import com.melvevik.privshot.privShotApi.model.DeleteMediaResponse;
import com.melvevik.privshot.privShotApi.model.GetVideoResponse;
import com.melvevik.privshot.privShotApi.model.ListMediaResponse;
import com.melvevik.privshot.privShotApi.model.LogRequest;
import com.melvevik.privshot.privShotApi.model.RegisterDeviceRequest;
import com.melvevik.privshot.privShotApi.model.RegisterDeviceResponse;
import com.melvevik.privshot.privShotApi.model.UserInfo;

import java.io.IOException;

/**
 * Service definition for PrivShotApi (v1).
 *
 * <p>
 * The root URL is the system property {@link #ROOT_URL_PROPERTY} when it is set (for example the
 * replacement server on this machine), otherwise {@link #DEFAULT_ROOT_URL}.
 * </p>
 */
public class PrivShotApi extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

    /**
     * Read only in the Builder constructor. Setting it after a Builder exists does not change that
     * Builder.
     */
    public static final String ROOT_URL_PROPERTY = "privshot.api.rootUrl";

    /**
     * Joined after the root URL. Each REST_PATH below is resolved under root plus this path.
     */
    public static final String DEFAULT_SERVICE_PATH = "privShotApi/v1/";

    /**
     * Package-private, so clients are made through Builder.build.
     */
    PrivShotApi(Builder builder) {
        super(builder);
    }

    /**
     * Create a request for the method "log".
     */
    public Log log(LogRequest content) throws IOException {
        Log result = new Log(content);
        // initialize runs the client's request initializer, if one was set, before the request is
        // returned.
        initialize(result);
        return result;
    }

    public class Log extends PrivShotApiRequest<Void> {
        private static final String REST_PATH = "log";

        protected Log(LogRequest content) {
            // Void as the response class means no response body is parsed into an object.
            super(PrivShotApi.this, "POST", REST_PATH, content, Void.class);
        }
    }

    /**
     * The "device" collection of methods.
     */
    public Device device() {
        // A new holder on each call. The holder has no fields, so calls can be mixed freely.
        return new Device();
    }

    public class Device {

        public Register register(RegisterDeviceRequest content) throws IOException {
            Register result = new Register(content);
            initialize(result);
            return result;
        }

        public class Register extends PrivShotApiRequest<RegisterDeviceResponse> {
            /**
             * For example, with the default root this resolves to DEFAULT_ROOT_URL +
             * "privShotApi/v1/" + "device/register".
             */
            private static final String REST_PATH = "device/register";

            protected Register(RegisterDeviceRequest content) {
                super(PrivShotApi.this, "POST", REST_PATH, content, RegisterDeviceResponse.class);
            }
        }
    }

    /**
     * The "user" collection of methods.
     */
    public User user() {
        return new User();
    }

    public class User {

        public Add add(AddUserRequest content) throws IOException {
            Add result = new Add(content);
            initialize(result);
            return result;
        }

        public class Add extends PrivShotApiRequest<UserInfo> {
            private static final String REST_PATH = "user/add";

            protected Add(AddUserRequest content) {
                super(PrivShotApi.this, "POST", REST_PATH, content, UserInfo.class);
            }
        }
    }

    /**
     * The "media" collection of methods.
     */
    public Media media() {
        return new Media();
    }

    public class Media {

        public Add add(String filename) throws IOException {
            Add result = new Add(filename);
            initialize(result);
            return result;
        }

        public class Add extends PrivShotApiRequest<AddMediaResponse> {
            private static final String REST_PATH = "media/add/{filename}";

            @com.google.api.client.util.Key
            private String filename;

            @com.google.api.client.util.Key
            private String clientId;

            @com.google.api.client.util.Key
            private Long size;

            protected Add(String filename) {
                // No body is sent; everything travels in the URL.
                super(PrivShotApi.this, "POST", REST_PATH, null, AddMediaResponse.class);
                // A null filename throws NullPointerException here with this message, before any
                // request exists.
                this.filename = com.google.api.client.util.Preconditions.checkNotNull(filename, "Required parameter filename must be specified.");
            }

            /**
             * Returns this for chaining. A null value leaves the parameter out of the URL.
             */
            public Add setClientId(String clientId) {
                this.clientId = clientId;
                return this;
            }

            public Add setSize(Long size) {
                this.size = size;
                return this;
            }
        }

        /**
         * Inside Media, List names this request class, not java.util.List.
         */
        public List list() throws IOException {
            List result = new List();
            initialize(result);
            return result;
        }

        public class List extends PrivShotApiRequest<ListMediaResponse> {
            private static final String REST_PATH = "media/list";

            protected List() {
                // GET with null content, so no body is sent.
                super(PrivShotApi.this, "GET", REST_PATH, null, ListMediaResponse.class);
            }
        }

        public Delete delete(DeleteMediaRequest content) throws IOException {
            Delete result = new Delete(content);
            initialize(result);
            return result;
        }

        public class Delete extends PrivShotApiRequest<DeleteMediaResponse> {
            private static final String REST_PATH = "media/delete";

            protected Delete(DeleteMediaRequest content) {
                super(PrivShotApi.this, "POST", REST_PATH, content, DeleteMediaResponse.class);
            }
        }
    }

    /**
     * The "video" collection of methods.
     */
    public Video video() {
        return new Video();
    }

    public class Video {

        public Get get(String id) throws IOException {
            Get result = new Get(id);
            initialize(result);
            return result;
        }

        public class Get extends PrivShotApiRequest<GetVideoResponse> {
            /**
             * {id} is filled from the id field.
             */
            private static final String REST_PATH = "video/get/{id}";

            @com.google.api.client.util.Key
            private String id;

            protected Get(String id) {
                super(PrivShotApi.this, "GET", REST_PATH, null, GetVideoResponse.class);
                this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
            }
        }
    }

    /**
     * Builder for {@link PrivShotApi}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            // Falls back to DEFAULT_ROOT_URL when the system property is unset.
            super(transport, jsonFactory, System.getProperty(ROOT_URL_PROPERTY, DEFAULT_ROOT_URL), DEFAULT_SERVICE_PATH,
                    httpRequestInitializer, false);
        }

        @Override
        public PrivShotApi build() {
            return new PrivShotApi(this);
        }
    }
}
