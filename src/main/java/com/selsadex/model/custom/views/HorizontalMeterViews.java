/*
 * Shows a horizontally scrolling measuring tape, reports the reading under the centre of the view
 * to a listener, and snaps the tape onto the nearest tick once the user lets go. The outer
 * FrameLayout holds one InchTapeView, a HorizontalScrollView that wraps a LinearLayout holding a
 * single Tape view, which paints the ticks and labels across its whole width. Scroll changes go
 * through InchTapeView.onScrollChanged, which records the position, reports readings that land
 * exactly on a tick and posts a delayed snap runnable on the shared Handler. The outer class owns
 * the state that all three levels share: tick spacing, reading range, the snap flags and the last
 * scroll position. Programmatic moves go through scrollToWeight, which also waits on the Handler
 * before it scrolls.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HorizontalMeterViews extends FrameLayout {

    private InchTapeView inchTapeView;
    /**
     * Pixel width of the tape, set once by setupInchTape; Tape.onDraw keeps placing ticks until
     * its x position passes this value.
     */
    float tapeWidth;
    private Context context;
    /**
     * Static, so each instance's init overwrites the one value that all meters share;
     * setupInchTape subtracts it twice from the screen width when it sizes the tape.
     */
    private static float VIEW_MARGIN;
    private double scrollPosition;
    private double smallLineDistance;
    private double bigLineDistance;
    /**
     * Pixel gap between neighbouring ticks. A scroll offset that is an exact multiple of it rests
     * on a tick, and both the snap and the listener call test for that.
     */
    private int distanceBetweenTwoLines;
    private int maxReading;
    private int minReading;
    private DecimalFormat numberFormatter;
    private double previousScrollX =0;
    /**
     * Reading units per tick. With steps 1, each tick is one whole unit, and getFloatMod compares
     * readings to one decimal place.
     */
    private double steps;
    /**
     * Scroll position the snap is heading for; onScrollChanged clears isAdjustingScroll when the
     * scroll reaches it exactly.
     */
    private double targetScrollValue;
    private boolean scrolled = false;
    /**
     * True while a snap is in flight, so the scroll events the snap causes do not schedule another
     * snap.
     */
    private boolean isAdjustingScroll = false;
    /**
     * Starts true, so scrolls made before the first touch never schedule a snap; ACTION_UP or
     * ACTION_CANCEL sets it to false.
     */
    private boolean isTouchDown = true;
    private boolean fling = false;
    /**
     * Last scrollX seen by onScrollChanged, which the snap runnable reads when it fires.
     */
    private double currentScrollX;
    private HorizontalMeterViewsListener horizontalMeterViewListener;

    public HorizontalMeterViews(Context pContext) {
        super(pContext);
        this.context = pContext;
        init();

    }

    public HorizontalMeterViews(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        this.context = pContext;
        init();

    }

    public HorizontalMeterViews(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        this.context = pContext;
        init();

    }

    /**
     * Order matters here: spacing, reading range and step values must be set before setupInchTape,
     * which sizes the tape from them, and mHandler must exist before any scroll event posts to it.
     */
    private void init() {
        minReading = 1;
        maxReading =  300;
        distanceBetweenTwoLines = DeviceUtilities.convertPxToDp(context, 10f);
        steps = 1;
        VIEW_MARGIN = DeviceUtilities.convertPxToDp(context, 25f);;
        numberFormatter = new DecimalFormat("##0.0");
        mHandler= new Handler();
        // With steps 1, a small tick is 1 reading unit and a labelled big tick comes every 10
        // units.
        smallLineDistance = 1 * steps;
        bigLineDistance = (1*10)*steps;
        inchTapeView = new InchTapeView(context, null);
        FrameLayout.LayoutParams layParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        inchTapeView.setLayoutParams(layParam);
        inchTapeView.setupInchTape(minReading, maxReading);
        this.addView(inchTapeView);
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	/**
	 * Takes a reading in tape units, not pixels; the move starts 500 ms later through
	 * InchTapeView.scrollToValue.
	 */
	public void scrollToWeight(float value) {
        inchTapeView.scrollToValue(value);
    }

    /**
     * Created in init on the thread that builds the view. The snap runnable and the delayed scroll
     * are both posted to it, and ACTION_DOWN cancels a pending snap through it.
     */
    Handler mHandler ;

    // Snaps the tape to the nearest line once scrolling has settled
    private Runnable onEverySecond = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i("TAG","SCROLL, onEverySecond, currentScrollX = "+currentScrollX);
            scrolled = false;
                // Distance past the previous tick; with a spacing of 20, a scrollX of 47 gives 7
                // and a scrollX of 55 gives 15.
                float diff = (float) (currentScrollX%distanceBetweenTwoLines);
                Log.i("TAG","SCROLL, onEverySecond, diff = "+diff);
                Log.i("TAG","SCROLL, onEverySecond, (distanceBetweenTwoLines / 2) = "+(distanceBetweenTwoLines / 2));
                if(diff != 0)
                {
                    // Set before scrolling, so onScrollChanged treats the coming moves as part of
                    // this snap rather than as new user motion.
                    isAdjustingScroll = true;
                    // Half the spacing uses integer division. A diff of 7 is below 10, so the tape
                    // moves back 7 to 40; a diff of 15 is not, so the tape moves forward 5 to 60.
                    if (diff < (distanceBetweenTwoLines / 2)) {
                        targetScrollValue = currentScrollX - diff;
                        inchTapeView.smoothScrollBy(-(int) diff, 0);
                    } else {
                        targetScrollValue = currentScrollX + (distanceBetweenTwoLines - diff);
                        inchTapeView.smoothScrollBy((int) (distanceBetweenTwoLines - diff), 0);
                    }
                }
        }
    };



    /**
     * Scroll container that turns scroll changes into snaps and listener calls; its single child
     * is a LinearLayout sized by setupInchTape.
     */
    private class InchTapeView extends HorizontalScrollView {
        private Tape tape;
        private Context mContext;
        /**
         * Taken from the display metrics, so the tape is sized by the device width even when this
         * view is narrower.
         */
        private int screenWidth;
        private int startOffset;
        private float currentMeterScrollValue;
        private InchTapeView(Context pContext) {
            super(pContext);
            mContext = pContext;
            tape = new Tape(pContext, null);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        public InchTapeView(Context pContext, AttributeSet pAttrs) {
            super(pContext, pAttrs);
            mContext = pContext;
            tape = new Tape(pContext, null);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        }

        @Override
        public boolean onTouchEvent(MotionEvent pEvent) {

            Log.i("TAG","SCROLL, onTouchEvent, action = "+pEvent.getAction());
            // A new touch cancels any pending snap and any snap in flight, so the finger takes
            // over the tape.
            if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchDown = true;
                isAdjustingScroll = false;
                mHandler.removeCallbacks(onEverySecond);
            }
            else if (pEvent.getAction() == MotionEvent.ACTION_UP || pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchDown = false;
            }

            return super.onTouchEvent(pEvent);
        }

        /**
         * Calls InchTapeView.scrollToWeight, the nearest enclosing method of that name, with the
         * float widened to double.
         */
        private Runnable scrollToWeightHandler = new Runnable() {

            @Override
            public void run() {
                scrollToWeight(currentMeterScrollValue);
            }
        };

        /**
         * The runnable reads currentMeterScrollValue when it fires, and earlier posts are not
         * removed, so calls made within 500 ms of each other all end at the last value given.
         */
        private void scrollToValue(float value) {
            currentMeterScrollValue = value;

            mHandler.postDelayed(scrollToWeightHandler, 500);

        }


        @Override
        protected void onScrollChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
            //paramInt1 -> scrollX
            //paramInt3 -> old scrollX
            Log.i("TAG","SCROLL, onScrollChanged, paramInt1 = "+paramInt1);
            Log.i("TAG","SCROLL, onScrollChanged, paramInt3 = "+paramInt3);

            Log.i("TAG","SCROLL, onScrollChanged, isAdjustingScroll = "+isAdjustingScroll);
            Log.i("TAG","SCROLL, onScrollChanged, isTouchDown = "+isTouchDown);
            tape.setScrollOffset(paramInt1);
            // Stored for the snap runnable, which measures from it to the nearest tick.
            currentScrollX = paramInt1;
            // Only user-driven, finger-up motion that stops between lines schedules a snap. Each
            // such change re-posts the snap, so it runs only once motion has settled.
            if (paramInt1 != paramInt3 && !isAdjustingScroll && !isTouchDown) {

                Log.i("TAG","SCROLL, onScrollChanged, currentScrollX = "+currentScrollX);
                Log.i("TAG","SCROLL, onScrollChanged, scrolled = "+scrolled);

                if( currentScrollX%distanceBetweenTwoLines!=0) {

                    scrolled = true;
                    mHandler.removeCallbacks(onEverySecond);
                    Log.i("TAG","SCROLL, onScrollChanged, setting post after 500");
                    mHandler.postDelayed(onEverySecond, 500);

                }
            }
            // Ends the snap once it lands exactly on its target; an ACTION_DOWN is the other way
            // this flag clears.
            if (isAdjustingScroll && targetScrollValue == paramInt1) {
                isAdjustingScroll = false;
            }

            // Reports only positions that rest on a tick. The lead-in puts reading 0 near the
            // centre at scrollX 0, so with a spacing of 20 a scrollX of 1460 reports 73.0. The
            // listener is called directly, so it must be set before the tape first scrolls onto a
            // tick.
            if(paramInt1%distanceBetweenTwoLines == 0){
                double displayValue = (paramInt1/distanceBetweenTwoLines) * steps;
                Log.i("TAG","SCROLL, onScrollChanged, displayValue = "+displayValue);
                horizontalMeterViewListener.getScrollPosition(displayValue);
            }

        }

        private void scrollToWeight(double paramDouble) {
            // Inverse of the listener mapping: with smallLineDistance 1 and a spacing of 20, a
            // reading of 72.5 gives x 1450; the int cast drops any fractional pixel.
            int xPosition = (int) ((paramDouble / smallLineDistance) * distanceBetweenTwoLines);
            Log.d("HorizontalMeterView", "xPosition : " + xPosition);
            this.smoothScrollTo(xPosition, 0);
        }


        /**
         * Builds the scrolling content once, from init; the LinearLayout gets the tape at a fixed
         * width, so the scroll range follows the reading range.
         */
        private void setupInchTape(int min, int max){
            LinearLayout lay;
            this.setHorizontalFadingEdgeEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            lay = new LinearLayout(mContext);
            lay.setOrientation(LinearLayout.HORIZONTAL);

            // One spacing per small step up to max, plus the screen width less both margins. With
            // max 300, spacing 20, screen 1080 and margin 50, this is 6000 + 980 = 6980, and the
            // layout below adds 1.
            tapeWidth = (float)Math.ceil((max / smallLineDistance) * (distanceBetweenTwoLines) + ((screenWidth -VIEW_MARGIN*2)));
            LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams((int)(tapeWidth+1),LinearLayout.LayoutParams.FILL_PARENT);
            lay.addView(tape, layParam);
            this.addView(lay, scrollViewParams);
            this.setSmoothScrollingEnabled(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            Log.i("TAG", "onDraw of InchTape");
         }


        /**
         * Paints the whole tape from x 0 on each draw, whatever the current scroll.
         */
        private class Tape extends View {
            private Paint normalPaintSmall = new Paint();
            private Paint normalPaintBig = new Paint();
            private Paint normalText = new Paint();
            private int scrollOffset;
            private Paint normalPaintRedLine = new Paint();


            private Tape(Context pContext) {
                super(pContext);
                setupDefaults();
            }

            private Tape(Context pContext, AttributeSet pAttrs) {
                super(pContext, pAttrs);
                setupDefaults();
            }

            /**
             * Big ticks use a 3 px stroke and small ticks 1 px; onDraw changes the colours again
             * as it draws each tick.
             */
            private void setupDefaults() {
                normalText.setTextSize(DeviceUtilities.convertPxToDp(context, 30f));
                normalText.setTextAlign(Paint.Align.CENTER);
                normalText.setAntiAlias(true);
                normalText.setFakeBoldText(true);
                normalText.setColor(Color.BLACK);


                normalPaintSmall.setStrokeWidth(1);
                normalPaintSmall.setColor(Color.BLACK);

                normalPaintRedLine.setStrokeWidth(1);
                normalPaintRedLine.setColor(Color.RED);

                normalPaintBig.setStrokeWidth(3);
                normalPaintBig.setColor(Color.BLACK);
            }

            public int getScrollOffset() {
                return scrollOffset;
            }

            public void setScrollOffset(int value) {
                scrollOffset = value;
            }

            @Override
            public void onDraw(Canvas canvas) {
                int scrollOffset = 0;
                // Half the outer view's width; the lead-in fills this space, so reading 0 lands
                // near the centre when scrollX is 0.
                float centerScrollPosition = HorizontalMeterViews.this.getWidth()/2;

                // Lines before the zero mark, drawn grey as a lead-in
                int noOfPossibleLines = (int)(centerScrollPosition/(distanceBetweenTwoLines));
                // With a half width of 540 and a spacing of 20 this gives 27 lead-in ticks,
                // numbered from maxReading + 10 - 27 = 283 up to 309, so the tape appears to
                // continue from past its end.
                int noOfPossibleLinesIterator = noOfPossibleLines;
                double indexOfMeter = 0;

                // Each pass places one tick position and advances scrollOffset by one spacing,
                // whether or not anything is drawn there.
                while (scrollOffset <=tapeWidth) {
                    Log.i("TAG","VITALVALUE, scrollOffset = "+scrollOffset);
                    String displayValue = String.format("%.1f", indexOfMeter);

                    // True only for the first noOfPossibleLines positions; on a view narrower than
                    // two spacings there is no lead-in, and numbering starts at 0 straight away.
                    if(noOfPossibleLinesIterator>0){
                        normalPaintBig.setColor(Color.DKGRAY);
                        normalPaintSmall.setColor(Color.DKGRAY);
                        normalText.setColor(Color.DKGRAY);
                        indexOfMeter = (maxReading + 10*smallLineDistance) - (noOfPossibleLinesIterator*smallLineDistance);
                        displayValue = String.format("%.1f", indexOfMeter);
                        noOfPossibleLinesIterator--;
                        // Multiples of bigLineDistance get a long labelled tick; other whole steps
                        // get a shorter tick with no label.
                        if(getFloatMod(indexOfMeter,bigLineDistance)==0) {

                            float top = 0;
                            float textY = getHeight()- DeviceUtilities.convertPxToDp(context, 75f);
                            float left = scrollOffset;
                            float right = scrollOffset ;
                            float bottom = getHeight() - DeviceUtilities.convertPxToDp(context, 100f);
                            Log.i("TAG","VITALVALUE, dummy drawing big line");
                            canvas.drawLine(left, top, right, bottom, normalPaintBig);
                            canvas.drawText(displayValue, scrollOffset, textY, normalText);
                            scrollOffset =scrollOffset + distanceBetweenTwoLines;
                            continue;
                        }else if (getFloatMod(indexOfMeter,smallLineDistance) == 0){
                            float top = 0;
                            float left = scrollOffset;
                            float right = scrollOffset;
                            float bottom = getHeight() - DeviceUtilities.convertPxToDp(context, 120f);
                            Log.i("TAG","VITALVALUE, dummy drawing small line");
                            canvas.drawLine(left, top, right, bottom, normalPaintSmall);
                        }

                        // Lead-in big ticks skip this check, so the switch to 0 happens only when
                        // the last lead-in reading is not a multiple of bigLineDistance, as with
                        // 309 for maxReading 300.
                        if(noOfPossibleLinesIterator == 0) {
                            indexOfMeter = 0;
                        }

                        scrollOffset =scrollOffset + distanceBetweenTwoLines;
                        continue;
                    }
                    else {
                        // Readings past maxReading are drawn grey, matching the lead-in.
                        if (indexOfMeter > maxReading) {
                            normalPaintBig.setColor(Color.DKGRAY);
                            normalPaintSmall.setColor(Color.DKGRAY);
                            normalText.setColor(Color.DKGRAY);
                        } else {
                            normalPaintBig.setColor(Color.BLACK);
                            normalPaintSmall.setColor(Color.BLACK);
                            normalText.setColor(Color.BLACK);
                        }
                    }
                    float top = 0;
                    float textY = getHeight()- DeviceUtilities.convertPxToDp(context, 75f);
                    float left = scrollOffset  ;
                    float right = scrollOffset ;
                    float bottom = 0;

                    // Reading 0 always gets a labelled big tick, with its text placed like other
                    // big ticks after the lead-in.
                    if(indexOfMeter == 0){
                        bottom = getHeight() - DeviceUtilities.convertPxToDp(context, 100f);
                        Log.i("TAG","VITALVALUE, at 0th drawing big line");
                        canvas.drawLine(left, top, right, bottom, normalPaintBig);
                        canvas.drawText(displayValue, scrollOffset, getHeight() - DeviceUtilities.convertPxToDp(context, 70f), normalText);
                        indexOfMeter = indexOfMeter + smallLineDistance;
                    }
                    else if (getFloatMod(indexOfMeter,bigLineDistance)==0) {
                        bottom = getHeight() - DeviceUtilities.convertPxToDp(context, 100f);
                        Log.i("TAG","VITALVALUE, drawing big line");
                        canvas.drawLine(left, top, right, bottom, normalPaintBig);

                        // Once readings past maxReading reach a multiple of it, such as 600 for
                        // 300, numbering restarts and the next tick reads 1; this tick is still
                        // labelled 600.0 because displayValue was formatted first.
                        if(indexOfMeter>maxReading && getFloatMod(indexOfMeter,maxReading) == 0){
                            indexOfMeter = 0;
                        }

                        textY = getHeight() - DeviceUtilities.convertPxToDp(context, 70f);
                            canvas.drawText(displayValue, scrollOffset, textY, normalText);

                        indexOfMeter = indexOfMeter + smallLineDistance;
                    } else if (getFloatMod(indexOfMeter,smallLineDistance) == 0){
                        bottom = getHeight() - DeviceUtilities.convertPxToDp(context, 120f);
                        Log.i("TAG","VITALVALUE, drawing small line");
                        canvas.drawLine(left, top, right, bottom, normalPaintSmall);

                        indexOfMeter = indexOfMeter + smallLineDistance;
                    }else {
                        indexOfMeter = indexOfMeter + smallLineDistance;
                        scrollOffset =scrollOffset + distanceBetweenTwoLines;
                        continue;
                    }

                    scrollOffset =scrollOffset + distanceBetweenTwoLines;
                };
            }

        }
    }

    /**
     * Remainder of pNum1 by pNum2, to one decimal place. Both are rounded to a tenth and passed
     * through their decimal strings into BigDecimal, so a sum stored as 0.30000000000000004 still
     * gives remainder 0 against 0.1. pNum2 must not round to 0.0, because BigDecimal.remainder
     * throws ArithmeticException for a zero divisor.
     */
    private float getFloatMod(double pNum1, double pNum2){
        //for bigNum1 doesn't have exact decimal place value and we need to remove a decimal point.
        float result = 0.00f;

        Log.i("TAG","VITALVALUE, getFloatMod, num1 = "+pNum1+" num2 = "+pNum2);

        double num1 = Math.round(pNum1 * 10.0) / 10.0;
        double num2 = Math.round(pNum2 * 10.0) / 10.0;

        Log.i("TAG","VITALVALUE, getFloatMod after rounding, num1 = "+num1+" num2 = "+num2);


        Log.i("TAG","VITALVALUE, getFloatMod, up num1 = "+num1);

        BigDecimal bigNum1 = new BigDecimal(num1+"");
        BigDecimal bigNum2 = new BigDecimal(num2+"");

        // Locale.US keeps the decimal separator a dot, which Float.parseFloat needs.
        DecimalFormat df = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(1);
        result = Float.parseFloat(df.format(bigNum1.remainder(bigNum2)));

        Log.i("TAG","VITALVALUE, getFloatMod, result = "+result);

        return  result;
    }


    /**
     * Receives the reading in tape units, scrollX divided by the spacing times steps, each time
     * the scroll rests exactly on a tick.
     */
    public interface HorizontalMeterViewsListener {
        public void getScrollPosition(double position);
    }

    public void setHorizontalMeterViewsListener(HorizontalMeterViewsListener pListener) {
        horizontalMeterViewListener = pListener;
    }

}
