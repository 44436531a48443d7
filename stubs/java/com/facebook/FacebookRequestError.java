/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError, written for
 * this project: why a stand-in Request failed (Response.getError()).
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + errorMessage + "}";
    }
}
