package com.melvevik.privshot.privShotApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;

/**
 * Base class for PrivShot API requests, carrying the common query parameters.
 */

public abstract class PrivShotApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client   Google client
     * @param method   HTTP Method
     * @param uriTemplate  URI template for the path relative to the base URL
     * @param content  A POJO that can be serialized into JSON or {@code null}  for none
     * @param responseClass  response class to parse into
     */
    public PrivShotApiRequest(PrivShotApi client,
                                    String method,
                                    String uriTemplate,
                                    Object content,
                                    Class<T> responseClass) {
        // The client type is fixed to PrivShotApi here, which is what lets getAbstractGoogleClient
        // cast without a check.
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Data format for the response.
     */
    @com.google.api.client.util.Key
    private String alt;

    /**
     * Selector specifying which fields to include in a partial response.
     */
    @com.google.api.client.util.Key
    private String fields;

    /**
     * API key.
     */
    @com.google.api.client.util.Key
    private String key;

    /**
     * OAuth 2.0 token for the current user.
     */
    @com.google.api.client.util.Key("oauth_token")
    private String oauthToken;

    /**
     * Returns response with indentations and line breaks.
     */
    @com.google.api.client.util.Key
    private Boolean prettyPrint;

    /**
     * Arbitrary string assigned to a user, used for quota purposes.
     */
    @com.google.api.client.util.Key
    private String quotaUser;

    /** IP address of the site where the request originates. */
    @com.google.api.client.util.Key
    private String userIp;

    public String getAlt() {
        return this.alt;
    }

    public PrivShotApiRequest<T> setAlt(String alt) {
        this.alt = alt;
        return this;
    }

    public String getFields() {
        return this.fields;
    }

    public PrivShotApiRequest<T> setFields(String fields) {
        this.fields = fields;
        return this;
    }

    public String getKey() {
        return this.key;
    }

    public PrivShotApiRequest<T> setKey(String key) {
        this.key = key;
        return this;
    }

    public String getOauthToken() {
        return this.oauthToken;
    }

    /**
     * This one goes out under the wire name oauth_token rather than its Java field name. The other
     * fields use their field names unchanged.
     */
    public PrivShotApiRequest<T> setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
        return this;
    }

    public Boolean getPrettyPrint() {
        return this.prettyPrint;
    }

    /**
     * Boxed so that null can leave the parameter out altogether, which is not the same as sending
     * false.
     */
    public PrivShotApiRequest<T> setPrettyPrint(Boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        return this;
    }

    public String getQuotaUser() {
        return this.quotaUser;
    }

    public PrivShotApiRequest<T> setQuotaUser(String quotaUser) {
        this.quotaUser = quotaUser;
        return this;
    }

    public String getUserIp() {
        return this.userIp;
    }

    public PrivShotApiRequest<T> setUserIp(String userIp) {
        this.userIp = userIp;
        return this;
    }

    @Override
    public final PrivShotApi getAbstractGoogleClient() {
        // This cast cannot fail, because the only constructor takes a PrivShotApi.
        return (PrivShotApi) super.getAbstractGoogleClient();
    }

    @Override
    public PrivShotApiRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        // Narrows the return type so chained calls keep this class. The cast holds because the
        // superclass returns this same instance.
        return (PrivShotApiRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public PrivShotApiRequest<T> setRequestHeaders(HttpHeaders headers) {
        return (PrivShotApiRequest<T>) super.setRequestHeaders(headers);
    }

    @Override
    public PrivShotApiRequest<T> set(String parameterName, Object value) {
        // A name matching a @Key field above sets that field. Any other name is kept and sent as
        // an extra query parameter.
        return (PrivShotApiRequest<T>) super.set(parameterName, value);
    }
}
