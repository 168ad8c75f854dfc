/*
 * Frame layout that reports swipes in four directions to an OnSwipeListener. onInterceptTouchEvent
 * takes the gesture away from the children once a move goes mostly sideways beyond the system
 * touch slop. onTouchEvent then compares the down and up points and picks one direction.
 * Horizontal travel over MIN_DISTANCE takes priority, and the vertical check runs only when
 * horizontal travel falls short.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeFrameLayout extends FrameLayout {

    /**
     * Pixels of travel, not scaled for density, that a swipe must exceed on an axis.
     */
    private static final int MIN_DISTANCE = 20;

    private GestureDetector gestureDetector;
    private int lastMotionX, lastMotionY;
    private OnSwipeListener listener;
    float x1,x2;
    float y1,y2;
    private Context mAppContext;

    public interface OnSwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
        void onSwipeUp();
        void onSwipeDown();
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAppContext = context;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // The down point is stored so that later MOVE events can be measured from it.
        if(action == MotionEvent.ACTION_DOWN){
            lastMotionX = (int) ev.getX();
            lastMotionY = (int) ev.getY();
        }
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int xDiff = Math.abs(x - lastMotionX);
        final int yDiff = Math.abs(y - lastMotionY);
        // A move counts as sideways only when horizontal travel passes the slop and also beats
        // vertical travel. With a slop of 16, dx 30 and dy 10 is intercepted, but dx 30 and dy 40
        // is not.
        boolean xMoved = xDiff > touchSlop && xDiff > yDiff;

        // Only MOVE events are intercepted, so a vertical drag stays with the children.
        return action == MotionEvent.ACTION_MOVE && xMoved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                y1 = touchevent.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                x2 = touchevent.getX();
                y2 = touchevent.getY();

                // Without a listener the gesture is still consumed, but nothing is reported.
                if (listener != null) {

                    // Example: down at (100, 200) and up at (130, 260). The x travel of 30 exceeds
                    // 20, so this is a right swipe even though the y travel is larger.
                    if (Math.abs(x1 - x2) > MIN_DISTANCE) {
                        if (x1 < x2) {
                            this.listener.onSwipeRight();
                        } else if (x1 > x2) {
                            this.listener.onSwipeLeft();
                        }
                    } else if (Math.abs(y1 - y2) > MIN_DISTANCE){
                        if (y1 < y2) {
                            this.listener.onSwipeDown();
                        } else if (y1 > y2) {
                            this.listener.onSwipeUp();
                        }
                    }
                }

                break;
            }
        }
        // Returning true for every event keeps this layout receiving the rest of the gesture,
        // through ACTION_UP.
        return true;
    }

}
