package com.jalveza.datingapp.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalveza.datingapp.callbacks.IntCallback;

/**
 * Un toque en una fila de una lista (las tarjetas del radar, los mensajes del chat general y las filas del drawer de
 * NavigationDrawer): el callback recibe la posición de la fila tocada.
 */
final class RowTapListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    RowTapListener(Context context, final RecyclerView recyclerView, final IntCallback callback) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // While the adapter is changing, getChildAdapterPosition can return
                    // RecyclerView.NO_POSITION (-1), and that value is passed to the callback as
                    // it is.
                    callback.onValue(recyclerView.getChildAdapterPosition(child));
                }
                // The tap is consumed even when no row is under it.
                return true;
            }
        });
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Returning false never claims the gesture, so the rows keep their own touches and the
        // list still scrolls. For the same reason onTouchEvent above is never called.
        return false;
    }
}
