/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Request, written for this project: a
 * Graph API call that the stand-in service completes locally. It needs an open session, and a POST
 * that publishes (to .../photos or .../feed) needs the publish_actions permission; otherwise its
 * Response carries an error. The last executed request is kept (getLastExecutedRequest) so a test
 * can check what was posted.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static volatile Request lastExecutedRequest;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public final String getGraphPath() {
        return graphPath;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    final Callback getCallback() {
        return callback;
    }

    /** The request most recently executed (by a RequestAsyncTask), or null. */
    public static Request getLastExecutedRequest() {
        return lastExecutedRequest;
    }

    /** Runs the call and returns its outcome (on the calling thread). */
    Response execute() {
        lastExecutedRequest = this;
        if (session == null || !session.isOpened()) {
            return new Response(new FacebookRequestError("An open Session is required for " + graphPath));
        }
        // Permissions are checked here on the device, whereas the real SDK sends the call and
        // Facebook's server answers with the error.
        if (httpMethod == HttpMethod.POST && graphPath != null
                && (graphPath.endsWith("photos") || graphPath.endsWith("feed"))
                && !session.getPermissions().contains("publish_actions")) {
            return new Response(new FacebookRequestError("(#200) Requires extended permission: publish_actions"));
        }
        return new Response(null);
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + " " + parameters + "}";
    }
}
