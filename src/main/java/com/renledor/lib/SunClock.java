/*
 * Draws a square Android view with a 24-hour face. The single hour hand turns clockwise once a
 * day, with midnight at the top unless the 24-hour face is flipped. The day's twilight, sunrise,
 * sunset and moon times come from a DaySchedule and appear as gradient stops, markers and a moon
 * arc. The schedule comes from Scheduler.ComputeDaySchedule when setLocation sees a move of more
 * than 50 km or onTimeChanged sees a new day, or directly from setDaySchedule. onDraw translates
 * to the centre, calls drawSweep, then drawDialRound or drawDialSquare, then drawHand, and last
 * draws the time and date text. Those helpers share one canvas save level opened by onDraw and
 * each restores and re-saves it to drop its own rotations, so they must run in that frame.
 */
package com.renledor.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renledor.lib.sun.DaySchedule;
import com.renledor.lib.sun.ISunMoonTimes;
import com.renledor.lib.sun.Scheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * SunClock widget. Displays a 24-hour clock face where one turn of the hour
 * hand is one day. The dial shows the sun's and the moon's schedule for the
 * current location as a coloured sweep with markers.
 */
@RemoteViews.RemoteView
public class SunClock extends View implements ISunMoonTimes, IWatchface {

    /**
     * Callback run at the end of every onTimeChanged call, after the schedule and hand values are
     * updated, whether or not the view redraws.
     */
    public interface TimeListener {
        public void onTimeChanged();
    }

    /**
     * Radii and widths are fractions of r, half the shorter canvas side; for r = 200 the dial rim
     * sits at (0.84 + 0.05) * 200 = 178 px and the round sun path at 0.78 * 200 = 156 px.
     */
    static final float RADIUSDIAL = 0.84f;
    static final float THICKNESSOFDIAL = 0.05f;
    /**
     * Radius of the tick apexes on the round dial, and half the side of the sun-path square that
     * holds every marker on the square dial.
     */
    static final float RADIUSTICK = 0.72f;
    static final float RADIUSOFCENTER = 0.05f;
    /**
     * Offset of the time baseline above the centre as a fraction of r; the date sits at twice this
     * offset and both text sizes scale from it.
     */
    static final float HEIGHTOFTIME = 1.f / 4.f;
    static final float WIDTHTICK = 0.016f;
    static final float RADIUSSUN = 0.04f;
    static final float RADIUSMOON = 0.09f;
    /**
     * Radius of the round sun path, where the sunrise and sunset markers, the twilight rings and
     * the moon arc sit; on the square dial it places the hour dots and the moon's control point.
     */
    static final float RADIUSSOLAR = 0.78f;

    /**
     * The hour hand runs with parallel sides out to LENGTHOFHOURHAND * r and then narrows to a
     * point at TIPOFHOURHAND * r.
     */
    static final float LENGTHOFHOURHAND = 0.56f;
    static final float WIDTHOFHOURHAND = 0.02f;
    static final float TIPOFHOURHAND = 0.64f;
    static final float TIMESIZE = 30.f;

    TimeListener timeListener;
    /**
     * Last time handed to setTime; while it is null onDraw skips the zone update and both the time
     * and date text.
     */
    private Calendar mCalendar;
    /**
     * Position the schedule was last computed for; setLocation measures moves against it,
     * onTimeChanged recomputes the schedule only while it is non-null, and a non-null value adds a
     * dot at the centre.
     */
    public Location mLocation;

    /** sunrise/sunset arc schedule */
    DaySchedule schedule = new DaySchedule();

    private final Handler mHandler = new Handler();

    private Drawable mDial;
    private Drawable mHourHand;
    private Drawable mMinuteHand;
    private Drawable mSecondsHand;

    private int mDialWidth;
    private int mDialHeight;

    private float mSeconds;
    /**
     * mHour (0 to 23) and mMinutes (0 to 59) drive getHourRotation; mMinutes also keeps the
     * previous minute so onTimeChanged can tell when a redraw is due.
     */
    protected float mMinutes;
    protected float mHour;
    /**
     * Set by a resize, a new minute or a new schedule; onTimeChanged invalidates only while it is
     * set, and onDraw clears it.
     */
    private boolean mChanged;

    private Path hourHand;

    /**
     * Created in onAttachedToWindow outside edit mode and told of attach and detach; stays null in
     * layout previews.
     */
    Watch mWatch;

    /**
     * Determine if the SunClock is round. True for a round watch face,
     * false for a square one.
     */
    private boolean mRound;

    /**
     * Square mode. Whether the dial is turned upside down.
     */
    private boolean flipDown;

    /**
     * Is it 12h mode. Use 24h mode (false) if you don't know
     */
    private boolean hourMode12;

    /**
     * Only stores the flag, which takes effect on the next draw: labels repeat 1 to 12, the time
     * text uses the 12-hour pattern, and flipDown no longer rotates the face.
     */
    public void setHourMode12(boolean hourMode12) {
        this.hourMode12 = hourMode12;
    }

