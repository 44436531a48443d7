/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.HttpMethod, written for this project.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
