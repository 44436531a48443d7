/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper, written for this
 * project: follows an activity's lifecycle for the stand-in Session. onCreate makes a session
 * active if there is none; while the activity is resumed its StatusCallback is attached to the
 * active session (and moves with it when another session becomes active), and a session with a
 * cached token is opened on resume.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is ignored, whereas the real helper first tries to restore the
        // session from it.
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (callback != null) {
            synchronized (Session.activeSessionCallbacks) {
                if (!Session.activeSessionCallbacks.contains(callback)) {
                    Session.activeSessionCallbacks.add(callback);
                }
            }
            if (session != null) {
                session.addCallback(callback);
            }
        }
        if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            session.open();
        }
    }

    /** Login and native dialogs finish at once in this stand-in, so no result is awaited here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }

    /**
     * Saves nothing, whereas the real helper stores the session and any pending dialog call in
     * outState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        if (callback != null) {
            synchronized (Session.activeSessionCallbacks) {
                Session.activeSessionCallbacks.remove(callback);
            }
            Session session = Session.getActiveSession();
            if (session != null) {
                session.removeCallback(callback);
            }
        }
    }

    public void onDestroy() {
    }
}
