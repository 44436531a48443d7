/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState, written for this
 * project: the states of the stand-in Session.
 */
package com.facebook;

/**
 * Has no OPENING or CLOSED_LOGIN_FAILED state, unlike the real enum.
 */
public enum SessionState {
    /** New, no token. */
    CREATED,
    /** New, with a token from the token cache; opens without asking the user. */
    CREATED_TOKEN_LOADED,
    OPENED,
    /** Still open, with a token that now carries more permissions. */
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
