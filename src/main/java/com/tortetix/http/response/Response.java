/*
 * Holds the result of a request as immutable values filled in through Builder: status code, status
 * message, server header and body text. The builder accepts a method, content type and length but
 * keeps none of them, so only those four values reach the Response. Both the builder and the
 * Response treat codes 200 through 299 as success.
 */
package com.tortetix.http.response;

/**
 * What a request got back: status, a few headers and the body as text.
 */
public class Response {
    private final int code;
    private final String message;
    private final String server;
    private final String body;

    private Response(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.server = builder.server;
        this.body = builder.body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getServer() {
        return server;
    }

    public String getBody() {
        return body;
    }

    /**
     * The range is half-open: 200 and 299 succeed, but 300 does not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        // A null message or body prints as "null".
        return code + " " + message + " " + body;
    }

    /**
     * Each setter returns the builder so calls can be chained. Fields that are never set stay 0 or
     * null, so a response built without code() is not successful.
     */
    public static class Builder {
        private int code;
        private String message;
        private String server;
        private String body;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        // Request hands on the method, content type and length too; nothing reads them.
        public Builder method(String method) {
            return this;
        }

        public Builder contentType(String contentType) {
            return this;
        }

        public Builder server(String server) {
            this.server = server;
            return this;
        }

        public Builder contentLength(int contentLength) {
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Lets whoever builds the response test the status before calling build().
         */
        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
