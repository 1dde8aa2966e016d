/*
 * Draws a 12-hour version of the sunlight watch face by overriding the drawing hooks of
 * SunlightWatchFaceService, so the dial covers only the current half of the day. Before noon it
 * marks sunrise and the AD, ND and CD times; after noon it marks sunset and the CT, NT and AT
 * times, shifted back by 720 minutes. Every hook turns schedule minutes into angles at 360/720
 * degrees per minute. onCreate must fill both palettes before drawSweep pairs one of them with the
 * shared mSweepPos stops. Several hooks end with restore() then save(), so the caller must have
 * saved the canvas first.
 */
package com.garnevik.watch.sunset;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.Log;

public class ServiceTwelveHour extends SunlightWatchFaceService {


    // ------------------------------------------------------------------
    int[] mSweepColorsPM=new int[8];
    int[] mSweepColorsAM=new int[8];


    /**
     * Gradient stop positions as fractions of the 720-minute half day, refilled on each drawSweep
     * call for whichever half is current; the count matches the color arrays.
     */
    float[] mSweepPos=new float[8];

    /**
     * Unit-square points for the twelve hour positions, clockwise from 12 at top centre with
     * negative y up. Each point is where a ray at a multiple of 30 degrees meets a square of
     * half-side 1: index 1, (TAN30, -1), is a 30-degree ray hitting the top edge.
     */
    float[] mSpotX12=new float[]{ 0,TAN30,1,  1,  1,TAN30,  0,-TAN30, -1, -1, -1,-TAN30 };
    float[] mSpotY12=new float[]{-1,  -1,  -TAN30,  0,TAN30,  1,  1,  1, TAN30,  0,-TAN30,  -1};

    @Override
    protected float getHourRotation() {
        // Twelve-hour angle plus the minutes' share of the turn; e.g. 15:30 gives 3/12*360 = 90
        // plus 30/720*360 = 15, so 105 degrees.
        return (mHour%12)/12f*360f+mMinutes/720f*360f;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Palettes are loaded once here and reused by every drawSweep call.
        mSweepColorsAM[0] = getResources().getColor(R.color.night);
        mSweepColorsAM[1] = getResources().getColor(R.color.night_edge);
        mSweepColorsAM[2] = getResources().getColor(R.color.astronomical_twilight);
        mSweepColorsAM[3] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsAM[4] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsAM[5] = getResources().getColor(R.color.sunrise);
        mSweepColorsAM[6] = getResources().getColor(R.color.day_edge);
        mSweepColorsAM[7] = getResources().getColor(R.color.day);

        mSweepColorsPM[0] = getResources().getColor(R.color.day);
        mSweepColorsPM[1] = getResources().getColor(R.color.day_edge);
        mSweepColorsPM[2] = getResources().getColor(R.color.sunset);
        mSweepColorsPM[3] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsPM[4] = getResources().getColor(R.color.nautical_twilight);
        mSweepColorsPM[5] = getResources().getColor(R.color.astronomical_twilight);
        mSweepColorsPM[6] = getResources().getColor(R.color.night_edge);
        mSweepColorsPM[7] = getResources().getColor(R.color.night);

    }

