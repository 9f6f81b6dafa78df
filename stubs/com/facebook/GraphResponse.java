/*
 * Stand-in for the Facebook SDK's GraphResponse (a sign-in service): only whether the request
 * failed.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
