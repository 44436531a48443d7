/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Response, written for this project:
 * the outcome of a stand-in Request; getError() is null on success.
 */
package com.facebook;

public class Response {

    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
