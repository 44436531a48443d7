/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Session, written for this project: a
 * plain sign-in. Opening with login allowed signs the user in at once (no Facebook UI) with the
 * basic permission; requestNewPublishPermissions grants the permissions asked for. The token and
 * its permissions are kept in a token cache (SharedPreferences), so a new Session finds a cached
 * token (CREATED_TOKEN_LOADED) until closeAndClearTokenInformation clears it. Every state change
 * is reported to the session's StatusCallbacks on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** A request for more permissions on an open session. */
    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<String>(permissions)
                    : new ArrayList<String>();
        }

        List<String> getPermissions() {
            return permissions;
        }
    }

    private static final String CACHE = "com.facebook.Session.TokenCache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final List<String> BASIC_PERMISSIONS = Arrays.asList("public_profile");

    private static Session activeSession;
    /** Callbacks of resumed UiLifecycleHelpers: they follow whichever session is active. */
    static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String token;

    public Session(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences cache = cache();
        token = cache.getString(KEY_TOKEN, null);
        if (token != null) {
            String saved = cache.getString(KEY_PERMISSIONS, "");
            if (saved.length() > 0) {
                permissions.addAll(Arrays.asList(saved.split(",")));
            }
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        Session old;
        synchronized (Session.class) {
            old = activeSession;
            if (old == session) {
                return;
            }
            activeSession = session;
        }
        // The real SDK announces the change with local broadcasts, which UiLifecycleHelper
        // receives; here the callbacks of resumed helpers are moved from the old session to the
        // new one directly.
        List<StatusCallback> following;
        synchronized (activeSessionCallbacks) {
            following = new ArrayList<StatusCallback>(activeSessionCallbacks);
        }
        for (StatusCallback callback : following) {
            if (old != null) {
                old.removeCallback(callback);
            }
            if (session != null) {
                session.addCallback(callback);
            }
        }
    }

    /**
     * Makes a new session active and opens it: from the token cache, or, when allowLoginUI is true,
     * by signing in. Returns null (and changes nothing) when it could not be opened.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.open();
        return session;
    }

    final synchronized SessionState getState() {
        return state;
    }

    public final synchronized boolean isOpened() {
        return state.isOpened();
    }

    public final synchronized boolean isClosed() {
        return state.isClosed();
    }

    public final synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** Grants the requested permissions to this open session (the user accepts). */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        synchronized (this) {
            if (!state.isOpened()) {
                throw new UnsupportedOperationException(
                        "Session: an attempt was made to request new permissions for a session that is not currently open.");
            }
            for (String permission : request.getPermissions()) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            state = SessionState.OPENED_TOKEN_UPDATED;
            saveToken();
        }
        notifyCallbacks();
    }

    /** Closes the session and clears the cached token. */
    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            cache().edit().clear().commit();
            token = null;
            permissions.clear();
            state = SessionState.CLOSED;
        }
        notifyCallbacks();
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** Opens from the cached token, or signs in with the basic permission. */
    void open() {
        synchronized (this) {
            // Opening a session that is already open or closed does nothing here, whereas the real
            // SDK throws UnsupportedOperationException.
            if (state.isOpened() || state.isClosed()) {
                return;
            }
            if (token == null) {
                // The token is a random string made on the device, not one issued by Facebook as
                // in the real SDK.
                token = UUID.randomUUID().toString();
                permissions.clear();
                permissions.addAll(BASIC_PERMISSIONS);
            }
            state = SessionState.OPENED;
            saveToken();
        }
        notifyCallbacks();
    }

    private SharedPreferences cache() {
        return appContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    private void saveToken() {
        cache().edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", permissions))
                .commit();
    }

    private void notifyCallbacks() {
        final SessionState reported;
        synchronized (this) {
            reported = state;
        }
        final List<StatusCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<StatusCallback>(callbacks);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, reported, null);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }
}