    @Override protected void drawDialSquare(Canvas canvas, int r) {
        // The outer square is drawn only when active, while the inner RADIUSTICK square is either
        // filled or outlined in white.
        float halfSide=(RADIUSDIAL + THICKNESSOFDIAL)*r;

        if (mActive) {
            canvas.drawRect(-halfSide, -halfSide, halfSide,halfSide, mPaintDial);
        }
        halfSide=RADIUSTICK*r;
        if (mActive) {
            canvas.drawRect(-halfSide, -halfSide, halfSide,halfSide, mPaintSunPath);
        } else {
            canvas.drawRect(-halfSide,-halfSide, halfSide, halfSide, mPaintWhiteStroke);
        }
        float angleSun= 0f,deg=0f;


        // Angles here are 360 minus the half-day share of 360; e.g. sunrise at minute 360 (06:00)
        // gives 360-180 = 180.
        if (mHour<12) {
            angleSun=360-360f*schedule.getTimeSunrise()/720f;
            drawCircleOnSquare(canvas, angleSun, r,mPaintSunrise);
            deg=360-360f*schedule.getTimeCD()/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            deg=360-360f*schedule.getTimeND()/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            deg=360-360f*(schedule.getTimeAD())/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            Log.i("SunClockTwelveHour","mHour="+mHour+" drew sunrise "+angleSun+" color="+ Integer.toHexString(mPaintSunrise.getColor()));
        } else {
            // Dusk times count from midnight, so 720 is taken off; sunset at 1140 (19:00) gives
            // 360-360*420/720 = 150.
            angleSun=360-360f*(schedule.getTimeSunSet()-720f)/720f;
            drawCircleOnSquare(canvas, angleSun, r,mPaintSunset);

            deg=360-360f*(schedule.getTimeCT()-720f)/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            deg=360-360f*(schedule.getTimeNT()-720f)/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            deg=360-360f*(schedule.getTimeAT()-720f)/720f;
            drawCircleOnSquare(canvas, deg, r,null);
            Log.i("SunClockTwelveHour","mHour="+mHour+" drew sunset "+angleSun+" color="+ Integer.toHexString(mPaintSunset.getColor()));

        }
        drawMoon(canvas,r,true);



        // Labels sit on a square at the dial's outer edge and dots on the smaller RADIUSSOLAR
        // square, both placed by scaling the unit-square tables; toffset moves the text down a
        // little.
        float hypo = r*(RADIUSDIAL + THICKNESSOFDIAL);
        float noffset=r*RADIUSSOLAR;
        float toffset =r*0.05f;

        for (int i=0;i<12;i++) {
            float x = noffset * mSpotX12[i];
            float y = noffset * mSpotY12[i];
            canvas.drawCircle(x,y,r*RADIUSSUN/2f,mPaintHands);
            int number  = i%12;
            if (number ==0) number =12;
            double  angle=  i*360/12+90;
            double x2 = hypo * mSpotX12[i];
            double y2 = hypo * mSpotY12[i];

            String numberString =String.valueOf(number);
            // Positions 0, 3, 6 and 9 carry the labels 12, 3, 6 and 9 and use the major paint.
            if ((i%3)==0) {
                canvas.drawText(numberString, (float) x2, (float) y2 + toffset, mPaintHandsMajor);
            } else {
                canvas.drawText(numberString, (float) x2, (float) y2 + toffset, mPaintHands);
            }
        }
    }



    @Override
    protected void drawDialRound(Canvas canvas, int r) {

        if (mActive) {
            canvas.drawCircle(0, 0, (RADIUSDIAL + THICKNESSOFDIAL) * r, mPaintDial);
        }
        float angleSunrise= 0f,angleSunset=0f;

        if (mActive) {
            canvas.drawCircle(0, 0, RADIUSSOLAR* r, mPaintSunPath);
        } else {
            canvas.drawCircle(0, 0, RADIUSSOLAR * r, mPaintWhiteStroke);
        }
        // Sunset is not shifted by 720 here because a whole extra turn changes nothing: 1140
        // minutes gives 570 degrees, which places the sun like 210, the same as
        // (1140-720)/720*360.
        angleSunrise=360f*schedule.getTimeSunrise()/720f;
        angleSunset=360f*schedule.getTimeSunSet()/720f;

        if (mHour < 12) {
            canvas.rotate(angleSunrise);
            canvas.drawCircle(0, -RADIUSSOLAR* r,RADIUSSUN*r, mPaintSunrise);
        } else {
            canvas.rotate(angleSunset);
            canvas.drawCircle(0, -RADIUSSOLAR* r,RADIUSSUN*r,mPaintSunset);
        }

        // Restoring the caller's saved state undoes the sun rotation, and saving again gives the
        // later restores in this method a state to return to.
        canvas.restore();
        canvas.save();
        drawMoon(canvas, r, false);


       // Dawn times are used as they are and dusk times are shifted back by 720, so both lie
       // within the current half day before they are doubled for drawDivider.
       if (mHour < 12) {
           drawDivider(canvas,r,schedule.getTimeAD()*2, mPaintAT);
           drawDivider(canvas,r,schedule.getTimeND()*2, mPaintNT);
           drawDivider(canvas,r,schedule.getTimeCD()*2, mPaintCT);
       } else {
           drawDivider(canvas,r,(schedule.getTimeCT()-720)*2, mPaintCT);
           drawDivider(canvas,r,(schedule.getTimeNT()-720)*2, mPaintNT);
           drawDivider(canvas,r,(schedule.getTimeAT()-720)*2, mPaintAT);
       }
        canvas.restore();
        canvas.save();
        // Triangular tick with its tip at RADIUSTICK on the downward y axis and its base
        // 3*WIDTHTICK further in.
        Path mTick  = new Path();
        mTick.moveTo(0,r*RADIUSTICK);
        mTick.lineTo(WIDTHTICK*r,(RADIUSTICK - 3 * WIDTHTICK)*r);
        mTick.lineTo(-WIDTHTICK*r,(RADIUSTICK - 3 * WIDTHTICK)*r);
        mTick.lineTo(0,r*RADIUSTICK);
        float hypo = r*(RADIUSDIAL + THICKNESSOFDIAL);
        float toffset =r*0.05f;

        for (int i=0;i<12;i++) {
            canvas.drawPath(mTick, mPaintHands);
            int number  = i%12;
            if (number ==0) number =12;
            // Canvas angle 0 points right and y grows downward, so subtracting 90 puts label 12
            // (i=0) at the top; i=3 gives 0 degrees, with label 3 on the right.
            double  angle=  i*360/12-90;
           float x2 = (float) (hypo * Math.cos(Math.toRadians(angle)));
            float y2 = (float) (hypo * Math.sin(Math.toRadians(angle)));
            String numberString =String.valueOf(number);
            canvas.drawText(numberString, x2, y2 + toffset, mPaintHands);
        }

        // Each copy turns the canvas 30 degrees, and twelve turns add up to 360, so the canvas
        // ends where it started.
        for (int i=0;i<12;i++) {
            canvas.drawPath(mTick,mPaintHands);
            canvas.rotate(30,0,0);
        }
    }

