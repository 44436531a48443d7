/*
 * FrameLayout that tells its hosting context whenever a touch gesture ends. On each ACTION_UP it
 * passes through interception, it calls the context's callback, then returns FrameLayout's own
 * result, so child views still receive every event unchanged.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInterection{
        public void onUpdateMapAfterUserInterection();
    }

    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor casts the context to the callback interface, so the hosting context
        // must implement it or construction throws ClassCastException.
        updateMapAfterUserInterection = (UpdateMapAfterUserInterection)context;
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateMapAfterUserInterection = (UpdateMapAfterUserInterection)context;
    }

    public TouchableWrapper(Context context) {
        super(context);
        updateMapAfterUserInterection = (UpdateMapAfterUserInterection)context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
