/*
 * Shows a horizontally scrolling ruler whose scroll offset maps to a numeric reading, and reports
 * readings to a listener. The caller sets the reading range, step and normal range, then calls
 * init. init builds an InchTapeView (a HorizontalScrollView) holding a Tape view whose width is
 * the range plus a screen width. Touch release, flings and scroll changes share the flags
 * isTouchDown, isAdjustingScroll and scrolled and the offset currentScrollX. Through one Handler
 * they schedule onEverySecond, which snaps the offset onto a tick. Each offset that lands exactly
 * on a tick is turned into a reading and passed to the listener, along with whether it falls in
 * the normal range.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selsadex.model.DeviceUtilities;

import java.text.DecimalFormat;

public class HorizontalMeterView extends FrameLayout {

    /**
     * Callback for readings: position is the reading of the tick at the current offset, and
     * valueNormal tells whether it lies within minNormalReading to maxNormalReading inclusive.
     */
    public interface HorizontalMeterViewListener {
        public void getScrollPosition(HorizontalMeterView v, double position, boolean valueNormal);
    }

    private HorizontalMeterViewListener horizontalMeterViewListener;
    private Context context;
    private InchTapeView inchTapeView;
    /**
     * Reading range of the tape, where minReading sits at scroll offset 0; both must be set before
     * init, which sizes the tape from them.
     */
    private int maxReading;
    private int minReading;
    /**
     * Reading covered by one tick spacing; init copies it into smallLineDistance and ten times it
     * into bigLineDistance, so it must be set first, and a zero step makes the float divisions in
     * scrollToWeight and setupInchTape give infinite or NaN results.
     */
    private float steps;
    private float minNormalReading;
    private float maxNormalReading;
    private double scrollPosition;
    private double previousScrollX = 0;
    private boolean scrolled = false;
    /**
     * Latest horizontal offset, written by onScrollChanged and onTouchEvent and read by
     * onEverySecond when it works out how far to snap.
     */
    private double currentScrollX;
    /**
     * Set on release when a snap is scheduled and cleared by the next scroll change, so that first
     * change does not schedule another snap.
     */
    private boolean isAdjustingScroll = false;
    /**
     * Starts true, so scroll changes before the first release or fling never schedule a snap.
     */
    private boolean isTouchDown = true;
    private boolean fling = false;
    private float bigLineDistance;
    private DecimalFormat numberFormatter;
    /**
     * Pixel distance between neighbouring ticks, used both to draw the tape and to convert offsets
     * to readings.
     */
    private int distanceBetweenTwoLines;
    /**
     * Static, so all instances share it; init sets it to 0, which leaves the tape width in
     * setupInchTape padded by the full screen width.
     */
    private static float VIEW_MARGIN;

    float tapeWidth;
    Handler mHandler;
    private float smallLineDistance;

    // Snaps the tape to the next line once scrolling has settled
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            Log.i("TAG", "SCROLL, onEverySecond, currentScrollX = " + currentScrollX);
            // While this snap's smooth scroll passes offsets between ticks, onScrollChanged can
            // schedule another run, which finds diff 0 once the tape rests on a tick.
            scrolled = false;
            // Snapping moves to the nearest line. With 10 px spacing and currentScrollX 37, diff
            // is 7 and the tape scrolls 3 px to 40; at 32 it scrolls back 2 px to 30.
            float diff = (float) (currentScrollX % distanceBetweenTwoLines);
            Log.i("TAG", "SCROLL, onEverySecond, diff = " + diff);
            Log.i("TAG", "SCROLL, onEverySecond, (distanceBetweenTwoLines / 2) = " + (distanceBetweenTwoLines / 2));
            if (diff != 0) {
                inchTapeView.smoothScrollBy((int) (diff < distanceBetweenTwoLines / 2f ? -diff : distanceBetweenTwoLines - diff), 0);
            }
        }
    };

    public HorizontalMeterView(Context context) {
        super(context);
        this.context = context;
    }

    public HorizontalMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HorizontalMeterView(Context context, AttributeSet attrs, int defStyle) {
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
     * Must run after the setters and before scrollToWeight, since it reads minReading, maxReading
     * and steps and creates inchTapeView, which scrollToWeight dereferences; the tick spacing is
     * DeviceUtilities.convertPxToDp applied to 10.
     */
    public void init() {
        distanceBetweenTwoLines = DeviceUtilities.convertPxToDp(context, 10);
        VIEW_MARGIN = 0;
        numberFormatter = new DecimalFormat("##0.0");
        mHandler = new Handler();
        smallLineDistance = steps;
        // Every tenth step gets a long labelled line; with steps 0.5 long lines fall on multiples
        // of 5.
        bigLineDistance = steps * 10f;
        inchTapeView = new InchTapeView(this.context, null);
        inchTapeView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // Sizes the tape and schedules a scroll to minReading, which is offset 0.
        inchTapeView.setupInchTape(minReading, maxReading);
        this.addView(inchTapeView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Does not scroll at once; the value is stored and applied 500 ms later through
     * InchTapeView.scrollToValue.
     */
    public void scrollToWeight(float weight) {
        inchTapeView.scrollToValue(weight);
    }

    public void setHorizontalMeterViewListener(HorizontalMeterViewListener listener) {
        this.horizontalMeterViewListener = listener;
    }

    private class InchTapeView extends HorizontalScrollView {
        private Tape tape;
        private Context mContext;
        private int startOffset;
        private int screenWidth;

        private float currentMeterScrollValue;

        private InchTapeView(Context tapeContext) {
            super(tapeContext);
            this.mContext = tapeContext;
            this.tape = new Tape(tapeContext, null);
            // Width of the whole display, not of this view; setupInchTape adds it to the tape
            // width.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        public InchTapeView(Context tapeContext, AttributeSet attrs) {
            super(tapeContext, attrs);
            this.mContext = tapeContext;
            // Built after mContext is assigned because Tape.setupDefaults reads mContext for its
            // text size.
            this.tape = new Tape(tapeContext, null);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.i("TAG", "SCROLL, onTouchEvent, action = " + event.getAction());
            // On release or cancel, the current offset is captured and a snap runs 100 ms later
            // unless one is already in progress.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchDown = true;
                mHandler.removeCallbacks(onEverySecond);
                scrolled = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchDown = false;
                Log.i("TAG", "SCROLL, onTouchEvent, isAdjustingScroll = " + isAdjustingScroll);
                if (!isAdjustingScroll) {
                    isAdjustingScroll = true;
                    currentScrollX = inchTapeView.computeHorizontalScrollOffset();
                    Log.i("TAG", "SCROLL, onTouchEvent, currentScrollX = " + currentScrollX);
                    mHandler.removeCallbacks(onEverySecond);
                    mHandler.postDelayed(onEverySecond, 100);
                }
            }
            return super.onTouchEvent(event);
        }

        /**
         * Runs on the handler and resolves to InchTapeView.scrollToWeight(double), since that
         * inner method hides the outer float overload.
         */
        private Runnable scrollToWeightHandler = new Runnable() {
            @Override
            public void run() {
                scrollToWeight(currentMeterScrollValue);
            }
        };

        /**
         * The value is kept in a field and read only when the delayed runnable runs, so two calls
         * within 500 ms both scroll to the later value.
         */
        private void scrollToValue(float value) {
            currentMeterScrollValue = value;
            mHandler.postDelayed(scrollToWeightHandler, 500);
        }

        /**
         * After a fling the finger is up, so clearing isTouchDown lets the following scroll
         * changes schedule a snap.
         */
        @Override
        public void fling(int velocityX) {
            Log.i("TAG", "SCROLL, fling");
            super.fling(velocityX);
            isTouchDown = false;
        }

        @Override
        protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt1 = " + scrollX);
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt2 = " + scrollY);
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt3 = " + oldScrollX);
            Log.i("TAG", "SCROLL, onScrollChanged, paramInt4 = " + oldScrollY);
            Log.i("TAG", "SCROLL, onScrollChanged, isAdjustingScroll = " + isAdjustingScroll);
            Log.i("TAG", "SCROLL, onScrollChanged, isTouchDown = " + isTouchDown);

            this.tape.setScrollOffset(scrollX);

            // Updated on every scroll change, including those caused by a snap, so onEverySecond
            // reads the latest offset seen here.
            currentScrollX = scrollX;

            // A snap is scheduled only for a real horizontal move, not on the first change after a
            // release, with no finger down, and once per settling through scrolled. It then runs
            // 500 ms after the first off-tick offset, not after the last.
            if (scrollX != oldScrollX) {
                if (!isAdjustingScroll) {
                    if (!isTouchDown) {
                        Log.i("TAG", "SCROLL, onScrollChanged, currentScrollX = " + currentScrollX);
                        Log.i("TAG", "SCROLL, onScrollChanged, scrolled = " + scrolled);
                        if (!scrolled) {
                            float diff = (float) (currentScrollX % distanceBetweenTwoLines);
                            if (diff != 0) {
                                scrolled = true;
                                Log.i("TAG", "SCROLL, onScrollChanged, setting post after 500");
                                mHandler.removeCallbacks(onEverySecond);
                                mHandler.postDelayed(onEverySecond, 500);
                            }

                        }
                    }
                }
            }

            // Clears the release flag on the first scroll change after it was set, whether or not
            // the offset moved.
            if (isAdjustingScroll) {
                isAdjustingScroll = false;
            }

            if (scrollX % distanceBetweenTwoLines == 0) {
                // Only exact tick positions are reported to the listener; scrollX /
                // distanceBetweenTwoLines is integer division. With 10 px spacing, scrollX 40,
                // minReading 30 and steps 0.5, it reports 4 * 0.5 + 30 = 32, the tick's label. The
                // listener must be set before the first scroll change.
                double displayValue = scrollX / distanceBetweenTwoLines * steps + minReading;
                Log.i("TAG", "VALID, onScrollChanged, displayValue = " + displayValue);
                horizontalMeterViewListener.getScrollPosition(HorizontalMeterView.this, displayValue, isValueNormal(displayValue));
            }
        }

        /**
         * Inclusive at both ends: with a normal range of 30 to 40, readings 30 and 40 are normal
         * and 40.5 is not.
         */
        private boolean isValueNormal(double value) {
            boolean isValueNormal = true;
            Log.i("TAG", "VALID, minNormalReading = " + minNormalReading);
            Log.i("TAG", "VALID, maxNormalReading = " + maxNormalReading);
            Log.i("TAG", "VALID, value = " + value);
            if (value >= minNormalReading && value <= maxNormalReading) {
                isValueNormal = true;
            } else {
                isValueNormal = false;
            }
            Log.i("TAG", "VALID, isValueNormal = " + isValueNormal);
            return isValueNormal;
        }

        private void scrollToWeight(double displayValue) {
            // Inverse of the reporting formula in onScrollChanged: reading 32 with minReading 30,
            // steps 0.5 and 10 px spacing gives (64 - 60) * 10 = 40 px; the int cast truncates
            // toward zero.
            int xPosition = (int) (((displayValue / smallLineDistance) - (minReading / smallLineDistance)) * distanceBetweenTwoLines);
            Log.d("HorizontalMeterView", "xPosition : " + xPosition);
            this.smoothScrollTo(xPosition, 0);
        }

        private void setupInchTape(int minValue, int maxValue) {
            this.setHorizontalFadingEdgeEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            LinearLayout localLinearLayout = new LinearLayout(this.mContext);
            localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Spans minReading to maxReading in ticks plus the screen width: with min 30, max 130,
            // steps 0.5, 10 px spacing and a 1080 px screen it is 2600 - 600 + 1080 = 3080 px. A
            // scroll view as wide as the screen then has a largest offset of 2000, the offset of
            // maxReading.
            tapeWidth = (float) Math.ceil((float) (maxValue / smallLineDistance) * distanceBetweenTwoLines) - (float) Math.ceil((float) (minValue / smallLineDistance) * distanceBetweenTwoLines) + (screenWidth - 2 * VIEW_MARGIN);
            localLinearLayout.addView(this.tape, new LinearLayout.LayoutParams((int) tapeWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            this.addView(localLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.setSmoothScrollingEnabled(true);
            // Scrolls to offset 0 after the 500 ms delay of scrollToValue.
            scrollToValue(minValue);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Log.i("TAG", "onDraw of InchTape");
        }

        /**
         * Draws ticks left to right at fixed spacing starting from x 0; the scroll view shifts
         * them by its offset.
         */
        private class Tape extends View {
            private Paint normalPaintSmall = new Paint();
            private Paint normalPaintBig = new Paint();
            private Paint normalText = new Paint();
            private Paint normalPaintRedLine = new Paint();
            private int scrollOffset;

            private Tape(final Context context) {
                super(context);
                setupDefaults();
            }

            private Tape(final Context context, final AttributeSet attrs) {
                super(context, attrs);
                setupDefaults();
            }

            /**
             * The colors set here are replaced by dark gray or black in onDraw before each line is
             * drawn. Text is centered on each tick's x, and long lines are 3 px wide against 1 px
             * for short ones.
             */
            private void setupDefaults() {

                normalText.setTextSize(DeviceUtilities.convertPxToDp(mContext, 20));
                normalText.setTextAlign(Paint.Align.CENTER);
                normalText.setAntiAlias(true);
                normalText.setFakeBoldText(true);
                normalText.setColor(Color.parseColor("#315174"));


                normalPaintSmall.setStrokeWidth(1);
                normalPaintSmall.setColor(Color.parseColor("#315174"));

                // for line which has to be different color
                normalPaintRedLine.setStrokeWidth(1);
                normalPaintRedLine.setColor(Color.RED);

                normalPaintBig.setStrokeWidth(3);
                normalPaintBig.setColor(Color.parseColor("#315174"));
            }

            public int getScrollOffset() {
                return scrollOffset;
            }

            @Override
            public void onDraw(final Canvas canvas) {
                // First draws noOfPossibleLines gray lead-in ticks filling about half the host
                // width, then the minReading tick, so at offset 0 minReading sits near the host's
                // middle. Each later tick adds steps to the reading, and readings past maxReading
                // are gray.
                float x = 0;
                float centerIndexPosition = (HorizontalMeterView.this.getWidth() / 2);
                // With a 1080 px wide host and 10 px spacing, the center is 540 and there are 54
                // lead-in ticks.
                int noOfPossibleLines = (int) ((centerIndexPosition) / distanceBetweenTwoLines);
                int noOfPossibleLinesIterator = noOfPossibleLines;
                float positionValueOffset = minReading;
                while (x <= tapeWidth) {
                    if (noOfPossibleLinesIterator > 0) {
                        normalPaintBig.setColor(Color.DKGRAY);
                        normalPaintSmall.setColor(Color.DKGRAY);
                        normalText.setColor(Color.DKGRAY);
                        // Lead-in readings count up toward maxReading plus ten steps: with
                        // maxReading 130, steps 0.5 and 54 ticks, the first is 135 - 27 = 108 and
                        // the last 134.5.
                        positionValueOffset = (maxReading + ((smallLineDistance) * 10)) - ((noOfPossibleLinesIterator) * smallLineDistance);
                        noOfPossibleLinesIterator--;
                        if (positionValueOffset % bigLineDistance == 0) {
                            canvas.drawLine(x, 0, x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 50), normalPaintBig);
                            canvas.drawText(Integer.toString((int) (positionValueOffset)), x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 20), normalText);
                            x += distanceBetweenTwoLines;
                            // After the last lead-in tick the reading restarts at minReading for
                            // the next tick.
                            if (noOfPossibleLinesIterator == 0) {
                                positionValueOffset = minReading;
                            }
                            continue;
                        } else {
                            canvas.drawLine(x, 0, x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 70), normalPaintSmall);
                            x += distanceBetweenTwoLines;
                        }
                        if (noOfPossibleLinesIterator == 0) {
                            positionValueOffset = minReading;
                        }
                        continue;
                    } else {
                        if (positionValueOffset > maxReading) {
                            normalPaintBig.setColor(Color.DKGRAY);
                            normalPaintSmall.setColor(Color.DKGRAY);
                            normalText.setColor(Color.DKGRAY);
                        } else {
                            normalPaintBig.setColor(Color.BLACK);
                            normalPaintSmall.setColor(Color.BLACK);
                            normalText.setColor(Color.BLACK);
                        }

                        // minReading always gets a long labelled line, even when it is not a
                        // multiple of bigLineDistance.
                        if (positionValueOffset == minReading) {
                            canvas.drawLine(x, 0, x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 50), normalPaintBig);
                            canvas.drawText(Integer.toString((int) (positionValueOffset)), x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 20), normalText);
                            x += distanceBetweenTwoLines;
                            positionValueOffset += smallLineDistance;
                            continue;
                        }
                    }


                    if (positionValueOffset % bigLineDistance == 0) {
                        Log.i("TAG", "RULAR, drawing big line");
                        canvas.drawLine(x, 0, x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 50), normalPaintBig);
                        if (positionValueOffset > maxReading) {
                            // Past maxReading the labels wrap: with maxReading 130, minReading 30
                            // and bigLineDistance 5, reading 135 gives 135 % 130 = 5, so it is
                            // labelled 30 and the ticks after it continue from 30.
                            if (positionValueOffset % maxReading == bigLineDistance) {
                                positionValueOffset = minReading;
                            }
                        }
                        canvas.drawText(Integer.toString((int) (positionValueOffset)), x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 20), normalText);
                        x += distanceBetweenTwoLines;
                    } else {
                        canvas.drawLine(x, 0, x, getHeight() - DeviceUtilities.convertPxToDp(mContext, 70), normalPaintSmall);
                        x += distanceBetweenTwoLines;
                    }
                    positionValueOffset += smallLineDistance;
                }
            }

            public void setScrollOffset(int scrollOffset) {
                this.scrollOffset = scrollOffset;
            }
        }
    }
}
