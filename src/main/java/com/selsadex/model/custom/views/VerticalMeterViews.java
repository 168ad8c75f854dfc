/*
 * Implements a vertical ruler picker: a frame holds a scrollable tape of tick marks, and the
 * reading under the frame's vertical centre is reported to a listener. init builds the inner
 * scroll view and the tape view it wraps, sizing the tape from minReading, maxReading and steps.
 * Touch releases and flings reach onScrollChanged. Delayed runnables on one shared Handler snap
 * the scroll offset to a multiple of the line spacing. When the offset sits on a line, it is
 * turned into a reading and checked against the normal range, and the outer and inner classes
 * share the flags that decide when a snap is scheduled.
 */
package com.selsadex.model.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selsadex.model.DeviceUtilities;

import java.text.DecimalFormat;

public class VerticalMeterViews extends FrameLayout {

    /**
     * Margin subtracted from the screen width before it is split into quarters for the tape width;
     * assigned in init.
     */
    private static float VIEW_MARGIN;
    public ScrollView parentScrollView;

    Handler mHandler;
    private Context context;
    private InchTapeView inchTapeView;
    private int maxReading;
    private int minReading;
    private float steps;
    private int frameHeight, frameWidth;
    private int screenWidth;
    /**
     * Pixel gap between adjacent ticks; one gap stands for one steps of reading, and a scroll
     * offset is on a line exactly when it is a multiple of this.
     */
    private int distanceBetweenTwoLines;
    private DecimalFormat numberFormatter;
    /**
     * smallLineDistance is the reading per tick and bigLineDistance is five ticks; a tick whose
     * value is a multiple of bigLineDistance gets a long, labelled line.
     */
    private float smallLineDistance, bigLineDistance;
    private VerticalMeterViewListener verticalMeterViewListener;
    private float minNormalReading, maxNormalReading;
    private double scrollPosition, targetScrollValue, currentScrollY;
    private double previousScrollX = 0;
    private float tapeHeight;
    /**
     * Set once a snap has been scheduled after a fling, so later scroll changes don't reschedule
     * it; cleared on touch down and when the snap runs.
     */
    private boolean scrolled = false;
    /**
     * True from a touch release until the next onScrollChanged clears it; that one scroll change
     * skips the fling check, because the release has already posted a snap.
     */
    private boolean isAdjustingScroll = false;
    /**
     * Starts true, so scroll changes before the first touch, such as the initial scroll to
     * minReading, never schedule a snap.
     */
    private boolean isTouchDown = true;
    private boolean fling=false;

    /**
     * Snaps currentScrollY to the nearest line. With a 30 px gap, offset 44 leaves diff 14, which
     * is under half, so it scrolls by -14 to 30. Offset 50 leaves diff 20 and scrolls by +10 to
     * 60, and an exact half of 15 also goes forward.
     */
    private Runnable onEverySecond= new Runnable()
    {
        @Override
        public void run()
        {
            Log.i("TAG", "SCROLL, onEverySecond, currentScrollX = " + currentScrollY);
            // Clearing this lets a later fling schedule a new snap.
            scrolled=false;

            float diff=(float)(currentScrollY%distanceBetweenTwoLines);
            Log.i("TAG", "SCROLL, onEverySecond, diff = " + diff);
            Log.i("TAG", "SCROLL, onEverySecond, (distanceBetweenTwoLines / 2) = " + (distanceBetweenTwoLines / 2));
            if (diff!=0){
                inchTapeView.smoothScrollBy(0, (int) (diff < distanceBetweenTwoLines / 2f ? -diff : distanceBetweenTwoLines-diff));
            }
        }
    };

    public VerticalMeterViews(Context context) {
        super(context);
        this.context = context;
    }

    public VerticalMeterViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VerticalMeterViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public int getMaxReading() {
        return maxReading;
    }

    public void setMaxReading(int maxReading) {
        this.maxReading = maxReading;
    }

    public int getMinReading() {
        return minReading;
    }

