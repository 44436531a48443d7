/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.FacebookDialog, written for
 * this project: only the Callback and PendingCall types that UiLifecycleHelper.onActivityResult
 * takes. The stand-in SDK starts no native dialogs, so no call is ever pending.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

    private FacebookDialog() {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /** A native dialog call awaiting its activity result. */
    public static class PendingCall {
        private PendingCall() {
        }
    }
}
