/*
 * Shows a message as a short Android toast.
 */
package com.ellenix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast; call it on the UI thread.
     */
    public static void quickToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