    public void setMinReading(int minReading) {
        this.minReading = minReading;
    }

    public float getSteps() {
        return steps;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public float getMinNormalReading() {
        return minNormalReading;
    }

    public void setMinNormalReading(float minNormalReading) {
        this.minNormalReading = minNormalReading;
    }

    public float getMaxNormalReading() {
        return maxNormalReading;
    }

    public void setMaxNormalReading(float maxNormalReading) {
        this.maxNormalReading = maxNormalReading;
    }

    /**
     * Call this once, after setting parentScrollView, minReading, maxReading and steps.
     * parentScrollView is dereferenced here, and the readings and steps size the tape. The Handler
     * binds to the calling thread's looper, so call this on the UI thread.
     */
    public void init() {

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        distanceBetweenTwoLines = DeviceUtilities.convertPxToDp(context, 10);
        VIEW_MARGIN = DeviceUtilities.convertPxToDp(context, 10);

        numberFormatter = new DecimalFormat("##0.0");

        // Created before setupInchTape, which posts a delayed scroll on it; the snap and
        // scroll-to-value runnables all run through this Handler on the thread that called init.
        mHandler = new Handler();
        frameHeight = DeviceUtilities.convertPxToDp(context, 220);
        // The tape takes a quarter of the screen width left after the margin.
        frameWidth = (int) ((screenWidth - VIEW_MARGIN) / 4);
        smallLineDistance = steps;
        bigLineDistance = steps * 5;

        inchTapeView = new InchTapeView(context, null);
        parentScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v("Parent scroll touch", "PARENT TOUCH");
                // Lets the outer scroll view intercept again, undoing the tape's request, so drags
                // outside the tape scroll the page; returning false keeps normal touch handling.
                inchTapeView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

// Process touch event to intercept only inside the Child.
        inchTapeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v("Child scroll touch", "CHILD TOUCH");
                // The request travels up the parent chain, so parentScrollView stops intercepting
                // while the tape is dragged; returning false leaves the tape's own scrolling in
                // place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // setupInchTape, called next, replaces these with full-width, frameHeight-tall parameters.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        inchTapeView.setLayoutParams(layoutParams);
        inchTapeView.setupInchTape(minReading, maxReading);
        addView(inchTapeView);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.i("TAG", "onDraw of Meter");
        super.onDraw(canvas);
    }

    /**
     * The scroll happens 500 ms later through the inner view's scrollToValue.
     */
    public void scrollToWeight(float value) {
        inchTapeView.scrollToValue(value);
    }

    public void setVerticalMeterViewListener(VerticalMeterViewListener verticalMeterViewListener) {
        this.verticalMeterViewListener = verticalMeterViewListener;
    }

    /**
     * Called with the reading under the tape's centre and whether it lies inside the normal range,
     * each time the scroll offset lands exactly on a line.
     */
    public interface VerticalMeterViewListener {
        public void getScrollPosition(VerticalMeterViews view, double scrollPosition, boolean valid);
    }

    /**
     * Vertical scroll view with a frameHeight-tall viewport and a tapeHeight-tall child, so its
     * scroll range is exactly (maxReading - minReading) / steps line gaps.
     */
    private class InchTapeView extends ScrollView {

        private Context mContext;
        private Tape tape;
        private float currentMeterScrollValue;
        private int startOffset;

        private InchTapeView(Context context) {
            super(context);
            mContext = context;
            tape = new Tape(context, null);
        }

        public InchTapeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            tape = new Tape(context, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            Log.i("TAG", "SCROLL, onTouchEvent, action = " + event.getAction());
            // A new touch cancels any pending snap so it can't move the tape during the drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchDown = true;
                mHandler.removeCallbacks(onEverySecond);
                scrolled = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchDown = false;

                Log.i("TAG", "SCROLL, onTouchEvent, isAdjustingScroll = " + isAdjustingScroll);
                // Only a release with no adjustment pending records the offset and schedules a
                // snap.
                if (!isAdjustingScroll) {
                    isAdjustingScroll = true;

                    currentScrollY = inchTapeView.computeVerticalScrollOffset();
                    Log.i("TAG", "SCROLL, onTouchEvent, currentScrollX = " + currentScrollY);

                    mHandler.removeCallbacks(onEverySecond);
                    // The snap reads currentScrollY when it runs 100 ms later, so it uses any
                    // newer offset that onScrollChanged stored in between.
                    mHandler.postDelayed(onEverySecond, 100);
                }
            }
            return super.onTouchEvent(event);
        }

        /**
         * Only the latest value is kept; each call posts another run without removing earlier
         * ones, so every pending run scrolls to the most recent value.
         */
        private void scrollToValue(float value) {
            currentMeterScrollValue = value;
            mHandler.postDelayed(scrollToWeightHandler, 500);
        }

        private Runnable scrollToWeightHandler = new Runnable() {
            @Override
            public void run() {
                scrollToWeight(currentMeterScrollValue);
            }
        };

        @Override
        protected void onScrollChanged(int x, int y, int oldX, int oldY) {
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt1 = " + (x));
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt2 = " + (y));
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt3 = " + (oldX));
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt4 = " + (oldY));
            Log.i("TAG", "SCROLL, onScrollChanged, isAdjustingScroll = " + isAdjustingScroll);
            Log.i("TAG", "SCROLL, onScrollChanged, isTouchDown = " + isTouchDown);

            tape.setScrollOffset(y);
            // Keeps the shared offset current so a pending snap works from where the tape actually
            // is.
            currentScrollY = y;

            // Schedules a snap only for movement with no finger down and no release being handled,
            // and only once until scrolled is cleared; an offset already on a line schedules
            // nothing.
            if (y!=oldY&&!isAdjustingScroll && !isTouchDown) {
                Log.i("TAG", "SCROLL, onScrollChanged, currentScrollX = " + currentScrollY);
                Log.i("TAG", "SCROLL, onScrollChanged, scrolled = " + scrolled);

                if (!scrolled) {
                    if (currentScrollY % distanceBetweenTwoLines != 0) {
                        scrolled = true;

                        mHandler.removeCallbacks(onEverySecond);
                        Log.i("TAG", "SCROLL, onScrollChanged, setting post after 500");
                        mHandler.postDelayed(onEverySecond, 500);
                    }
                }
            }

            // Clearing here means only the first scroll change after a release is left out of the
            // fling check.
            if (isAdjustingScroll) {
                isAdjustingScroll = false;
            }

            // Example: gap 30, steps 0.5, minReading 40 and y 90 give 90 / 30 = 3 lines, then 3 *
            // 0.5 + 40 = 41.5. The integer division is exact because y is a multiple of the gap.
            // The listener is called without a null check, so it must be set before any scroll
            // lands on a line.
            if (y % distanceBetweenTwoLines == 0) {
                double displayValue = y / distanceBetweenTwoLines * steps + minReading;
                Log.i("TAG", "SCROLL, onScrollChanged, displayValue = " + displayValue);

                verticalMeterViewListener.getScrollPosition(VerticalMeterViews.this, displayValue, isValueNormal(displayValue));
            }

        }

        private boolean isValueNormal(double number) {
            boolean isValueNormal;
            Log.i("TAG", "VALID, minNormalReading = " + minNormalReading);
            Log.i("TAG", "VALID, maxNormalReading = " + maxNormalReading);
            Log.i("TAG", "VALID, value = " + number);

            // Both bounds are inclusive.
            if (number >= minNormalReading && number <= maxNormalReading)
                isValueNormal = true;
            else
                isValueNormal = false;

            Log.i("TAG", "VALID, isValueNormal = " + isValueNormal);
            return isValueNormal;
        }

        private void scrollToWeight(double weight) {
            // Inverse of the display formula: (weight - minReading) / steps gaps. Weight 41.5,
            // minReading 40, steps 0.5 and gap 30 give (83 - 80) * 30 = 90. minReading /
            // smallLineDistance is float division because smallLineDistance is a float.
            int xPosition = (int) ((weight / smallLineDistance - minReading / smallLineDistance) * distanceBetweenTwoLines);
            Log.d("HorizontalMeterView", "xPosition : " + xPosition);
            smoothScrollTo(0, xPosition);
        }

        private void setupInchTape(int minReading, int maxReading) {
            setHorizontalFadingEdgeEnabled(false);
            setHorizontalScrollBarEnabled(false);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, frameHeight);
            setLayoutParams(layoutParams);

            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // (maxReading - minReading) / steps gaps plus one frameHeight, which leaves room for
            // minReading drawn at frameHeight / 2 and the ticks drawn past maxReading. With 0 to
            // 100, steps 1, gap 30 and frameHeight 220 this is 3000 + 220 = 3220.
            tapeHeight = (maxReading / smallLineDistance) * (distanceBetweenTwoLines) - (minReading / smallLineDistance) * (distanceBetweenTwoLines) + (frameHeight);

            linearLayout.addView(tape, new LinearLayout.LayoutParams(frameWidth, (int) tapeHeight));
            addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setSmoothScrollingEnabled(true);
            // Posts through mHandler, so init must create the Handler before calling
            // setupInchTape.
            scrollToValue(minReading);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Log.i("TAG", "onDraw of InchTape");
            super.onDraw(canvas);
        }

