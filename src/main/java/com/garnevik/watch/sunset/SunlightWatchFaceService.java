/*
 * Renders a watch face where one full turn of the dial is one day, so minute-of-day m sits at
 * 360*m/1440 degrees clockwise from the top. The engine computes a DaySchedule of sun, twilight
 * and moon times from the current location once per day. Each onDraw then paints a gradient
 * background keyed to those times, a round or square dial chosen from the window insets, and
 * finally the single hour hand with the digital time and date. The drawing helpers all assume the
 * canvas state onDraw sets up: origin translated to the centre and saved, which they restore and
 * re-save to drop their own rotations. Location comes from the fused provider once the Google API
 * client connects, with coordinates stored by ConfigUtil as the fallback; settings arrive through
 * FaceConfig and are re-read by initUI.
 */
package com.garnevik.watch.sunset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.garnevik.watch.sunset.unit.CommonFunction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.renledor.lib.Constants;
import com.renledor.lib.sun.DaySchedule;
import com.renledor.lib.sun.Scheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The outer service holds the shared paints, flags and drawing helpers; the Engine reads and
 * writes these fields directly, so they act as the state of the active engine.
 */
public class SunlightWatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "SunlightWatchFace";

    /**
     * Period for the interactive redraw timer; with one minute the handler wakes on each minute
     * boundary, which suits a face that shows no seconds.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Text height in pixels rather than a fraction of r; the other size constants multiply r, half
     * the canvas width.
     */
    static final float TIMESIZE = 30.0f;
    static final float WIDTHTICK = 0.016f;
    /**
     * Radius used for the tick tips and, on the square dial, the half-side of the sun-path square;
     * for r = 160 px it gives 115.2 px.
     */
    static final float RADIUSTICK = 0.72f;
    /**
     * Radius of the solar circle on which sunrise, sunset and twilight markers sit; the moon arc's
     * transit point uses it too.
     */
    static final float RADIUSSOLAR = 0.78f;
    static final float RADIUSMOON = 0.09f;
    /**
     * The dial background ring and the hour numbers are drawn at RADIUSDIAL + 0.05, just outside
     * the solar circle.
     */
    static final float RADIUSDIAL = 0.84f;
    static final float RADIUSSUN = 0.045f;
    static final float RADIUSOFCENTER = 0.05f;
    static final float HEIGHTOFTIME = 0.25f;
    static final float WIDTHOFHOURHAND = 0.02f;
    static final float LENGTHOFHOURHAND = 0.56f;
    static final float TIPOFHOURHAND = 0.64f;
    static final float THICKNESSOFDIAL = 0.05f;

    Paint mPaintHands;
    Paint mPaintHandsMajor;
    Paint mPaintTime;
    Paint mPaintDay;
    Paint mPaintTimeMajor;
    Paint mPaintTimeShadowed;
    private Paint mPaintDateShadowed;
    Paint mPaintNight;
    Paint mPaintLocation;
    Paint mPaintNT;
    Paint mPaintAT;
    Paint mPaintCT;
    Paint mPaintSunrise;
    Paint mPaintSunset;
    Paint mPaintSunriseLine;
    Paint mPaintSunsetLine;
    Paint mPaintSunPath;
    Paint mPaintWhiteStroke;
    Paint mPaintMoonDark;
    Paint mPaintMoonBright;
    private Paint mPaintMoonBrightOutline;
    Paint mPaintMoonPath;

    Paint mPaintDial;
    Paint mPaintCenter;
    protected Calendar mTime;
    protected float mHour;
    protected float mMinutes;

    boolean displayTime;
    boolean displayDate;
    boolean is12HourFormat;
    boolean isFlipDown;
    boolean mRound;
    boolean mActive = true;

    /**
     * Starts empty and is replaced whenever onDraw or setLocation computes a schedule; its times
     * are read as minutes since midnight and divided by 1440 everywhere.
     */
    DaySchedule schedule = new DaySchedule();
    /**
     * Tangents that place points on a unit square at 15° and 30° from an axis.
     */
    final float TAN15 = (float) Math.tan(Math.toRadians(15));
    final float TAN30 = (float) Math.tan(Math.toRadians(30));
    /**
     * Unit-square perimeter points for the 24 hours, starting at top centre (0,-1) in canvas
     * coordinates and stepping 15° clockwise: index 3 is the top-right corner (1,-1), 6 is right
     * centre, 12 bottom centre.
     */
    float mSpotX[] = {
            0, TAN15, TAN30, 1, 1, 1,
            1, 1, 1, 1, TAN30, TAN15,
            0, -TAN15, -TAN30, -1, -1, -1,
            -1, -1, -1, -1, -TAN30, -TAN15,
    };

    /**
     * Y partner of mSpotX, index-aligned; both must keep 24 entries because drawDialSquare indexes
     * them by hour 0 to 23.
     */
    float mSpotY[] = {
            -1, -1, -1, -1, -TAN30, -TAN15,
            0, TAN15, TAN30, 1, 1, 1,
            1, 1, 1, 1, TAN30, TAN15,
            0, -TAN15, -TAN30, -1, -1, -1,
    };

    /**
     * Digital time uses "H:mm" in 24-hour mode and "h:mm" in 12-hour mode; dformat gives weekday
     * and day of month for the date line, all formatted from mTime in mTime's zone.
     */
    SimpleDateFormat tformat = new SimpleDateFormat("H:mm");
    SimpleDateFormat tformat12 = new SimpleDateFormat("h:mm");
    SimpleDateFormat dformat = new SimpleDateFormat("E d");
    /**
     * Fifteen gradient stops rewritten by drawSweep on each active frame and paired index by index
     * with mSweepColorsDeluxe; the two arrays must stay the same length.
     */
    float[] mSweepPositions = new float[15];
    int[] mSweepColorsDeluxe = new int[15];

    /**
     * Maps the clock to a clockwise rotation from the top over 24 hours: 18:30 gives (18/24 +
     * 30/1440)*360 = 270 + 7.5 = 277.5°. Reads mHour and mMinutes, so onDraw must set them before
     * drawTime runs.
     */
    protected float getHourRotation() {
        return ((mHour / 24 + mMinutes / 1440) * 360);
    }

    /**
     * Projects the direction at angle degrees clockwise from the top (y up) onto the unit square.
     * If the ray leaves through the top or bottom edge, x is cos/|sin|; otherwise x is ±1.
     * Example: 30° gives a = 60°, x = 0.5/0.866 ≈ 0.577; 90° gives x = 1.
     */
    protected float fitX(float angle) {
        float x;
        double a = Math.toRadians(90 - angle);
        double sina = Math.sin(a);
        double cosa = Math.cos(a);
        if (Math.abs(sina) > Math.abs(cosa))
            x = (float) (cosa / Math.abs(sina));
        else {
            if (cosa > 0)
                x = 1;
            else
                x = -1;
        }
        return x;
    }

    /**
     * Y companion of fitX, with y up: 0° gives 1, 90° gives 0, and 30° gives 1 because that ray
     * leaves through the top edge. fitX is odd in angle and fitY is even, which drawCircleOnSquare
     * relies on.
     */
    protected float fitY(float angle) {
        double a = Math.toRadians(90 - angle);
        double sina = Math.sin(a);
        double cosa = Math.cos(a);
        float y;
        if (Math.abs(cosa) > Math.abs(sina))
            y = (float) (sina / Math.abs(cosa));
        else {
            if (sina > 0)
                y = 1;
            else
                y = -1;
        }
        return y;
    }

    // formats hours and minutes as "h:mm", with a leading space for single-digit hours
    public String padTime(int hr, int min) {
        // Hour 0 shows as 12 and single-digit minutes get a zero: padTime(0, 5) returns "12:05"
        // and padTime(7, 5) returns " 7:05". Hours above 12 are not reduced, so 13 stays "13".
        if (hr == 0)
            hr = 12;
        String strTime;
        if (hr > 9)
            strTime = "" + hr;
        else
            strTime = " " + hr;
        return strTime + (min > 9 ? ":" + min : ":0" + min);
    }

    /**
     * Draws a small outlined dot on the solar circle at the given minute of day by rotating there
     * and back; minute 360 rotates 90°, to the right-hand side.
     */
    protected void drawDivider(Canvas canvas, int r, int minuteStart, Paint paint) {
        float start = 360.0f * (float) minuteStart / 1440;
        canvas.rotate(start);
        canvas.drawCircle(0, -RADIUSSOLAR * r, r * RADIUSSUN * 0.4f, mPaintWhiteStroke);
        canvas.rotate(-start);
    }

    /**
     * Round dial: background ring and solar circle (full colour when active, thin outline in
     * ambient), sunrise and sunset discs, the moon arc, twilight dots, then hour numbers and
     * ticks. Each restore()/save() pair below drops accumulated rotations back to onDraw's centred
     * state.
     */
    protected void drawDialRound(Canvas canvas, int r) {
        if (mActive)
            canvas.drawCircle(0, 0, (RADIUSDIAL + THICKNESSOFDIAL) * r, mPaintDial);

        if (mActive)
            canvas.drawCircle(0, 0, r * RADIUSSOLAR, mPaintSunPath);
        else
            canvas.drawCircle(0, 0, r * RADIUSSOLAR, mPaintWhiteStroke);

        // Minute of day to degrees: a sunrise at 390 min (6:30) gives 97.5°.
        float angleSunrise = 360.0f * schedule.getTimeSunrise() / 1440;
        float angleSunset = 360.0f * schedule.getTimeSunSet() / 1440;
        canvas.rotate(angleSunrise);
        canvas.drawCircle(0, -RADIUSSOLAR * r, r * RADIUSSUN, mPaintSunrise);
        // Rotations accumulate, so turning by the difference lands on the sunset angle without
        // undoing the sunrise turn first.
        canvas.rotate(angleSunset - angleSunrise);
        canvas.drawCircle(0, -RADIUSSOLAR * r, r * RADIUSSUN, mPaintSunset);
        // Returns to onDraw's centred state and saves it again for the next step.
        canvas.restore();
        canvas.save();

        drawMoon(canvas, r, false);

        // Twilight boundary dots appear only in active mode; in ambient the same times are shown
        // as radial lines by drawSweep.
        if (mActive) {
            drawDivider(canvas, r, schedule.getTimeAD(), mPaintAT);
            drawDivider(canvas, r, schedule.getTimeND(), mPaintNT);
            drawDivider(canvas, r, schedule.getTimeCD(), mPaintCT);
            drawDivider(canvas, r, schedule.getTimeCT(), mPaintCT);
            drawDivider(canvas, r, schedule.getTimeNT(), mPaintNT);
            drawDivider(canvas, r, schedule.getTimeAT(), mPaintAT);
        }

        // The tick is a small triangle with its apex at RADIUSTICK on the positive-y (bottom)
        // side; the loop further down rotates it 15° per hour to cover all 24.
        Path mTick = new Path();
        mTick.moveTo(0, r * RADIUSTICK);
        mTick.lineTo(r * WIDTHTICK, (RADIUSTICK - 0.05f) * r);
        mTick.lineTo(-r * WIDTHTICK, (RADIUSTICK - 0.05f) * r);
        mTick.lineTo(0, r * RADIUSTICK);
        float tickR = (RADIUSDIAL + THICKNESSOFDIAL) * r;
        float toffset = 0.05f * r;
        int numberMode = 24;
        if (is12HourFormat)
            numberMode = 12;
        // When flipped, onDraw has already rotated the canvas 180°; restoring and rotating 180°
        // again leaves the text frame unrotated so numbers read upright.
        if (isFlipDown) {
            canvas.restore();
            canvas.save();
            canvas.rotate(180.0f);
        }
        for (int h = 0; h < 24; h++) {
            int number = h % numberMode;
            if (number == 0)
                number = numberMode;
            // h*360/24 is exact integer arithmetic (h*15); adding 90 puts h = 0 at the bottom in
            // canvas coordinates, where y grows downward.
            double angle = h * 360 / 24 + 90;
            float tx = (float) (tickR * Math.cos(Math.toRadians(angle)));
            float ty = (float) (tickR * Math.sin(Math.toRadians(angle)));
            // Without flip, labels are shifted by 12 to match the dial. h = 12 at the top gives 12
            // → 24 (12 in 12-hour mode), h = 0 at the bottom gives 24 → 12, h = 18 on the right
            // gives 6, and h = 6 on the left gives 18 in 24-hour mode. Under flip the raw value is
            // kept.
            if (!isFlipDown) {
                if (number - 12 == 0)
                    number = numberMode;
                else if (number - 12 > 0)
                    number = number - 12;
                else {
                    if (!is12HourFormat)
                        number += 12;
                }
            }
            String numberString = String.valueOf(number);
            // toffset moves the baseline down so the centred text sits on the ring rather than
            // above it.
            canvas.drawText(numberString, tx, ty + toffset, mPaintHands);
        }
        // Drops the flip rotation before the ticks, which must turn with the dial.
        canvas.restore();
        canvas.save();

        // 24 turns of 15° add up to 360°, so the canvas ends where it started.
        for (int h = 0; h < 24; h++) {
            canvas.drawPath(mTick, mPaintHands);
            canvas.rotate(15.0f, 0, 0);
        }

    }

    /**
     * Draws a marker on the square sun path. Callers pass the negated clockwise angle; because
     * fitX is odd and fitY even, (-S*fitX(-a), -S*fitY(-a)) equals (S*fitX(a), -S*fitY(a)), the
     * same spot drawMoon uses. A null paint selects a smaller outlined dot for twilight times
     * instead of a filled sun disc.
     */
    protected void drawCircleOnSquare(Canvas canvas, float angle, int r, Paint paint) {
        float S = r * RADIUSTICK;
        if (paint != null)
            canvas.drawCircle(-S * fitX(angle), -S * fitY(angle), RADIUSSUN * r, paint);
        else
            canvas.drawCircle(-S * fitX(angle), -S * fitY(angle), RADIUSSUN * 0.4f * r, mPaintWhiteStroke);
    }

    /**
     * Square counterpart of drawDialRound: the solar path is a square of half-side RADIUSTICK*r,
     * and markers are projected onto its edges with fitX/fitY instead of being placed by rotation.
     */
    protected void drawDialSquare(Canvas canvas, int r) {
        float D = r * (RADIUSDIAL + THICKNESSOFDIAL);
        if (mActive)
            canvas.drawRect(-D, -D, D, D, mPaintDial);
        float S = r * RADIUSTICK;
        if (mActive)
            canvas.drawRect(-S, -S, S, S, mPaintSunPath);
        else
            canvas.drawRect(-S, -S, S, S, mPaintWhiteStroke);

        // All eight schedule times converted to clockwise degrees; civil dawn at 360 min gives
        // 90°, a point on the right edge.
        float angleSunrise = 360.0f * schedule.getTimeSunrise() / 1440;
        float angleCD = 360.0f * schedule.getTimeCD() / 1440;
        float angleND = 360.0f * schedule.getTimeND() / 1440;
        float angleAD = 360.0f * schedule.getTimeAD() / 1440;
        float angleSunset = 360.0f * schedule.getTimeSunSet() / 1440;
        float angleCT = 360.0f * schedule.getTimeCT() / 1440;
        float angleNT = 360.0f * schedule.getTimeNT() / 1440;
        float angleAT = 360.0f * schedule.getTimeAT() / 1440;

        drawCircleOnSquare(canvas, -angleSunrise, r, mPaintSunrise);
        drawCircleOnSquare(canvas, -angleCD, r, null);
        drawCircleOnSquare(canvas, -angleND, r, null);
        drawCircleOnSquare(canvas, -angleAD, r, null);

        drawCircleOnSquare(canvas, -angleSunset, r, mPaintSunset);
        drawCircleOnSquare(canvas, -angleCT, r, null);
        drawCircleOnSquare(canvas, -angleNT, r, null);
        drawCircleOnSquare(canvas, -angleAT, r, null);

        drawMoon(canvas, r, true);

        // draw numbers on square
        float tickR = (RADIUSDIAL + THICKNESSOFDIAL) * r;
        float tickT = RADIUSSOLAR * r;
        float toffset = 0.05f * r;
        int numberMode = 24;
        if (is12HourFormat)
            numberMode = 12;
        if (isFlipDown) {
            canvas.restore();
            canvas.save();
            canvas.rotate(180.0f);
        }
        // Dots and labels go at mSpotX/mSpotY scaled by two radii, stepping 15° clockwise from the
        // top. Unlike the round dial, unflipped labels need no remapping: h = 0 at the top shows
        // 24 (12 in 12-hour mode) and h = 6 on the right shows 6.
        for (int h = 0; h < 24; h++) {
            float dx = tickT * mSpotX[h];
            float dy = tickT * mSpotY[h];
            canvas.drawCircle(dx, dy, RADIUSSUN * r / 2f, mPaintHands);
            int number = h % numberMode;
            if (number == 0)
                number = numberMode;
            double tickAngle = h * 360 / 24 + 90;
            float tx = tickR * mSpotX[h];
            float ty = tickR * mSpotY[h];
            // Under flip the labels shift by 12 to match the upside-down dial: h = 0 gives 24 →
            // 12, h = 12 gives 24, h = 6 gives 18 in 24-hour mode, and h = 18 gives 6.
            if (isFlipDown) {
                if (number - 12 == 0)
                    number = numberMode;
                else if (number - 12 > 0)
                    number = number - 12;
                else {
                    if (!is12HourFormat)
                        number += 12;
                }
            }
            String numberString = String.valueOf(number);
            // Every sixth hour (0, 6, 12, 18) uses the larger major paint.
            if (h % 6 == 0)
                canvas.drawText(numberString, tx, ty + toffset, mPaintHandsMajor);
            else
                canvas.drawText(numberString, tx, ty + toffset, mPaintHands);
        }
        canvas.restore();
        canvas.save();
    }

    /**
     * Draws the day's moon track as a quadratic curve from moonrise, through a control point at
     * transit, to moonset. The moon disc goes at the curve's midpoint, with its lit part taken
     * from getPercentMoon. isSquare selects projection onto the square's edges instead of
     * placement on the circle.
     */
    protected void drawMoon(Canvas canvas, int r, boolean isSquare) {
        float mx, my;

        Path moonPath = new Path();
        if (isSquare) {
            float angleMoonRise = 360.0f * schedule.getTimeMoonRise() / 1440;
            float angleMoonSet = 360.0f * schedule.getTimeMoonSet() / 1440;
            float angleMoonTransit = 360.0f * schedule.getTimeMoonTransit() / 1440;
            // Rise and set endpoints lie on the tick square while the transit control point uses
            // the larger RADIUSSOLAR scale; y is negated because canvas y grows downward.
            float x0 = r * RADIUSTICK * fitX(angleMoonRise);
            float y0 = -r * RADIUSTICK * fitY(angleMoonRise);
            float x1 = r * RADIUSSOLAR * fitX(angleMoonTransit);
            float y1 = -r * RADIUSSOLAR * fitY(angleMoonTransit);

            float x2 = r * RADIUSTICK * fitX(angleMoonSet);
            float y2 = -r * RADIUSTICK * fitY(angleMoonSet);

            moonPath.moveTo(x0, y0);
            moonPath.quadTo(x1, y1, x2, y2);

            // Midpoint of a quadratic Bézier: B(0.5) = 0.25*P0 + 0.5*P1 + 0.25*P2. For example, x0
            // = -100, x1 = 0 and x2 = 100 give mx = 0.
            mx = 0.25f * x0 + 0.5f * x1 + 0.25f * x2;
            my = 0.25f * y0 + 0.5f * y1 + 0.25f * y2;
        } else {
            // Converts clockwise-from-top degrees to standard math angles. Moonrise at 1080 min is
            // 270° clockwise, so 90 - 270 = -180°, giving x = -RADIUSSOLAR*r and y ≈ 0, the left
            // side.
            double angleMoonRise = 90 - 360.0f * schedule.getTimeMoonRise() / 1440;
            double angleMoonSet = 90 - 360.0f * schedule.getTimeMoonSet() / 1440;
            double angleMoonTransit = 90 - 360.0f * schedule.getTimeMoonTransit() / 1440;
            float x0 = (float) (r * RADIUSSOLAR * Math.cos(Math.toRadians(angleMoonRise)));
            float y0 = (float) (-r * RADIUSSOLAR * Math.sin(Math.toRadians(angleMoonRise)));
            float x1 = (float) (r * RADIUSSOLAR * Math.cos(Math.toRadians(angleMoonTransit)));
            float y1 = (float) (-r * RADIUSSOLAR * Math.sin(Math.toRadians(angleMoonTransit)));

            float x2 = (float) (r * RADIUSSOLAR * Math.cos(Math.toRadians(angleMoonSet)));
            float y2 = (float) (-r * RADIUSSOLAR * Math.sin(Math.toRadians(angleMoonSet)));

            moonPath.moveTo(x0, y0);
            moonPath.quadTo(x1, y1, x2, y2);
            mx = 0.25f * x0 + 0.5f * x1 + 0.25f * x2;
            my = 0.25f * y0 + 0.5f * y1 + 0.25f * y2;
        }
        if (mActive)
            canvas.drawPath(moonPath, mPaintMoonPath);
        else
            canvas.drawPath(moonPath, mPaintSunPath);

        float moonRadius = RADIUSMOON * r;
        canvas.drawCircle(mx, my, moonRadius, mPaintMoonDark);
        RectF rectMoon = new RectF(mx - RADIUSMOON * r, my - RADIUSMOON * r,
                RADIUSMOON * r + mx, RADIUSMOON * r + my);
        Path crescentPath = new Path();
        // percent is signed. Its sign picks whether the first half-disc arc covers the right side
        // (-90 to 90) or the left side (90 to 270). frag = ||percent| - 50| / 50 scales the inner
        // oval's half-width: 50 gives 0, 0 or 100 give 1, and 75 gives 0.5.
        float percent = schedule.getPercentMoon();
        float frag = Math.abs(Math.abs(percent) - 50) / 50;
        RectF oval = new RectF(mx - RADIUSMOON * r * frag, my - RADIUSMOON * r,
                RADIUSMOON * r * frag + mx, RADIUSMOON * r + my);
        if (percent > 0) {
            crescentPath.addArc(rectMoon, -90, 180);
            // Above 50 the oval arc runs from the bottom through the left side (sweep +180);
            // otherwise it runs through the right side (sweep -180). The negative branch mirrors
            // this, starting at 270.
            if (percent > 50)
                crescentPath.addArc(oval, 90, 180);
            else
                crescentPath.addArc(oval, 90, -180);
        } else {
            crescentPath.addArc(rectMoon, 90, 180);
            if (percent < -50)
                crescentPath.addArc(oval, 270, 180);
            else
                crescentPath.addArc(oval, 270, -180);
        }
        // The lit part is filled in active mode and only outlined in ambient.
        if (mActive)
            canvas.drawPath(crescentPath, mPaintMoonBright);
        else
            canvas.drawPath(crescentPath, mPaintMoonBrightOutline);
    }

    /**
     * Ambient twilight marker: a radial line from the centre out to 2r at the given minute of day.
     * It sets the stroke width on the passed paint, which is shared, so that paint keeps width 1
     * afterwards.
     */
    protected void drawCut(Canvas canvas, int r, int minuteStart, Paint paint) {
        float start = 360.0f * (float) minuteStart / 1440;
        canvas.rotate(start);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, 0, 0, -2f * r, paint);
        canvas.rotate(-start);
    }

    /**
     * In active mode the whole background is a sweep gradient whose stops are the day's schedule
     * as fractions of 1440; in ambient only radial cut lines are drawn at the same times. The
     * trailing restore()/save() removes the -90° rotation.
     */
    protected void drawSweep(Canvas canvas, int r) {
        if (mActive) {
            int index = 0;
            // Stops must ascend from 0 to 1 in the colour order, which holds only when the
            // schedule times run in daytime order (astronomical dawn before nautical dawn, and so
            // on). Example: sunrise at 420 min gives 0.2917, and the next stop is 435/1440 =
            // 0.3021.
            mSweepPositions[index++] = 0;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeAD()) / 1440;
            // The midpoint uses integer division before the float cast: (300 + 331)/2 gives 315,
            // not 315.5.
            mSweepPositions[index++] = (float) ((schedule.getTimeAD() + schedule.getTimeND()) / 2) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeND()) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeCD()) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeSunrise()) / 1440;
            // A 15-minute band after sunrise and before sunset carries the day_edge colour
            // transitions.
            mSweepPositions[index++] = (float) (0 + schedule.getTimeSunrise() + 15) / 1440;
            mSweepPositions[index++] = (float) schedule.getTimeSolarNoon() / 1440;
            mSweepPositions[index++] = (float) (schedule.getTimeSunSet() - 15) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeSunSet()) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeCT()) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeNT()) / 1440;
            mSweepPositions[index++] = (float) ((schedule.getTimeAT() + schedule.getTimeNT()) / 2) / 1440;
            mSweepPositions[index++] = (float) (0 + schedule.getTimeAT()) / 1440;
            mSweepPositions[index++] = 1;

            // SweepGradient measures from the positive x axis (3 o'clock); rotating -90° moves
            // position 0 to the top, so midnight sits at the top.
            canvas.rotate(-90);
            SweepGradient sweepGradient = new SweepGradient(0, 0,
                    mSweepColorsDeluxe, mSweepPositions);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(sweepGradient);
            // A radius of 2r exceeds the canvas half-diagonal (about 1.41r), so the gradient fills
            // every corner.
            canvas.drawCircle(0, 0, r * 2, paint);
        } else {
            drawCut(canvas, r, schedule.getTimeAD(), mPaintAT);
            drawCut(canvas, r, schedule.getTimeND(), mPaintNT);
            drawCut(canvas, r, schedule.getTimeCD(), mPaintCT);

            drawCut(canvas, r, schedule.getTimeSunrise(), mPaintSunrise);
            drawCut(canvas, r, schedule.getTimeSunSet(), mPaintSunset);

            drawCut(canvas, r, schedule.getTimeCT(), mPaintCT);
            drawCut(canvas, r, schedule.getTimeNT(), mPaintNT);
            drawCut(canvas, r, schedule.getTimeAT(), mPaintAT);
        }

        canvas.restore();
        canvas.save();
    }

    /**
     * Draws the single 24-hour hand, the centre cap, then the digital time and date. The save lets
     * restore drop the hand's rotation before the text is drawn.
     */
    protected void drawTime(Canvas canvas, int r) {
        // hour hand
        canvas.save();
        float hourRotation = getHourRotation();
        canvas.rotate(hourRotation);
        // Hand outline: a bar 2*WIDTHOFHOURHAND*r wide from the centre to LENGTHOFHOURHAND*r, with
        // a point at TIPOFHOURHAND*r, pointing up (negative y) before rotation.
        Path hourHand = new Path();
        hourHand.moveTo(r * -WIDTHOFHOURHAND, 0);
        hourHand.lineTo(r * -WIDTHOFHOURHAND, r * -LENGTHOFHOURHAND);
        hourHand.lineTo(0, -TIPOFHOURHAND * r);
        hourHand.lineTo(r * WIDTHOFHOURHAND, r * -LENGTHOFHOURHAND);
        hourHand.lineTo(r * WIDTHOFHOURHAND, 0);
        hourHand.lineTo(r * -WIDTHOFHOURHAND, 0);
        canvas.drawPath(hourHand, mPaintHands);
        // center piece
        canvas.drawCircle(0, 0, RADIUSOFCENTER * r, mPaintCenter);
        if (!mActive)
            canvas.drawCircle(0, 0, RADIUSOFCENTER * r, mPaintWhiteStroke);
        canvas.restore();
        canvas.save();

        // Rotating again under flip cancels onDraw's 180° turn, so the digits read upright.
        if (isFlipDown)
            canvas.rotate(180.0f);

        // The formatters follow mTime's zone, which changes when the device's zone does.
        tformat.setTimeZone(mTime.getTimeZone());
        tformat12.setTimeZone(mTime.getTimeZone());
        dformat.setTimeZone(mTime.getTimeZone());
        String timeString;
        if (!is12HourFormat)
            timeString = tformat.format(mTime.getTime());
        else
            timeString = tformat12.format(mTime.getTime());
        float tsize = mPaintTime.measureText(timeString);
        RectF rect = new RectF(-tsize / 2 - 3, -TIMESIZE - HEIGHTOFTIME * r - 4,
                tsize / 2 + 3, -HEIGHTOFTIME * r + 4);
        // The time is drawn HEIGHTOFTIME*r above the centre and the date twice as far up, both
        // centred horizontally.
        if (displayTime)
            canvas.drawText(timeString, 0, -HEIGHTOFTIME * r, mPaintTimeShadowed);

        String dateString = dformat.format(mTime.getTime());
        if (displayDate)
            canvas.drawText(dateString, 0, -HEIGHTOFTIME * 2 * r, mPaintDateShadowed);
    }

    /**
     * Per-surface engine: owns the redraw timer, the time-zone receiver, the Google API client and
     * the location. It recomputes the outer service's shared schedule when the day or the location
     * changes.
     */
    private class Engine extends CanvasWatchFaceService.Engine
            implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            LocationListener, FaceConfig.ConfigurationUpdateCallbacks {
        FaceConfig faceConfig = FaceConfig.getInstance();

        /**
         * Handler to update the time periodically in interactive mode.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        // Redraws, then reschedules itself for the next multiple of
                        // mInteractiveUpdateRateMs: at 45 300 ms past the minute the delay is 60
                        // 000 - 45 300 = 14 700 ms. Rescheduling stops once shouldTimerBeRunning
                        // is false, and updateTimer starts it again.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs =
                                    mInteractiveUpdateRateMs - (timeMs % mInteractiveUpdateRateMs);
                            mUpdateTimeHandler
                                    .sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        long mInteractiveUpdateRateMs = MUTE_UPDATE_RATE_MS;
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(SunlightWatchFaceService.this)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        /**
         * Refreshes mTime on a time-zone change; onDraw also replaces mTime every frame.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime = Calendar.getInstance();
            }
        };
        /**
         * Guards registerReceiver/unregisterReceiver so each takes effect only once per pairing;
         * Android throws when unregistering a receiver that is not registered.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        private final Handler mHandler = new Handler();

        /**
         * -1 is a sentinel that forces the schedule to be computed on the first draw.
         */
        int mDayOfYear = -1;

        final static int MSG_UPDATE_TIME = 0;

        /**
         * Last location accepted by setLocation; it stays null until a fix arrives, and onDraw's
         * centre dot appears only once it is set.
         */
        public Location mLocation;
        private Path hourHand;
        int[] mColorsSpectrum = {
                Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
                Color.RED, Color.MAGENTA, Color.GREEN, Color.YELLOW,
                Color.BLUE, Color.CYAN, Color.WHITE
        };
        private Paint mPaintDark;
        private boolean mChanged;
        private Calendar mCalendar;
        private boolean mAttached;
        private float mSeconds;

        public Engine() {
            super();
        }

        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            // Pending ticks are cleared first, so repeated calls never leave two chains of
            // messages running.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }


        /**
         * In ambient mode the per-minute redraw comes from onTimeTick instead of this timer.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Recomputes today's schedule only for the first fix or a move of more than 50 000 m
         * (distanceTo returns metres); smaller moves keep the old schedule. The coordinates are
         * stored on every call, so onDraw's fallback always uses the latest fix.
         */
        public void setLocation(Location location) {
            if (mLocation == null || mLocation.distanceTo(location) > 50000) {
                mLocation = location;
                schedule = Scheduler.ComputeDaySchedule(Calendar.getInstance(), mLocation);
                invalidate();
            }
            ConfigUtil.saveLastLocation(getApplicationContext(), "" + location.getLatitude(), "" + location.getLongitude());
        }

        /**
         * Wedge of a circle of radius 2r between two minutes of day, using the Canvas arc
         * convention that starts at 3 o'clock; minutes 360 to 720 sweep 90°.
         */
        protected void drawSlice(Canvas canvas, int r, int minuteStart, int minuteEnd,
                                 Paint paint) {
            RectF oval = new RectF(r * -2, r * -2,
                    r * 2, r * 2);
            float start = 360.0f * (float) minuteStart / 1440;
            float sweep = 360.0f * (float) (minuteEnd - minuteStart) / 1440;
            canvas.drawArc(oval, start, sweep, true, paint);
        }

        /**
         * Short radial bar across the solar circle at the given minute, rotating by the negative
         * angle. It sets the shared paint's stroke width to half the sun radius.
         */
        protected void drawNotch(Canvas canvas, int r, int minuteStart, Paint paint) {
            float start = 360.0f * (float) minuteStart / 1440;
            canvas.rotate(-start);
            paint.setStrokeWidth(r * RADIUSSUN / 2f);
            canvas.drawLine(0, -RADIUSSOLAR * r - r * RADIUSSUN, 0, -RADIUSSOLAR * r + r * RADIUSSUN, paint);
            canvas.rotate(start);
        }


        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // This flag decides between the round and square dial on every onDraw.
            if (insets.isRound()) {
                mRound = true;
            } else {
                mRound = false;
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(SunlightWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setHotwordIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER)
                    .build());

            // The same data path is given to FaceConfig and WatchFaceConfigListenerService, so
            // both handle the same configuration items.
            faceConfig.setConfigPath(Constants.PATH_WITH_SUNLIGHT);
            faceConfig.setTAG("CONFIG_SUNLIGHT_FACE");
            faceConfig.initCallBack(this);
            faceConfig.startGoogleClient(getApplication());

            WatchFaceConfigListenerService.setPath(Constants.PATH_WITH_SUNLIGHT);

            // Loads stored preferences, including the fallback lat/lon onDraw uses, before
            // anything draws.
            ConfigUtil.loadPrefValue(getApplicationContext());
            // Every paint must exist before the first onDraw; colours come from resources and text
            // sizes are fixed pixel values.
            mPaintHands = createPaint(R.color.hands);
            mPaintHands.setTextAlign(Paint.Align.CENTER);
            mPaintHands.setTextSize(16f);

            mPaintHandsMajor = new Paint(mPaintHands);
            mPaintHandsMajor.setTextSize(20f);
            mPaintWhiteStroke = createPaint(R.color.hands);
            mPaintWhiteStroke.setStyle(Paint.Style.STROKE);
            mPaintWhiteStroke.setStrokeWidth(1.0f);

            mPaintDark = createPaint(R.color.night);

            mPaintTime = createPaint(R.color.hands);
            mPaintTime.setTextAlign(Paint.Align.CENTER);
            mPaintTime.setTextSize(40f);

            mPaintTimeMajor = new Paint(mPaintTime);
            mPaintTimeMajor.setTextSize(40f);

            mPaintTimeShadowed = new Paint(mPaintTime);
            mPaintTimeShadowed.setShadowLayer(20, 0, 0, 0xff000000);
            mPaintTimeShadowed.setTextAlign(Paint.Align.CENTER);
            mPaintTimeShadowed.setTextSize(32f);

            mPaintDateShadowed = new Paint(mPaintTimeShadowed);
            mPaintDateShadowed.setTextAlign(Paint.Align.CENTER);
            mPaintDateShadowed.setTextSize(24f);

            mPaintLocation = createPaint(R.color.hands);
            mPaintLocation.setTextAlign(Paint.Align.CENTER);
            mPaintLocation.setTextSize(22f);

            mPaintSunrise = createPaint(R.color.sunrise);
            mPaintSunset = createPaint(R.color.sunset);
            mPaintSunriseLine = createPaintLine(R.color.sunrise, 1.0f);
            mPaintSunsetLine = createPaintLine(R.color.sunset, 1.0f);
            mPaintSunPath = createPaintLine(R.color.sun_path, 1.0f);


            mPaintAT = createPaintLine(R.color.astronomical_twilight_line, 1.0f);
            mPaintNT = createPaintLine(R.color.nautical_twilight_line, 1.0f);
            mPaintCT = createPaintLine(R.color.civil_twilight_line, 1.0f);

            mPaintDay = createPaint(R.color.day);
            mPaintNight = createPaint(R.color.night);

            mPaintMoonBright = createPaint(R.color.moon_bright);
            mPaintMoonBrightOutline = createPaint(R.color.moon_bright);
            mPaintMoonBrightOutline.setStyle(Paint.Style.STROKE);
            mPaintMoonDark = createPaint(R.color.moon_dark);
            mPaintMoonPath = createPaintLine(R.color.moon_path, 1f);

            mPaintCenter = createPaint(R.color.center);
            // The dial background is a 24-px stroke, so drawCircle with it paints a ring rather
            // than a disc.
            mPaintDial = createPaintLine(R.color.dial_background, 24f);

            // initUI runs last because it reads FaceConfig to set the display flags.
            mTime = Calendar.getInstance();
            initUI();
        }

        /**
         * A getHour12Format value below zero means no preference, so the system 24-hour setting is
         * followed; 1 selects 12-hour and any other non-negative value selects 24-hour.
         */
        private void initUI() {
            if (faceConfig.getHour12Format() < 0) {
                is12HourFormat = !CommonFunction.is24HourFormat(getApplicationContext());
            } else {
                is12HourFormat = (faceConfig.getHour12Format() == 1);
            }
            isFlipDown = faceConfig.isWholeDown();
            displayDate = faceConfig.isDisplayDate();
            displayTime = faceConfig.isDisplayTime();
        }

        Paint createPaint(int colorResID) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(getResources().getColor(colorResID));
            return p;
        }

        Paint createPaintLine(int colorResID, float width) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(getResources().getColor(colorResID));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(width);
            return p;
        }

        @Override
        public void onDestroy() {
            // Removing queued ticks keeps the handler from invalidating a destroyed engine.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void invalidate() {
            super.invalidate();
        }

        @Override
        public void postInvalidate() {
            super.postInvalidate();
        }

        /**
         * Frame order: refresh the time, recompute the schedule on a new day, set up a centred and
         * possibly flipped canvas, then draw background, dial and hand. That order lets later
         * layers cover earlier ones.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            if (!mActive) {
                canvas.drawColor(Color.BLACK);
                canvas.save();
            }

            mTime = Calendar.getInstance();
            int dayofyear = mTime.get(Calendar.DAY_OF_YEAR);
            int hr = mTime.get(Calendar.HOUR_OF_DAY);
            int min = mTime.get(Calendar.MINUTE);
            int sec = mTime.get(Calendar.SECOND);

            // mMinutes still holds the previous frame's minute here, so this catches a minute
            // change before the value is overwritten below.
            if (min != mMinutes)
                mChanged = true;

            // On a new day or the first frame, the schedule is recomputed from the live location
            // if there is one; otherwise the stored lat/lon are used and a location request is
            // started.
            if (dayofyear != mDayOfYear || mDayOfYear == -1) {
                if (mLocation != null) {
                    schedule = Scheduler.ComputeDaySchedule(Calendar.getInstance(), mLocation);

                    mChanged = true;
                } else {
                    // Rebuilds the schedule from the last saved coordinates; updateLocation then
                    // asks for a fresh fix, which replaces it through setLocation because
                    // mLocation is still null.
                    ConfigUtil.loadPrefValue(getApplicationContext());
                    Location location = new Location("");
                    location.setLatitude(ConfigUtil.lat);
                    location.setLongitude(ConfigUtil.lon);
                    schedule = Scheduler.ComputeDaySchedule(Calendar.getInstance(), location);
                    updateLocation();
                }
                // Stored after the recompute, so this branch runs once per calendar day.
                mDayOfYear = dayofyear;
            }
            mSeconds = sec;
            mMinutes = min;
            mHour = hr;
            // Both centre coordinates come from the width, so the face assumes a square canvas. r
            // is half the width and is the unit every size constant multiplies; a width of 320
            // gives r = 160.
            int availableWidth = canvas.getWidth();
            int cx = availableWidth / 2;
            int cy = availableWidth / 2;
            // Flip-down turns the whole face 180° around the centre; the text helpers undo it
            // locally so digits stay upright.
            if (isFlipDown)
                canvas.rotate(180.0f, cx, cy);
            int r = Math.min(cx, cy);
            canvas.translate(cx, cy);
            // This saved state (centred, possibly flipped) is the one the helpers return to with
            // restore()/save().
            canvas.save();

            drawSweep(canvas, r);
            if (mRound)
                drawDialRound(canvas, r);
            else
                drawDialSquare(canvas, r);

            drawTime(canvas, r);
            // A tiny dot at the centre shows that a live location has been received.
            if (mLocation != null)
                canvas.drawCircle(0, 0, RADIUSOFCENTER * r*0.5f, mPaintHands);
            if (!mActive)
                canvas.restore();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            // mActive selects full-colour drawing; in ambient the face switches to outlines and
            // lines. updateTimer then stops or restarts the per-minute handler.
            super.onAmbientModeChanged(inAmbientMode);
            if (inAmbientMode)
                mActive = false;
            else
                mActive = true;
            /* the wearable switched between modes */
            invalidate();
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Connecting when visible leads to onConnected and so to updateLocation; when hidden,
            // the client disconnects and the receiver is dropped.
            if (visible) {
                mGoogleApiClient.connect();
                registerReceiver();
                mTime = Calendar.getInstance();
                mActive = true;
            } else {
                unregisterReceiver();
                // Also when still connecting, so that onConnected does not request updates while
                // the face is hidden.
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.disconnect();
                }
                mActive = false;
            }
            updateTimer();
        }

        /**
         * Registers receivers for Intents
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            SunlightWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        /**
         * Unregisters receivers for intents */
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            SunlightWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "GoogleApiClient Connected");
            updateLocation();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }


        /**
         * Uses the last known fix at once if there is one, then requests ongoing updates at
         * balanced power, at least 30 000 m of movement and every 20 minutes. Updates arrive in
         * onLocationChanged, which passes through the same 50 km filter in setLocation.
         */
        private void updateLocation() {
            final Location lastLocation =
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                Log.d(TAG, "recent location");
                setLocation(lastLocation);
            }
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setSmallestDisplacement(30000f).setInterval(10 * 60 * 1000 * 2); // every 20 min
            try {
                LocationServices.FusedLocationApi
                        .requestLocationUpdates(mGoogleApiClient, locationRequest, this)
                        .setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                // If the request fails, the last known fix is tried again so the
                                // schedule can still move off the stored coordinates.
                                if (result.getStatus().isSuccess()) {
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "Successfully requested location updates");
                                    }
                                } else {
                                    Log.e(TAG,
                                            "Failed in requesting location updates, "
                                                    + "status code: "
                                                    + result.getStatus().getStatusCode() + ", message: " + result
                                                    .getStatus().getStatusMessage());

                                    Location lastLocation =
                                            LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    if (lastLocation != null)
                                        setLocation(lastLocation);
                                }
                            }
                        });
            } catch (Exception ex) {
                // Any exception from the request is printed and dropped, leaving the current
                // schedule in place.
                ex.printStackTrace();
            }
        }

        /**
         * setConfig reports whether anything changed; only then are the flags re-read and the face
         * redrawn.
         */
        @Override
        public void onConfigurationUpdate(DataMap config) {
            if (faceConfig != null) {
                if (faceConfig.setConfig(config)) {
                    initUI();
                    invalidate();
                }
            }
        }
    }

    /**
     * Colours for the 15 gradient stops, index-aligned with mSweepPositions in drawSweep. Night
     * sits at both ends so the gradient joins at midnight at the top, and full day is stop 7 at
     * solar noon. Reordering one array without the other shifts every band.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mSweepColorsDeluxe[0] = getResources().getColor(R.color.night);
        mSweepColorsDeluxe[1] = getResources().getColor(R.color.night_edge);
        mSweepColorsDeluxe[2] = getResources().getColor(R.color.astronomical_twilight);
        mSweepColorsDeluxe[3] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsDeluxe[4] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsDeluxe[5] = getResources().getColor(R.color.sunrise);
        mSweepColorsDeluxe[6] = getResources().getColor(R.color.day_edge);
        mSweepColorsDeluxe[7] = getResources().getColor(R.color.day);
        mSweepColorsDeluxe[8] = getResources().getColor(R.color.day_edge);
        mSweepColorsDeluxe[9] = getResources().getColor(R.color.sunset);
        mSweepColorsDeluxe[10] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsDeluxe[11] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsDeluxe[12] = getResources().getColor(R.color.astronomical_twilight);
        mSweepColorsDeluxe[13] = getResources().getColor(R.color.night_edge);
        mSweepColorsDeluxe[14] = getResources().getColor(R.color.night);
    }

    /**
     * Each call creates a new engine that shares the outer service's fields.
     */
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