    /**
     * Empty override, so the drawMoon calls in both dial methods draw nothing on this face.
     */
    @Override protected void drawMoon(Canvas canvas, int r, boolean forSquare) {
      //do nothing
    }


    @Override protected void drawSweep(Canvas canvas, int r) {
        if (mActive) {
            SweepGradient sweep=null;
            // After noon the stops run from noon (0) to midnight (1.0), with each dusk minute
            // shifted by 720 and divided by 720. Sunset at 1140 gives 0.583, and the day-edge stop
            // 15 minutes earlier gives 0.5625. An extra stop halfway between NT and AT splits that
            // span.
            if (mHour > 11f) {
                Log.i("SunClockTwelveHour", "mHour=" + mHour + " drawSweep");
                int q = 0;
                mSweepPos[q++] = 0;//noon
                mSweepPos[q++] = (schedule.getTimeSunSet() - 15 - 720f) / 720f;//day edge
                mSweepPos[q++] = (schedule.getTimeSunSet() - 720f) / 720f;//sunset
                mSweepPos[q++] = (schedule.getTimeCT() - 720f) / 720f;//ct
                mSweepPos[q++] = (schedule.getTimeNT() - 720f) / 720f;//nt
                mSweepPos[q++] = ((schedule.getTimeNT() + schedule.getTimeAT()) / 2 - 720f) / 720f;
                mSweepPos[q++] = (schedule.getTimeAT() - 720f) / 720f;//at
                mSweepPos[q++] = 1.0f;//midnight
                sweep = new SweepGradient(0, 0, mSweepColorsPM, mSweepPos);
            } else {
                // Before noon the stops run from midnight (0) to noon (1.0), with a midpoint
                // between AD and ND and the day color reached 15 minutes after sunrise.
                Log.i("SunClockTwelveHour", "mHour=" + mHour + " drawSweep");
                int q = 0;
                mSweepPos[q++] = 0;//midnight
                mSweepPos[q++] = schedule.getTimeAD() / 720f;//ad
                mSweepPos[q++] = (schedule.getTimeAD() + schedule.getTimeND()) / 2 / 720f;
                mSweepPos[q++] = schedule.getTimeND() / 720f;//nd
                mSweepPos[q++] = schedule.getTimeCD() / 720f;//cd
                mSweepPos[q++] = schedule.getTimeSunrise() / 720f;//sunrise
                mSweepPos[q++] = (schedule.getTimeSunrise() + 15) / 720f;//day
                mSweepPos[q++] = 1.0f;//noon
                sweep = new SweepGradient(0, 0, mSweepColorsAM, mSweepPos);

            }
            // SweepGradient starts at 3 o'clock, so turning -90 degrees puts position 0 at 12
            // o'clock.
            canvas.rotate(-90);//aim it so 0 is north

            Paint sweepPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            sweepPaint.setShader(sweep);
            // A radius of twice r covers the whole face, hiding the background beneath it.
            canvas.drawCircle(0,0,r*2,sweepPaint);//cancel the background

            }
        else {
            // When inactive, single lines at each event time replace the gradient, with dusk times
            // shifted back by 720.
            if (mHour < 12) {
                drawCut(canvas, r, schedule.getTimeAD(), mPaintAT);
                drawCut(canvas, r, schedule.getTimeND(), mPaintNT);
                drawCut(canvas, r, schedule.getTimeCD(), mPaintCT);
                drawCut(canvas, r, schedule.getTimeSunrise(), mPaintSunrise);
            } else {
                drawCut(canvas, r, schedule.getTimeSunSet()-720, mPaintSunset);
                drawCut(canvas, r, schedule.getTimeCT()-720, mPaintCT);
                drawCut(canvas, r, schedule.getTimeNT()-720, mPaintNT);
                drawCut(canvas, r, schedule.getTimeAT()-720, mPaintAT);
            }
        }
        // The restore drops the -90 rotation and relies on the caller's earlier save; the new save
        // keeps saves and restores paired for the next hook.
        canvas.restore();
        canvas.save();

    }

