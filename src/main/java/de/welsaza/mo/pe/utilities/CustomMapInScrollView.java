package de.welsaza.mo.pe.utilities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment for use inside a ScrollView. Its view is wrapped in a layout that reports every
 * touch down and up to the listener before the map gets it, so the screen can stop the ScrollView
 * from taking over map drags (ZoneActivity calls requestDisallowInterceptTouchEvent there).
 */
public class CustomMapInScrollView extends SupportMapFragment {

    private OnTouchListener mListener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        if (mapView != null)
            touchableWrapper.addView(mapView);
        return touchableWrapper;
    }

    /**
     * Passes every event on unchanged; only ACTION_DOWN and ACTION_UP also call the listener, when
     * one is set.
     */
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (mListener != null)
                        mListener.onTouch();
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