    /**
     * Reads sunclock_round from the styled attributes, false when absent, and builds every Paint
     * up front so onDraw only adjusts text sizes. mActive starts true, so the gradient face is
     * drawn until onActiveStateChanged(false).
     */
    public SunClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SunClock, defStyle, 0);
        mRound = a.getBoolean(R.styleable.SunClock_sunclock_round, false);
        // Recycling returns the TypedArray to the framework, so it must not be read after this
        // line.
        a.recycle();

        mPaintHands = createPaint(R.color.hands);
        mPaintHands.setTextAlign(Paint.Align.CENTER);
        mPaintHands.setTextSize(16);

        // The copy keeps colour, alignment and anti-aliasing; only the size differs, and it is
        // used for the labels every sixth hour on the square dial.
        mPaintHandsMajor = new Paint(mPaintHands);
        mPaintHandsMajor.setTextSize(20);

        mPaintWhiteStroke = createPaint(R.color.hands);
        mPaintWhiteStroke.setStyle(Paint.Style.STROKE);
        mPaintWhiteStroke.setStrokeWidth(1.f);

        mPaintDark = createPaint(R.color.night);

        mPaintTime = createPaint(R.color.hands);
        mPaintTime.setTextAlign(Paint.Align.CENTER);
        mPaintTime.setTextSize(32);

        mPaintTimeMajor = new Paint(mPaintTime);
        mPaintTimeMajor.setTextSize(40);

        // A 20 px black shadow with no offset puts a halo behind the time text, so it stands out
        // against the gradient.
        mPaintTimeShadowed = new Paint(mPaintTime);
        mPaintTimeShadowed.setShadowLayer(20.f, 0.f, 0.f, 0xFF000000);

        mPaintDateShadowed = new Paint(mPaintTimeShadowed);
        mPaintDateShadowed.setTextAlign(Paint.Align.CENTER);
        mPaintDateShadowed.setTextSize(24);

        mPaintLocation = createPaint(R.color.hands);
        mPaintLocation.setTextAlign(Paint.Align.CENTER);
        mPaintLocation.setTextSize(22);

        mPaintSunrise = createPaint(R.color.sunrise);
        mPaintSunset = createPaint(R.color.sunset);

        mPaintSunriseLine = createPaintLine(R.color.sunrise, 1.f);
        mPaintSunsetLine = createPaintLine(R.color.sunset, 1.f);
        mPaintSunPath = createPaintLine(R.color.sun_path, 1.f);
        mPaintAT = createPaintLine(R.color.astronomical_twilight_line, 1.f);
        mPaintNT = createPaintLine(R.color.nautical_twilight_line, 1.f);
        mPaintCT = createPaintLine(R.color.civil_twilight_line, 1.f);

        mPaintDay = createPaint(R.color.day);
        mPaintNight = createPaint(R.color.night);

        mPaintMoonBright = createPaint(R.color.moon_bright);
        mPaintMoonBrightOutline = createPaint(R.color.moon_bright);
        mPaintMoonBrightOutline.setStyle(Paint.Style.STROKE); // outline mode
        mPaintMoonDark = createPaint(R.color.moon_dark);

        mPaintMoonPath = createPaintLine(R.color.moon_path, 1.f);

        mPaintCenter = createPaint(R.color.center);

        // A 24 px stroke, so the rim drawn at 0.89 r extends 12 px on either side of that radius.
        mPaintDial = createPaintLine(R.color.dial_background, 24f);

        mActive = true;

    }

    /** Set the schedule for the day */
    @Override
    public void setDaySchedule(DaySchedule sched) {
        // Replaces the schedule without invalidating, so it shows on the next redraw; setLocation,
        // or onTimeChanged on a new day with a location set, replaces it again.
        schedule = sched;
    }

    /** Get the schedule for the day */
    @Override
    public DaySchedule getDaySchedule() {
        // Returns the same object every draw helper reads, not a copy.
        return schedule;
    }

    public boolean isFlipDown() {
        return flipDown;
    }

    /**
     * Stored only. When set, onDraw turns the whole 24-hour face 180 degrees, which puts noon at
     * the top, while the dial methods turn the labels back upright and renumber them.
     */
    public void setFlipDown(boolean flipDown) {
        this.flipDown = flipDown;
    }

    /**
     * Chains with null attributes, so sunclock_round falls back to false.
     */
    public SunClock(Context context) {
        this(context, null);
    }

    /**
     * A defStyle of 0 applies no default style attribute.
     */
    public SunClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Filled, anti-aliased paint in the colour read from a resource id.
     */
    Paint createPaint(int colorResID) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getContext().getResources().getColor(colorResID));
        return p;
    }

    /**
     * Stroke variant of createPaint; drawCut later sets the stroke width of any paint it is given
     * to 1.
     */
    Paint createPaintLine(int colorResID, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getContext().getResources().getColor(colorResID));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        return p;
    }

    /**
     * Only one listener is kept: a later call replaces it, and null removes it.
     */
    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    /** Set the current location we're at */
    public void setLocation(Location location) {

        // only recompute when there is no location yet or it moved more than 50 km
        if ((mLocation == null) || (mLocation.distanceTo(location) > 50000.f)) {
            mLocation = location;
            // The schedule is computed for the current wall-clock time, not for the time last
            // passed to setTime.
            schedule = Scheduler.ComputeDaySchedule(Calendar.getInstance(), mLocation);
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached guards against a second attach without a detach, so one Watch is created per
        // attachment.
        if (!mAttached) {
            mAttached = true;
            // Attaching always switches to the active face, ending any earlier dim state.
            onActiveStateChanged(true);
            // isInEditMode is true in layout previews; there no Watch is created and mWatch stays
            // null.
            if (!isInEditMode()) {
                mWatch = new Watch(this);
                mWatch.onAttachedToWindow();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            // mWatch is null when the view was attached in edit mode.
            if (mWatch != null) {
                mWatch.onDetachedFromWindow();
            }
            mAttached = false;
            // Detaching also switches to the dim face and invalidates.
            onActiveStateChanged(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int d;
        // Shrinks the measured size to a square using the shorter side; a 400 x 300 measurement
        // becomes 300 x 300.
        if (width > height) {
            d = height;
        } else {
            d = width;
        }
        setMeasuredDimension(d, d);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only flags the face for a redraw; onDraw derives r from the canvas size on every draw.
        mChanged = true;
    }

    /**
     * Fills a pie wedge on a circle of radius 2r, big enough to pass the view's corners. drawArc
     * measures angles clockwise from 3 o'clock, so minute 360 gives 90 degrees from there unless
     * the canvas is already turned.
     */
    protected void drawSlice(Canvas canvas, int r, int minuteStart, int minuteEnd, Paint paint) {
        final RectF oval = new RectF(r * -2, r * -2, r * 2, r * 2);
        final float start = minuteStart * 360.f / 1440.f;
        final float sweep = (minuteEnd - minuteStart ) * 360.f / 1440.f;
        canvas.drawArc(oval, start, sweep, true, paint);
    }

    /**
     * Draw a line to be used for cutting the watch face.
     *
     * @param canvas
     *            the canvas to draw on
     * @param r
     *            radius of clock
     * @param minuteStart
     *            minute start for wedge of dial
     * @param paint
     *            paint object to use
     */
    protected void drawCut(Canvas canvas, int r, int minuteStart, Paint paint) {
        // Turns the canvas a quarter degree per minute, clockwise from the top, draws a ray from
        // the centre to 2r and turns back so the matrix is left as it was. Minute 720 gives 180
        // degrees, a ray straight down.
        final float start = minuteStart * 360.f / 1440.f;
        canvas.rotate(start);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, 0, 0, -r * 2, paint);
        canvas.rotate(-start);
    }

    /** Draw a little divider when cutting a transparent watch face */
    protected void drawDivider(Canvas canvas, int r, int minuteStart, Paint paint) {
        // Uses the same angle rule as drawCut, but draws a small ring of radius 0.4 * RADIUSSUN *
        // r on the sun path at that minute, always with mPaintWhiteStroke.
        final float start = minuteStart * 360.f / 1440.f;
        canvas.rotate(start);
        canvas.drawCircle(0, -RADIUSSOLAR * r, RADIUSSUN * r * 0.4f, mPaintWhiteStroke);
        canvas.rotate(-start);
    }

    /** Draw a little slash on transparent watch faces */
    protected void drawNotch(Canvas canvas, int r, int minuteStart, Paint paint) {
        final float start = minuteStart * 360.f / 1440.f;
        canvas.rotate( -start );
        paint.setStrokeWidth( 0.5f * RADIUSSUN * r);
        canvas.drawLine(0, - RADIUSSOLAR * r - RADIUSSUN * r, 0, - RADIUSSOLAR * r + RADIUSSUN * r, paint );
        canvas.rotate(start);
    }

    /**
     * True for the full-colour face; false for the dim face, which has a black background,
     * outlines instead of fills, and rays instead of the gradient.
     */
    protected boolean mActive;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clear the background
        if (!mActive) {
            // In the dim state the canvas is first painted black, and an extra save level is
            // opened; the restore at the end of onDraw closes it.
            canvas.drawColor(Color.BLACK);
            canvas.save();
        }

        boolean changed = mChanged;
        if (changed) {
            mChanged = false;
        }

        int availableWidth = canvas.getWidth();
        int availableHeight = canvas.getHeight();

        int cx = availableWidth / 2;
        int cy = availableHeight / 2;

        // Half the shorter canvas side; onMeasure already makes the view square, so both halves
        // normally agree.
        int r = Math.min(cx, cy);

        // The flip turns the canvas about the centre before the translation, so it stays inside
        // the level the dial helpers restore to; 12-hour mode never flips.
        if (isFlipDown() && !hourMode12 ) {
            canvas.rotate(180, cx, cy);
        }

        canvas.translate(cx, cy);

        // This is the level drawSweep and the dial methods restore to and save again; they rely on
        // it holding only the flip and the translation.
        canvas.save();
        drawSweep( canvas, r );

        if ( mRound ) {
            drawDialRound( canvas, r );
        } else {
            drawDialSquare( canvas, r );
        }

        // Drops any rotation the dial methods left behind, so the hand is drawn in its own fresh
        // level.
        canvas.restore();
        canvas.save();

        drawHand( canvas, r );

        canvas.restore();

        // Undoing the flip keeps the time and date text upright above the centre.
        if (isFlipDown() && !hourMode12 ) {
            canvas.rotate(180);
        }

        // The formatters follow the zone of the time given, which changes with the device's zone.
        if (mCalendar != null) {
            tformat.setTimeZone(mCalendar.getTimeZone());
            tformat12.setTimeZone(mCalendar.getTimeZone());
            dformat.setTimeZone(mCalendar.getTimeZone());
        }

        // Draw the time? Not before the clock has been given one.
        if (bDrawTime && mCalendar != null) {
            // Draw the time
            mPaintTimeShadowed.setTextSize(HEIGHTOFTIME * r * 0.6f);
            String timeString;
            // The 24-hour pattern is used only when the device is set to 24-hour time and
            // hourMode12 is off; otherwise the "h:mm" pattern is used, with no AM or PM marker.
            if (DateFormat.is24HourFormat(getContext()) && !hourMode12) {
                timeString = tformat.format(mCalendar.getTime());
            } else {
                timeString = tformat12.format(mCalendar.getTime());
            }
            float tsize = mPaintTime.measureText(timeString);
            RectF timeRect = new RectF(
                    -tsize / 2.f - 3.f,
                    -TIMESIZE - HEIGHTOFTIME * r - 4.f,
                    tsize / 2.f + 3.f,
                    -HEIGHTOFTIME * r + 4.f);
            // The baseline is HEIGHTOFTIME * r above the centre; for r = 200 the text is 0.25 *
            // 200 * 0.6 = 30 px tall with its baseline at y = -50.
            canvas.drawText(timeString, 0, -HEIGHTOFTIME * r, mPaintTimeShadowed);
        }

        // Draw the date?
        if (bDrawDate && mCalendar != null) {
            // The date size is 0.25 * r * 0.48, so 24 px for r = 200, with the baseline at twice
            // the time offset, y = -100.
            mPaintDateShadowed.setTextSize(HEIGHTOFTIME * r * 0.48f);
            String dateString = dformat.format(mCalendar.getTime());

            canvas.drawText(dateString, 0, -HEIGHTOFTIME * r * 2, mPaintDateShadowed);
        }

        if ( mLocation != null ) {
            // A dot half the hub's radius is drawn over the hub only once a location has been set.
            canvas.drawCircle(0, 0, RADIUSOFCENTER * r * 0.5f, mPaintHands);
        }

        // Closes the extra save level opened for the dim background.
        if ( !mActive ) {
            canvas.restore();
        }

    }

    /**
     * Draw the watch hands
     *
     * @param canvas
     *            drawing canvas
     * @param r
     *            radius of clock
     */
    protected void drawHand(Canvas canvas, int r) {

        // The hand is built pointing up (negative y), so rotating the canvas is what points it at
        // the time.
        final float hrot = getHourRotation();
        canvas.rotate(hrot);

        // Five-sided outline: the base is 2 * WIDTHOFHOURHAND * r wide at the centre, the parallel
        // sides run up to LENGTHOFHOURHAND * r, then a point follows; for r = 200 that is 8 px
        // wide, sides to 112 px and the tip at 128 px.
        hourHand = new Path();
        hourHand.moveTo(-WIDTHOFHOURHAND*r, 0);
        hourHand.lineTo(-WIDTHOFHOURHAND*r, -LENGTHOFHOURHAND*r);
        hourHand.lineTo(0, -TIPOFHOURHAND*r);
        hourHand.lineTo(WIDTHOFHOURHAND*r, -LENGTHOFHOURHAND*r);
        hourHand.lineTo(WIDTHOFHOURHAND*r, 0);
        hourHand.lineTo(-WIDTHOFHOURHAND*r, 0);
        canvas.drawPath(hourHand, mPaintHands);
        // The hub is drawn after the hand so it covers the hand's base; the dim face adds an
        // outline ring around it.
        canvas.drawCircle(0, 0, r * RADIUSOFCENTER, mPaintCenter);

        if (!mActive) {
            canvas.drawCircle(0, 0, r * RADIUSOFCENTER, mPaintWhiteStroke);
        }

    }

    /**
     * Degrees clockwise from the top, at 15 per hour plus a quarter per minute. At 18:30 this is
     * (18/24 + 30/1440) * 360 = 270 + 7.5 = 277.5, just above the left side.
     */
    protected float getHourRotation() {
        return ( ( (mHour / 24.f ) + ( mMinutes / 1440.f ) ) * 360.f );
    }

    /**
     * Clamp every value of the array to the range [0, 1].
     *
     * @param array
     *            sweep positions to clamp
     */
    protected void validateSweepArray( float [] array ) {
        // Works in place; a NaN value fails both comparisons and is left as it is.
        for (int i = 0; i < array.length; i ++ ) {
            if ( array[i] > 1.f ) array[i] = 1.f;
            if ( array[i] < 0.f ) array[i] = 0.f;
        }
    }

    /**
     * Stop positions for the gradient, refilled on every active draw; each index pairs with the
     * same index in mSweepColors, and SweepGradient needs both arrays to have the same length.
     */
    float mSweepPositions[] = new float [15];

    /**
     * Night at both ends joins the gradient at midnight, and the colours mirror around day at stop
     * 7, with sunrise matching sunset. Field initializers run after View's constructor, so
     * getContext() already returns the context here.
     */
    final int mSweepColors[] = new int[] {
            getContext().getResources().getColor(R.color.night),
            getContext().getResources().getColor(R.color.night_edge),
            getContext().getResources().getColor(R.color.astronomical_twilight),
            getContext().getResources().getColor(R.color.nautical_twilight),
            getContext().getResources().getColor(R.color.nautical_twilight),
            getContext().getResources().getColor(R.color.sunrise),
            getContext().getResources().getColor(R.color.day_edge),
            getContext().getResources().getColor(R.color.day),
            getContext().getResources().getColor(R.color.day_edge),
            getContext().getResources().getColor(R.color.sunset),
            getContext().getResources().getColor(R.color.nautical_twilight),
            getContext().getResources().getColor(R.color.nautical_twilight),
            getContext().getResources().getColor(R.color.astronomical_twilight),
            getContext().getResources().getColor(R.color.night_edge),
            getContext().getResources().getColor(R.color.night)
    };

    /**
     * On the active face, fills the square of side 2r with a sweep gradient whose stops are the
     * schedule's minutes divided by 1440. On the dim face it draws one ray per twilight time, plus
     * sunrise and sunset, instead.
     */
    protected void drawSweep(Canvas canvas, int r ) {

        if (mActive) {

            Log.i("SunClock", "drawSweep: r="+r+ " mActive=" + mActive );

            // 1440 - minutes in a day
            mSweepPositions[0] = 0.f;
            // Each stop is a share of the day; astronomical dawn at minute 300 gives 300 / 1440 =
            // 0.2083.
            mSweepPositions[1] = ( (float) schedule.getTimeAD() / 1440.f); // Astronomical dawn
            // The sum is halved in integer arithmetic before the float division, so the stop
            // truncates to a whole minute. For example, 301 and 330 give 631 / 2 = 315, not 315.5.
            // Stop 12 behaves the same way.
            mSweepPositions[2] = ( (float) ( ( schedule.getTimeAD() + schedule.getTimeND() ) / 2) / 1440.f ); // Between astronomical and nautical dawn
            mSweepPositions[3] = ( (float) schedule.getTimeND() / 1440.f); // Nautical dawn
            mSweepPositions[4] = ( (float) schedule.getTimeCD() / 1440.f); // Civil dawn
            mSweepPositions[5] = ( (float) schedule.getTimeSunrise() / 1440.f); // Sunrise
            // Full day colour starts 15 minutes after sunrise and ends 15 minutes before sunset,
            // which leaves day_edge bands at each end.
            mSweepPositions[6] = ( (float) ( schedule.getTimeSunrise() + 15 ) / 1440.f ); // 1st stop after dawn (+15 min)
            mSweepPositions[7] = ( (float) schedule.getTimeSolarNoon() / 1440.f); // Highest point
            mSweepPositions[8] = ( (float) ( schedule.getTimeSunSet() - 15 ) / 1440.f ); // Just before sunset
            mSweepPositions[9] = ( (float) schedule.getTimeSunSet() / 1440.f); // Sunset
            mSweepPositions[10] = ( (float) ( schedule.getTimeCT() + 0 ) / 1440.f); // Civil Twilight
            mSweepPositions[11] = ( (float) ( schedule.getTimeNT() + 0 ) / 1440.f); // Nautical Twilight
            mSweepPositions[12] = ( (float) ( ( schedule.getTimeAT() + schedule.getTimeNT() ) / 2) / 1440.f); // Between nautical and astronomical twilight
            mSweepPositions[13] = ( (float) ( schedule.getTimeAT() + 0 ) / 1440.f); // Astronomical Twilight
            // Stops 0 and 14 both hold night, so the colours meet without a seam at midnight.
            mSweepPositions[14] = ( 1.f );

            // SweepGradient starts at 3 o'clock and runs clockwise; turning the canvas back 90
            // degrees moves position 0 to the top, where the hand points at midnight.
            canvas.rotate(-90);

            // sweep gradient
            SweepGradient sg = new SweepGradient(0, 0, mSweepColors, mSweepPositions);
            // The shader sits on a local Paint, so none of the shared paints carry it into later
            // draws.
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(sg);

            // draw the rectangle
            canvas.drawRect(-r, -r, r, r, mPaint);

        } else {
            //
            // Inactive: only draw lines
            //

            // AD
            drawCut( canvas, r, schedule.getTimeAD(), mPaintAT );
            // ND
            drawCut( canvas, r, schedule.getTimeND(), mPaintNT );
            // CD
            drawCut( canvas, r, schedule.getTimeCD(), mPaintCT );

            // Sunrise and sunset rays use the marker colours; each twilight kind uses one paint
            // for both its morning and evening ray.
            drawCut( canvas, r, schedule.getTimeSunrise(), mPaintSunrise );
            drawCut( canvas, r, schedule.getTimeSunSet(), mPaintSunset );

            drawCut( canvas, r, schedule.getTimeCT(), mPaintCT );
            // NT
            drawCut( canvas, r, schedule.getTimeNT(), mPaintNT );
            // AT
            drawCut( canvas, r, schedule.getTimeAT(), mPaintAT );

        }

        // Relies on the save onDraw opens just before the call: restoring drops the -90 degree
        // turn, and saving again leaves a fresh level for the dial.
        canvas.restore();
        canvas.save();

    }

    /** Base square on unit circle. Find maximum x for any value of y */
    protected float fitX( float rotation ) {
        // The rotation is in clock degrees, and 90 - rotation turns it into a maths angle. The
        // larger of |sin| and |cos| decides which edge the ray meets: on the top or bottom edge x
        // is cos / |sin|, otherwise it is +1 or -1. For rotation 30 the maths angle is 60, 0.866 >
        // 0.5, so x = 0.5 / 0.866 = 0.577.
        float xo = 1.f;
        double radians = Math.toRadians(90.0 - rotation);
        double sina = Math.sin(radians);
        double cosa = Math.cos(radians);
        if ( Math.abs(sina) > Math.abs( cosa ) ) {
            xo = (float)(cosa/Math.abs( sina ));
        } else {
            xo = cosa > 0 ? 1.f : -1.f;
        }
        return xo;
    }

    /** Base square on unit circle. Find maximum y for any value of x */
    protected float fitY( float rotation ) {
        // Mirror of fitX: on the left or right edge y is sin / |cos|, otherwise it is +1 or -1. At
        // exactly 45 degrees both functions take their +1 or -1 branch, which lands on the corner.
        float yo = 1.f;
        double radians = Math.toRadians(90.0 - rotation);
        double sina = Math.sin(radians);
        double cosa = Math.cos(radians);
        if ( Math.abs(cosa) > Math.abs( sina ) ) {
            yo = (float)(sina/Math.abs(cosa));
        } else {
            yo = sina > 0 ? 1.f : -1.f;
        }
        return yo;
    }

    /**
     * Draw a marker on the square sun path.
     *
     * @param canvas
     *            draw canvas
     * @param rotation
     *            rotation of the marker in degrees
     * @param r
     *            radius of clock
     * @param paint
     *            paint for a sun marker, or null for a small outlined marker
     */
    protected void drawCircleOnSquare(Canvas canvas, float rotation, int r, Paint paint) {

        final float radiusTick = RADIUSTICK * r;


        if (paint != null) {
            // Negating the fit values undoes both the callers' negated rotation in x and the
            // y-down canvas. Sunrise at minute 360 arrives as -90, fitX gives -1 and fitY gives 0,
            // so the marker lands at (radiusTick, 0), the 6 o'clock spot on the right edge.
            canvas.drawCircle(-radiusTick * fitX( rotation ), -radiusTick * fitY( rotation ), RADIUSSUN * r, paint);
        } else {
            // With no paint given, a small ring of radius WIDTHTICK * r in mPaintWhiteStroke marks
            // the time.
            canvas.drawCircle(-radiusTick * fitX( rotation ), -radiusTick * fitY( rotation ), WIDTHTICK * r, mPaintWhiteStroke);
        }

    }

    /**
     * For square sub-clocks. Draw ticks, tick text, and sun locations.
     */
    protected void drawDialSquare( Canvas canvas, int r ) {

        // The rim is a square of half-side 0.89 r in the 24 px dial stroke, drawn on the active
        // face only.
        final float radiusDial = r * (RADIUSDIAL + THICKNESSOFDIAL);

        // draw the dial/frame/rim
        if (mActive) {
            canvas.drawRect(-radiusDial, -radiusDial, radiusDial, radiusDial, mPaintDial);
        }

        final float radiusTick = RADIUSTICK * r;
        if ( mActive ) {
            // The sun path is a square of half-side RADIUSTICK * r, and every marker below lands
            // on its edge.
            canvas.drawRect(-radiusTick, -radiusTick, radiusTick, radiusTick, mPaintSunPath );
        } else {
            canvas.drawRect(-radiusTick, -radiusTick, radiusTick, radiusTick, mPaintWhiteStroke );
        }

        // Clock degrees at a quarter degree per minute, so 06:00 gives 90; only sunrise and sunset
        // get filled sun markers, and the six twilight times get small rings.
        float rotDayStart = 360.f * (float) schedule.getTimeSunrise() / 1440.f;
        float rotDayMid = 360.f * (float) schedule.getTimeCD() / 1440.f;

        float rotNightStart = 360.f * (float) schedule.getTimeND() / 1440.f;
        float rotNightMid = 360.f * (float) schedule.getTimeAD() / 1440.f;

        float rotDayEnd = 360.f * (float) schedule.getTimeSunSet() / 1440.f;
        float rotDuskMid = 360.f * (float) schedule.getTimeCT() / 1440.f;
        float rotDuskEnd = 360.f * (float) schedule.getTimeNT() / 1440.f;
        float rotNightDuskMid = 360.f * (float) ( schedule.getTimeAT() ) / 1440.f;

        // Rotations are negated when placing the markers on the square
        drawCircleOnSquare( canvas, -rotDayStart, r, mPaintSunrise );
        drawCircleOnSquare( canvas, -rotDayMid, r, null );
        drawCircleOnSquare( canvas, -rotNightStart, r, null);
        drawCircleOnSquare( canvas, -rotNightMid, r, null );
        drawCircleOnSquare( canvas, -rotDayEnd, r, mPaintSunset );
        drawCircleOnSquare( canvas, -rotDuskMid, r, null );
        drawCircleOnSquare( canvas, -rotDuskEnd, r, null);
        drawCircleOnSquare( canvas, -rotNightDuskMid, r, null );

        // With squareDial true, drawMoon places the moon arc through fitX and fitY so it follows
        // the square.
        drawMoon( canvas, r, true );

        // Labels sit on a square at 0.89 r and hour dots on a square at 0.78 r; both scale the
        // mSpotX and mSpotY unit-square points.
        final float tickRadius = (RADIUSDIAL + THICKNESSOFDIAL) * r;
        final float numberRadius = RADIUSSOLAR * r;

        // Half the text size is added to y, which moves each baseline down so the label sits
        // roughly centred on its point.
        float toffset = mPaintHandsMajor.getTextSize() * .5f;
        float toffsetminor = mPaintHands.getTextSize() * .5f;

        // With numberMode 12, h % 12 runs through 1 to 12 twice around the dial; with 24, h = 0
        // becomes 24 and the rest read 1 to 23.
        int numberMode = 24;
        if ( hourMode12 ) numberMode = 12;

        // Restoring returns to onDraw's flipped and translated state, and the second 180 degree
        // turn cancels the flip. The labels stay upright in their usual places, while the
        // renumbering below gives them the flipped hours.
        if (isFlipDown() && !hourMode12) {
            canvas.restore();
            canvas.save();
            canvas.rotate(180);
        }

        for (int h = 0; h < 24; h++) {

            // Index h holds the point where the ray at h * 15 degrees clockwise from the top meets
            // a unit square.
            final float xTip = ( numberRadius * mSpotX[h] );
            final float yTip = ( numberRadius * mSpotY[h] );

            canvas.drawCircle( xTip, yTip, ( RADIUSSUN * r ) / 2.f, mPaintHands );

            // Before renumbering, h = 0 is labelled with numberMode: 24 on the 24-hour face and 12
            // on the 12-hour face.
            int number = h % numberMode;
            if (number == 0)
                number = numberMode;

            double xn = h * 360 / 24 + 90;

            final float xCenter = ( tickRadius * mSpotX[h] );
            final float yCenter = ( tickRadius * mSpotY[h] );

            // Renumber the hours when the dial is flipped
            if (isFlipDown()) {
                // Shifts the labels by 12 to match the 180 degree turn of the hand: in 24-hour
                // mode 24 becomes 12, 12 becomes 24 and 6 becomes 18. In 12-hour mode 12 stays 12
                // and the smaller numbers are unchanged.
                if (number - 12 > 0) {
                    number = number - 12;
                } else if (number - 12 == 0) {
                    number = numberMode;
                } else {
                    if (!hourMode12) {
                        number = number + 12;
                    }
                }
            }

            String numberString = String.valueOf(number);

            // Hours 0, 6, 12 and 18 sit at the middles of the top, right, bottom and left edges,
            // and use the larger 20 px label paint.
            if (h % 6 == 0) {
                canvas.drawText(numberString, xCenter, yCenter + toffset,
                        mPaintHandsMajor);


            } else {
                canvas.drawText(numberString, xCenter, yCenter + toffsetminor,
                        mPaintHands);
            }

        }

    }

    /**
     * @param canvas
     *            drawing canvas
     * @param r
     *            radius of clock
     */
    protected void drawDialRound(Canvas canvas, int r ) {

        // The rim circle at 0.89 r is drawn on the active face only, followed by the sun-path
        // circle at 0.78 r.
        final float radiusDial = r * (RADIUSDIAL + THICKNESSOFDIAL);

        // draw the dial/frame/rim
        if (mActive) {
            canvas.drawCircle(0, 0, radiusDial, mPaintDial);
        }

        // Sun path around the dial
        if ( mActive ) {
            canvas.drawCircle( 0, 0, RADIUSSOLAR * r, mPaintSunPath );
        } else {
            canvas.drawCircle( 0, 0, RADIUSSOLAR * r, mPaintWhiteStroke );
        }

        // Find rotations for sunrise/sunset
        float rotSunRise = 360.f * (float) schedule.getTimeSunrise() / 1440.f;
        float rotSunSet = 360.f * (float) schedule.getTimeSunSet() / 1440.f;

        // The rotations add up: the canvas first turns to sunrise, then by the difference to
        // sunset, and each marker is drawn at the top of the sun path in the turned frame. Sunrise
        // at 06:00 is 90 degrees, on the right; sunset at 18:00 turns a further 180, to the left.
        canvas.rotate( rotSunRise );
        canvas.drawCircle( 0, -RADIUSSOLAR * r, RADIUSSUN * r, mPaintSunrise );
        canvas.rotate( rotSunSet - rotSunRise );
        canvas.drawCircle( 0, -RADIUSSOLAR * r, RADIUSSUN * r, mPaintSunset );

        // Returns to onDraw's saved state, dropping the sunset rotation, before the moon is placed
        // in unrotated coordinates.
        canvas.restore();
        canvas.save();

        drawMoon( canvas, r, false );

        // The small twilight rings appear only on the active face; on the dim face drawSweep
        // already shows these times as rays.
        if ( mActive ) {

            // AD
            drawDivider( canvas, r, schedule.getTimeAD(), mPaintAT );
            // ND
            drawDivider( canvas, r, schedule.getTimeND(), mPaintNT );
            // CD
            drawDivider( canvas, r, schedule.getTimeCD(), mPaintCT );

            // CT
            drawDivider( canvas, r, schedule.getTimeCT(), mPaintCT );
            // NT
            drawDivider( canvas, r, schedule.getTimeNT(), mPaintNT );
            // AT
            drawDivider( canvas, r, schedule.getTimeAT(), mPaintAT );

        }

        // One outward-pointing tick triangle, with its apex at RADIUSTICK * r on the positive y
        // axis, which is the bottom, and its base 3 * WIDTHTICK * r nearer the centre; for r = 200
        // the apex is at 144 px and the base at 134.4 px, 6.4 px wide.
        Path mTick = new Path();
        mTick.moveTo(0, RADIUSTICK * r);
        mTick.lineTo(r * WIDTHTICK, r * (RADIUSTICK - 3 * WIDTHTICK));
        mTick.lineTo(-r * WIDTHTICK, r * (RADIUSTICK - 3 * WIDTHTICK));
        mTick.lineTo(0, RADIUSTICK * r);

        // Half the text size moves each baseline down so the label is roughly centred on its
        // point.
        float toffset = mPaintHands.getTextSize() * .5f;

        // Adjust number indicator on clock for 12h mode
        final float tickRadius = (RADIUSDIAL + THICKNESSOFDIAL) * r;
        int numberMode = 24;
        if (hourMode12)
            numberMode = 12;

        // Same flip cancel as on the square dial: labels stay upright while the face itself is
        // turned.
        if (isFlipDown() && !hourMode12) {
            canvas.restore();
            canvas.save();
            canvas.rotate(180);
        }

        for (int h = 0; h < 24; h++) {

            canvas.drawPath( mTick, mPaintHands );

            int number = h % numberMode;
            if (number == 0)
                number = numberMode;

            // Angle in degrees for hour h
            double xn = h * 360 / 24 + 90;

            // Hour 0 sits at 90 degrees, which on a y-down canvas is the bottom; hour 6 is on the
            // left and hour 12 at the top, so the labels run clockwise from the bottom.
            final float xCenter = (float) (tickRadius * Math.cos(Math.toRadians(xn)));
            final float yCenter = (float) (tickRadius * Math.sin(Math.toRadians(xn)));

            // Renumber the hours when the dial is not flipped
            if (!isFlipDown()) {
                // Because hour 0's slot is at the bottom, the unflipped face relabels by 12: the
                // bottom reads 12, the top 24 and the left 18, matching a hand that points up at
                // midnight. The flipped face keeps the raw labels, which puts 12 at the top.
                if (number - 12 > 0) {
                    number = number - 12;
                } else if (number - 12 == 0) {
                    number = numberMode;
                } else {
                    if (!hourMode12) {
                        number = number + 12;
                    }
                }
            }

            String numberString = String.valueOf(number);

            canvas.drawText(numberString, xCenter, yCenter + toffset,
                    mPaintHands);

        }

        // Clears the label loop's state, including the flip cancel, so the ticks below are drawn
        // in onDraw's frame.
        canvas.restore();
        canvas.save();

        // draw ticks
        for (int h = 0; h < 24; h++) {

            canvas.drawPath(mTick, mPaintHands);

            // Twenty-four turns of 15 degrees put one tick at every hour and add up to a full
            // turn.
            canvas.rotate(15.f, 0.f, 0.f);

        }

    }

    /**
     * Draw the moon on the dial
     * @param canvas
     * @param r
     * @param squareDial is the clock dial a square (not a round clock)
     */
    protected void drawMoon( Canvas canvas, int r, boolean squareDial ) {

        // The moon's path is a quadratic curve from moonrise to moonset with the transit point as
        // its control, and the moon disc is drawn at the curve's halfway point.
        Path moonPath = new Path();

        float x;
        float y;

        if ( squareDial ) {

            // Unlike drawCircleOnSquare, the rotations here are not negated and only y is, which
            // gives the same placement: 06:00 at 90 degrees maps to fitX 1 and fitY 0, the right
            // edge.
            final float rotMoonRise = 360.f * (float) schedule.getTimeMoonRise() / 1440.f;
            final float rotMoonSet = 360.f * schedule.getTimeMoonSet() / 1440.f;
            final float rotMoonCulmination = 360.f * schedule.getTimeMoonTransit() / 1440.f;

            final float x0 = RADIUSTICK * r * fitX( rotMoonRise );
            final float y0 = -RADIUSTICK * r * fitY( rotMoonRise );

            // The control point lies on the RADIUSSOLAR square, outside the RADIUSTICK square that
            // holds both ends.
            final float mx = RADIUSSOLAR * r * fitX( rotMoonCulmination );
            final float my = -RADIUSSOLAR * r * fitY( rotMoonCulmination );

            final float x2 = RADIUSTICK * r * fitX( rotMoonSet );
            final float y2 = -RADIUSTICK * r * fitY( rotMoonSet );

            // mx/my is the control point of the curve; its midpoint is computed below
            moonPath.moveTo( x0, y0 );
            moonPath.quadTo( mx, my, x2, y2 );

            // A quadratic curve at t = 0.5 equals 0.25 P0 + 0.5 P1 + 0.25 P2, so the moon sits on
            // the curve itself. For r = 200, rise at 00:00 (0, -144), set at 06:00 (144, 0) and
            // transit at 03:00 on the corner (156, -156) give (114, -114).
            x = 0.25f * x0 + 0.5f * mx + 0.25f * x2;
            y = 0.25f * y0 + 0.5f * my + 0.25f * y2;

        } else {

            // The round dial turns minutes into maths angles (90 minus clock degrees) and uses cos
            // for x and minus sin for y, so minute 0 lands at the top and minute 360 on the right
            // of the sun-path circle.
            final double rotMoonRise = 90.f - 360.f * schedule.getTimeMoonRise() / 1440.f;
            final double rotMoonSet = 90.f - 360.f * schedule.getTimeMoonSet() / 1440.f;
            final double rotMoonCulmination = 90.f - 360.f * schedule.getTimeMoonTransit() / 1440.f;

            final float x0 = (float)( RADIUSSOLAR * r * Math.cos(Math.toRadians(rotMoonRise)) );
            final float y0 = (float)( -RADIUSSOLAR * r * Math.sin(Math.toRadians(rotMoonRise)) );

            final float mx = (float)( RADIUSSOLAR * r * Math.cos(Math.toRadians(rotMoonCulmination)) );
            final float my = (float)( -RADIUSSOLAR * r * Math.sin(Math.toRadians(rotMoonCulmination)) );

            final float x2 = (float)( RADIUSSOLAR * r * Math.cos(Math.toRadians(rotMoonSet)) );
            final float y2 = (float)( -RADIUSSOLAR * r * Math.sin(Math.toRadians(rotMoonSet)) );

            // mx/my is the control point of the curve; its midpoint is computed below
            moonPath.moveTo( x0, y0 );
            moonPath.quadTo( mx, my, x2, y2 );

            x = 0.25f * x0 + 0.5f * mx + 0.25f * x2;
            y = 0.25f * y0 + 0.5f * my + 0.25f * y2;

        }

        if (mActive) {
            canvas.drawPath(moonPath, mPaintMoonPath );
        } else {
            canvas.drawPath(moonPath, mPaintSunPath);
        }

        // Draw the moon at the midpoint of its path

        final float radius = RADIUSMOON * r;
        // The dark disc of radius RADIUSMOON * r is the unlit moon, and the lit part is drawn over
        // it.
        canvas.drawCircle( x, y, radius, mPaintMoonDark );

        RectF rectMoon = new RectF( x - RADIUSMOON * r, y - RADIUSMOON * r, RADIUSMOON * r + x, RADIUSMOON * r + y );

        Path crescentPath = new Path();

        float percent = schedule.getPercentMoon(); // 90% - very big moon

        // frac is the terminator ellipse's half-width as a share of the moon's radius: percent 90
        // gives |90 - 50| / 50 = 0.8, percent 50 gives 0 (a straight edge), and 0 or 100 give 1.
        float frac = Math.abs( Math.abs(percent) - 50f ) / 50f;

        RectF oval = new RectF( x - RADIUSMOON * r * frac, y - RADIUSMOON * r, RADIUSMOON * r * frac + x, RADIUSMOON * r + y );

        // Positive percent lights the right half-disc and any other value the left. Beyond 50 the
        // half-ellipse bulges into the dark side and adds to the lit half; otherwise it is traced
        // the opposite way over the lit half, and under the Path's default winding fill the two
        // cancel, leaving a crescent. At 0 the ellipse equals the disc and nothing is lit; at 100
        // the whole disc is lit.
        if ( percent > 0 ) {
            crescentPath.addArc( rectMoon, -90, 180 );

            if ( percent > 50 ) {
                crescentPath.addArc( oval, 90, 180 );
            } else {
                crescentPath.addArc( oval, 90, -180 );
            }
        } else {
            crescentPath.addArc( rectMoon, 90, 180 );

            if ( percent < -50 ) {
                crescentPath.addArc( oval, 270, 180 );
            } else {
                crescentPath.addArc( oval, 270, -180 );
            }

        }

        // The dim face strokes the lit shape's outline instead of filling it.
        if ( mActive ) {
            canvas.drawPath( crescentPath, mPaintMoonBright );
        } else {
            canvas.drawPath(crescentPath, mPaintMoonBrightOutline);
        }

    }

    /**
     * Hour 0 becomes 12, hours below 10 get a leading space and minutes below 10 a leading zero:
     * padTime(0, 5) gives "12:05" and padTime(7, 30) gives " 7:30". Hours above 12 are kept as
     * they are, so padTime(15, 8) gives "15:08".
     */
    public String padTime(int hr, int min) {
        String timeString = "None";

        if (hr == 0)
            hr = 12;

        // Check to see if you need to pad
        if (hr > 9) {
            timeString = "" + hr;
        } else {
            timeString = " " + hr;
        }

        // Finish job
        timeString += (min > 9) ? ":" + min : ":0" + min;

        return timeString;

    }

    private Paint mPaintDark;

    protected final Paint mPaintDial;

    private final Paint mPaintTime;
    private final Paint mPaintTimeMajor;
    /**
     * Its text size is reset from r on every draw that shows the time, so the constructor's 32 px
     * lasts only until then.
     */
    protected final Paint mPaintTimeShadowed;
    private final Paint mPaintDateShadowed;
    private final Paint mPaintLocation;
    private final Paint mPaintSunriseLine;
    private final Paint mPaintSunsetLine;
    Paint mPaintSunrise;
    Paint mPaintSunset;
    Paint mPaintSunPath;
    Paint mPaintAT;
    Paint mPaintNT;
    Paint mPaintCT;
    Paint mPaintDay;
    Paint mPaintNight;
    Paint mPaintMoonBright;
    private final Paint mPaintMoonBrightOutline;
    Paint mPaintMoonDark;
    Paint mPaintMoonPath;
    Paint mPaintCenter;
    protected final Paint mPaintHandsMajor;
    protected final Paint mPaintWhiteStroke;
    Paint mPaintHands;

    public boolean isRound() {
        return mRound;
    }

    /**
     * Replaces the attribute read in the constructor; with no invalidate here, the new shape shows
     * on the next redraw.
     */
    public void setRound(boolean mRound) {
        this.mRound = mRound;
    }

    /**
     * Stores the state and always invalidates, since the fills, the shader and the background all
     * differ between the two faces.
     */
    @Override
    public void onActiveStateChanged(boolean isActive) {
        mActive = isActive;
        Log.i("SunClock", "mActive=" + mActive);

        invalidate();
    }

    private boolean mAttached;

    @Override
    public boolean handleSecondsInDimMode() {
        return false;
    }

    /**
     * Stores the Calendar for the text and the hour and minute for the hand. It recomputes the
     * schedule once per day when a location is known, and invalidates only when something shown
     * has changed.
     */
    @Override
    public void onTimeChanged(Calendar time) {
        setTime(time);
        int dayofyear = time.get(Calendar.DAY_OF_YEAR);
        int hr = time.get(Calendar.HOUR_OF_DAY);
        int min = time.get(Calendar.MINUTE);
        int sec = time.get(Calendar.SECOND);


        // Compares before mMinutes is overwritten below; a float holding a whole minute equals the
        // int exactly, so only a new minute marks a redraw.
        if (min != mMinutes) {
            mChanged = true;
        }

        // Find the schedule for the day, but only if it's a new day
        if (dayofyear != mDayOfYear || mDayOfYear == -1) {
            if (mLocation != null) {
                // The schedule is computed with a fresh Calendar for the current time, not with
                // the time argument.
                schedule = Scheduler.ComputeDaySchedule(Calendar.getInstance(), mLocation);
                mChanged = true;
            }
            // mDayOfYear moves on even without a location, so a location set later the same day
            // gets its schedule only from setLocation.
            mDayOfYear = dayofyear;
        }

        mSeconds = sec;
        mMinutes = min;
        mHour = hr;

        // Only redraw clock every minute
        if (mChanged) {
            invalidate();
        }

        // The listener is told on every call, including calls that cause no redraw.
        if (timeListener != null) {
            timeListener.onTimeChanged();
        }
    }

    /**
     * Left empty; attach and detach are handled in onAttachedToWindow and onDetachedFromWindow.
     */
    @Override
    public void whenAttachedToWindow() {
    }

    @Override
    public void whenDetachedFromWindow() {
    }

    /**
     * Stays -1 until the first onTimeChanged, which forces a schedule computation on that first
     * call; DAY_OF_YEAR itself starts at 1.
     */
    int mDayOfYear = -1;

    /**
     * Keeps this Calendar reference itself, and onDraw reads its time and zone for the text.
     */
    public void setTime(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public Calendar getTime() {
        return mCalendar;
    }

    protected boolean bDrawTime = true;

    /**
     * Decide if the clock should draw the time sunk in the face
     *
     * @param shouldDrawTime
     *            true if the clock should draw the time
     */
    public void setDrawTime(boolean shouldDrawTime) {
        bDrawTime = shouldDrawTime;
    }

    protected boolean bDrawDate = true;

    public void setDrawDate(boolean drawDate) {
        this.bDrawDate = drawDate;
    }

    /**
     * "H:mm" gives 19:05, "h:mm" gives 7:05 with no AM or PM marker, and "E d" gives the short
     * weekday and day of month, all in the default locale; onDraw sets their zone from mCalendar
     * before using them.
     */
    SimpleDateFormat tformat = new SimpleDateFormat("H:mm");
    SimpleDateFormat tformat12 = new SimpleDateFormat("h:mm");
    SimpleDateFormat dformat = new SimpleDateFormat("E d");
    int[] mColorsSpectrum = new int[] {
            Color.WHITE,
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.RED,
            Color.MAGENTA,
            Color.GREEN,
            Color.YELLOW,
            Color.BLUE,
            Color.CYAN,
            Color.WHITE
    };

    /**
     * tan 15 ≈ 0.268 and tan 30 ≈ 0.577 are where rays 15 and 30 degrees off an axis meet the edge
     * of a square of half-side 1.
     */
    final float TAN15 = (float) Math.tan(Math.toRadians(15));
    final float TAN30 = (float) Math.tan(Math.toRadians(30));

    // top of the dial
    float[] mSpotX = new float[]{0, TAN15, TAN30, 1f, 1f, 1f, 1f, 1f, 1f, 1f, TAN30, TAN15,
            // bottom
            0, -TAN15, -TAN30, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -TAN30, -TAN15};

    /**
     * For h = 0 to 23, mSpotX and mSpotY hold the point where the ray at h * 15 degrees clockwise
     * from the top meets a square of half-side 1 in y-down coordinates. For example, h = 2 gives
     * (0.577, -1) on the top edge, h = 3 the corner (1, -1), and h = 6 the point (1, 0).
     */
    float[] mSpotY = new float[]{-1f, -1f, -1f, -1f, -TAN30, -TAN15, 0, TAN15, TAN30, 1f, 1f, 1f, 1f, 1f,
            1f, 1f, TAN30, TAN15, 0, -TAN15, -TAN30, -1f, -1f, -1f
    };

}