    @Override
    protected void drawCut(Canvas canvas, int r, int minute, Paint paint) {
        // 720 minutes make a full turn, so minute 180 gives 90 degrees (3 o'clock); rotating back
        // afterwards undoes the turn without save/restore.
        float deg=minute*360f/720f;//minutes to degrees
        canvas.rotate(deg);
        // This changes the stroke width on the paint object that was passed in, so later users of
        // that paint also get width 1.
        paint.setStrokeWidth(1);
        // The line runs 2r upward from the centre, so it reaches past the edge of the face.
        canvas.drawLine(0, 0, 0, -r*2,paint);
        canvas.rotate(-deg);

    }

    @Override protected void drawTime(Canvas canvas, int r) {
        canvas.save();

        float hourRotation = getHourRotation();
        // Six degrees per minute; 30 minutes gives 180.
        float minuteRotation = mMinutes * 360f / 60f;

        canvas.rotate(hourRotation);


        float w= WIDTHOFHOURHAND;
        // The hour hand has two thirds of the minute hand's length and tip; each hand is a
        // pentagon running from the centre toward negative y.
        float h= LENGTHOFHOURHAND*2/3;
        float endl=TIPOFHOURHAND*2/3;
        Path hourHand  = new Path();
        hourHand.moveTo(-r*w,0);
        hourHand.lineTo(-r*w,-r*h);
        hourHand.lineTo(0,-r*endl);
        hourHand.lineTo(r*w,-r*h);
        hourHand.lineTo(r*w,0);
        hourHand.lineTo(-r * w, 0);
        canvas.drawPath(hourHand,mPaintHands);


        // The minute hand is narrower, at two thirds of the hour hand's width.
        w= WIDTHOFHOURHAND*2/3;
        h= LENGTHOFHOURHAND;
        endl=TIPOFHOURHAND;
        Path minutehand  = new Path();
        minutehand.moveTo(-r*w,0);
        minutehand.lineTo(-r*w,-r*h);
        minutehand.lineTo(0,-r*endl);
        minutehand.lineTo(r*w,-r*h);
        minutehand.lineTo(r*w,0);
        minutehand.lineTo(-r*w,0);

        // The canvas already carries the hour rotation, so only the difference is added; at 15:30
        // that is 180-105 = 75, which leaves the minute hand at 180.
        canvas.rotate(minuteRotation-hourRotation);

        canvas.drawPath(minutehand,mPaintHands);



        canvas.drawCircle(0, 0,r*RADIUSOFCENTER, mPaintCenter);
        // When inactive, the centre cap also gets a white outline.
        if (!mActive) {
            canvas.drawCircle(0, 0,r*RADIUSOFCENTER, mPaintWhiteStroke);
        }

        // Pairs with the save at the start and undoes both hand rotations.
        canvas.restore();

    }

}