        /**
         * Draws ticks every gap from near the top down to tapeHeight, with minReading placed at
         * frameHeight / 2 so that it sits at the viewport centre when the scroll offset is 0.
         */
        private class Tape extends View {

            private Paint normalPaintSmall = new Paint();
            private Paint normalPaintBig = new Paint();
            private Paint normalText = new Paint();
            private Paint normalPaintRedLine = new Paint();

            private int scrollOffset;

            private Tape(Context context) {
                super(context);
                setupDefaults();
            }

            private Tape(Context context, AttributeSet attrs) {
                super(context, attrs);
                setupDefaults();
            }

            /**
             * context here is the outer view's field, set by its constructors before init creates
             * this tape.
             */
            private void setupDefaults() {
                normalText.setTextSize(DeviceUtilities.convertPxToDp(context, 20));
                normalText.setTextAlign(Paint.Align.CENTER);
                normalText.setAntiAlias(true);
                normalText.setFakeBoldText(true);
                normalText.setColor(Color.parseColor("#315174"));

                normalPaintSmall.setStrokeWidth(1);
                normalPaintSmall.setColor(Color.parseColor("#315174"));

                normalPaintRedLine.setStrokeWidth(1);
                normalPaintRedLine.setColor(Color.RED);

                normalPaintBig.setStrokeWidth(2);
                normalPaintBig.setColor(Color.parseColor("#315174"));
            }

