/*
 * Linear layout with the same swipe detection as the frame variant. It intercepts moves that go
 * mostly sideways past the touch slop and sorts the down-to-up travel into one of four directions
 * for its OnSwipeListener. Unlike that variant, onTouchEvent returns true only for ACTION_DOWN. It
 * calls the listener directly, so setOnSwipeListener must be called before any swipe can finish
 * here.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout {

    /**
     * Travel in pixels that an axis must exceed for the move to count as a swipe.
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

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAppContext = context;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            lastMotionX = (int) ev.getX();
            lastMotionY = (int) ev.getY();
        }
        // The slop comes from ViewConfiguration, so the intercept threshold scales with screen
        // density while MIN_DISTANCE does not.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int xDiff = Math.abs(x - lastMotionX);
        final int yDiff = Math.abs(y - lastMotionY);
        // For example, with a slop of 16, a move of dx 25 and dy 5 returns true on MOVE and takes
        // the rest of the gesture from the children.
        boolean xMoved = xDiff > touchSlop && xDiff > yDiff;
        return action == MotionEvent.ACTION_MOVE && xMoved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                y1 = touchevent.getY();
                // Claiming DOWN is what lets this view receive the matching ACTION_UP when no
                // child has taken the touch.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                x2 = touchevent.getX();
                y2 = touchevent.getY();
                // Horizontal travel is tested first. From (50, 50) to (40, 120) the x travel is
                // only 10, so it falls through to the vertical check and reports a down swipe.
                if (Math.abs(x1 - x2) > MIN_DISTANCE) {
                    if (x1 < x2) {
                        //Right Swipe
                        this.listener.onSwipeRight();
                    } else if (x1 > x2) {
                        //Left Swipe
                        this.listener.onSwipeLeft();
                    }
                } else if (Math.abs(y1 - y2) > MIN_DISTANCE){
                    if (y1 < y2) {
                        // Down Swipe
                        this.listener.onSwipeDown();
                    } else if (y1 > y2) {
                        //Up Swipe
                        this.listener.onSwipeUp();
                    }
                }

                break;
            }
        }
        // Every event other than DOWN is reported as not consumed.
        return false;
    }


}