            public int getScrollOffset() {
                return scrollOffset;
            }

            @Override
            public void onDraw(Canvas canvas) {
                float drawPosition = 0;
                // The integer division runs before the conversion to float, so an odd frameHeight
                // rounds down.
                float centerIndexPosition = frameHeight / 2;

                // Counts the ticks that fit above the centre. With centre 110 and gap 30 there are
                // 3, and drawing starts at 110 % 30 = 20, so the fourth position is exactly 110,
                // where minReading goes.
                int noOfPossibleLines = (int) (centerIndexPosition / distanceBetweenTwoLines);
                drawPosition = drawPosition + (centerIndexPosition % distanceBetweenTwoLines);

                int noOfPossibleLinesIterator = noOfPossibleLines;
                float positionValueOffset = minReading;

                // Each pass handles one tick position and advances drawPosition by one gap;
                // positionValueOffset holds that tick's reading.
                while (drawPosition <= tapeHeight) {

                    // Ticks above minReading are grey and numbered as if counting on past
                    // maxReading: with maxReading 100 and steps 1, iterator values 3, 2 and 1 give
                    // 107, 108 and 109.
                    if (noOfPossibleLinesIterator > 0) {

                        normalPaintBig.setColor(Color.DKGRAY);
                        normalPaintSmall.setColor(Color.DKGRAY);
                        normalText.setColor(Color.DKGRAY);

                        positionValueOffset = maxReading + 10 * smallLineDistance - noOfPossibleLinesIterator * smallLineDistance;

                        noOfPossibleLinesIterator--;
                        // A position less than one gap from the top draws nothing but still uses
                        // up a position and an iterator step.
                        if (drawPosition < distanceBetweenTwoLines) {
                            drawPosition = drawPosition + distanceBetweenTwoLines;
                            continue;
                        } else if ((positionValueOffset % bigLineDistance) == 0) {
                            canvas.drawLine(getWidth(), drawPosition, getWidth() - DeviceUtilities.convertPxToDp(context, 25), drawPosition, normalPaintBig);
                            canvas.drawText(Integer.toString((int) (positionValueOffset)), frameWidth - frameWidth / 2.0F, drawPosition, normalText);
                            drawPosition = drawPosition + distanceBetweenTwoLines;
                            if (noOfPossibleLinesIterator == 0) {
                                positionValueOffset = minReading;
                            }
                            continue;
                        } else {
                            canvas.drawLine(getWidth(), drawPosition, getWidth() - DeviceUtilities.convertPxToDp(context, 15), drawPosition, normalPaintSmall);
                            drawPosition = drawPosition + distanceBetweenTwoLines;
                        }

                        // After the last tick above the centre, the reading restarts at minReading
                        // for the tick at the centre.
                        if (noOfPossibleLinesIterator == 0) {
                            positionValueOffset = minReading;
                        }
                        continue;
                    } else if (positionValueOffset > maxReading) {
                        normalPaintBig.setColor(Color.DKGRAY);
                        normalPaintSmall.setColor(Color.DKGRAY);
                        normalText.setColor(Color.DKGRAY);
                    } else {
                        normalPaintBig.setColor(Color.BLACK);
                        normalPaintSmall.setColor(Color.BLACK);
                        normalText.setColor(Color.BLACK);
                    }

                    // minReading always gets a long labelled line, whether or not it is a multiple
                    // of bigLineDistance.
                    if (positionValueOffset == minReading) {
                        canvas.drawLine(getWidth(), drawPosition, getWidth() - DeviceUtilities.convertPxToDp(context, 25), drawPosition, normalPaintBig);
                        canvas.drawText(Integer.toString((int) (positionValueOffset)), frameWidth - frameWidth / 2.0F, drawPosition, normalText);
                        drawPosition = drawPosition + distanceBetweenTwoLines;
                        positionValueOffset = positionValueOffset + smallLineDistance;
                        continue;
                    } else if ((positionValueOffset % bigLineDistance) == 0) {

                        Log.i("TAG", "RULAR, drawing big line");

                        canvas.drawLine(getWidth(), drawPosition, getWidth()-DeviceUtilities.convertPxToDp(context, 25), drawPosition, normalPaintBig);

                        // Past maxReading, a long-line value whose remainder modulo maxReading
                        // equals bigLineDistance is relabelled minReading, and counting goes on
                        // from there.
                        if (positionValueOffset > maxReading) {
                            if (positionValueOffset% maxReading == bigLineDistance) {
                                positionValueOffset = minReading;
                            }
                        }

                        canvas.drawText(Integer.toString((int) (positionValueOffset)), frameWidth - frameWidth / 2.0F, drawPosition, normalText);
                        drawPosition = drawPosition + distanceBetweenTwoLines;
                    } else {
                        canvas.drawLine(getWidth(), drawPosition, getWidth() - DeviceUtilities.convertPxToDp(context, 15), drawPosition, normalPaintSmall);
                        drawPosition = drawPosition + distanceBetweenTwoLines;
                    }
                    positionValueOffset = positionValueOffset + smallLineDistance;

                }
            }

            /**
             * Called from onScrollChanged with each new vertical offset.
             */
            public void setScrollOffset(int offset) {
                this.scrollOffset = offset;
            }
        }
    }
}
