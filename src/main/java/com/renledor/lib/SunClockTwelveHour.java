/*
 * Draws a twelve-hour sun clock on top of SunClock. The dial, the sun and twilight markers, the
 * hour numbers and the sunlight gradient cover only the current half day, chosen by whether mHour
 * is below 12. Morning schedule times are used as minutes from midnight, and afternoon times have
 * 720 subtracted, so both halves map onto one 0..720 range. drawDialRound and drawSweep rotate the
 * canvas and then call restore followed by save, so each expects a saved state on the canvas stack
 * and leaves a fresh one for the next step.
 */
package com.renledor.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;

public class SunClockTwelveHour extends SunClock {

	public SunClockTwelveHour(Context context) {
		super(context);
	}
	
	public SunClockTwelveHour(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SunClockTwelveHour(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	// Gradient stop positions, one per sweep color
	float[]	mSweepPos = new float[8];
	/**
	 * Morning colours, matched index for index to the stops that drawSweep writes. These are
	 * instance initializers, so they run after the super constructor has already set the context.
	 */
	int[]	mSweepColorsAM = {
			getContext().getResources().getColor(R.color.night),
			getContext().getResources().getColor(R.color.night_edge),
			getContext().getResources().getColor(R.color.astronomical_twilight),
			getContext().getResources().getColor(R.color.nautical_twilight),
			getContext().getResources().getColor(R.color.nautical_twilight),
			getContext().getResources().getColor(R.color.sunrise),
			getContext().getResources().getColor(R.color.day_edge),
			getContext().getResources().getColor(R.color.day)
	};
	/**
	 * Afternoon colours run from day to night, the reverse of the morning list, and also need
	 * exactly eight entries to match mSweepPos.
	 */
	int[] mSweepColorsPM = {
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
	 * One full turn every twelve hours, e.g. 15:30 gives (3/12 + 30/720) * 360 = 105 degrees.
	 */
	@Override
	protected float getHourRotation()
	{
		return ((mHour%12)/12f + mMinutes/720f) * 360;
	}
	
	// Landscape ticks
	float[] mSpotX12 = {
			0f, TAN30, 1f, 1f, 1f, TAN30, 0f, -TAN30, -1f, -1f, -1f, -TAN30
	};
	/**
	 * With mSpotX12 these give twelve points on a unit square, clockwise from 12 at (0,-1); TAN30
	 * puts each off-corner hour where its 30 degree ray meets the edge, e.g. hour 1 at (TAN30,-1).
	 */
	float[] mSpotY12 = {
			-1f, -1f, -TAN30, 0f, TAN30, 1f, 1f, 1f, TAN30, 0f, -TAN30, -1f
	};
	
	/**
	 * Square dial: a background square only when active, then the sun path square, the current
	 * half day's sunrise or sunset markers, and hour dots and numbers placed on square outlines
	 * rather than by angle.
	 */
	@Override 
	protected void drawDialSquare(Canvas canvas, int r)
	{
		float D = r*(RADIUSDIAL + THICKNESSOFDIAL);
		float S = r*RADIUSTICK;	// radius of the sun path
		if (mActive) {
			canvas.drawRect(-D, -D, D, D, mPaintDial);
		}

		if (mActive) {
			canvas.drawRect(-S, -S, S, S, mPaintSunPath);
		} else {
			canvas.drawRect(-S, -S, S, S, mPaintWhiteStroke);
		}

		// now draw the sunrise/sunset
		float angleSunrise = 360 - 360*schedule.getTimeSunrise()/720f;
		float angleCD = 360 - 360*schedule.getTimeCD()/720f;
		float angleND = 360 - 360*schedule.getTimeND()/720f;
		float angleAD = 360 - 360*schedule.getTimeAD()/720f;

		// Afternoon times are shifted by 720 first, so sunset at 1080 minutes also gives 180
		// degrees.
		float angleSunset = 360 - 360*(schedule.getTimeSunSet() - 720f)/720f;
		float angleCT = 360 - 360*(schedule.getTimeCT() - 720f)/720f;
		float angleNT = 360 - 360*(schedule.getTimeNT() - 720f)/720f;
		float angleAT = 360 - 360*(schedule.getTimeAT() - 720f)/720f;

		if (mHour < 12) {
			drawCircleOnSquare(canvas, angleSunrise, r, mPaintSunrise);
			drawCircleOnSquare(canvas, angleCD, r, null);
			drawCircleOnSquare(canvas, angleND, r, null);
			drawCircleOnSquare(canvas, angleAD, r, null);
			Log.i("SunClockTwelveHour", "mHour=" + mHour + " drew sunrise " + angleSunrise +
					" color=" + Integer.toHexString(mPaintSunrise.getColor()));
		} else {
			drawCircleOnSquare(canvas, angleSunset, r, mPaintSunset);
			drawCircleOnSquare(canvas, angleCT, r, null);
			drawCircleOnSquare(canvas, angleNT, r, null);
			drawCircleOnSquare(canvas, angleAT, r, null);
			Log.i("SunClockTwelveHour", "mHour=" + mHour + " drew sunset " + angleSunset +
					" color=" + Integer.toHexString(mPaintSunset.getColor()));
		}

		drawMoon(canvas, r, true /*isSquare*/);

		// Draw the rectangular ticks.
		// Modulo doesn't help here as tick position is relative to 12 always
		// that has been pre-defined in mSpotX12[] mSpotY12[]
		float tickR = (RADIUSDIAL + THICKNESSOFDIAL) * r;
		float tickT = RADIUSSOLAR * r;	// radius for tick pos
		float toffset = 0.05f * r;	// y offset for hour text being drawn

		// Dots sit on the RADIUSSOLAR square and numbers on the larger dial square; h 0 is
		// labelled 12, and every h divisible by 3 (12, 3, 6, 9) uses the major paint.
		for (int h=0; h<12; h++) {
			// Draw the dot on ring
			float dx = tickT*mSpotX12[h];
			float dy = tickT*mSpotY12[h];
			canvas.drawCircle(dx, dy, RADIUSSUN*r/2f, mPaintHands);
			// Draw the text
			int number = (h%12);
			if (number == 0) number = 12;
			double d = h*360/12 + 90;
			float tx = tickR*mSpotX12[h];
			float ty = tickR*mSpotY12[h];
			String numberString = String.valueOf(number);
			if (h%3 ==0)
				canvas.drawText(numberString, tx, ty+toffset, mPaintHandsMajor);
			else
				canvas.drawText(numberString, tx, ty+toffset, mPaintHands);
		}
	}

	/**
	 * Round dial: the same layers as the square one, but with twilight dividers instead of markers
	 * and with ticks placed by rotation.
	 */
	@Override
	protected void drawDialRound(Canvas canvas, int r)
	{
		if (mActive) {
			canvas.drawCircle(0, 0, r*(RADIUSDIAL + THICKNESSOFDIAL), mPaintDial);
		}
		if (mActive) {
			canvas.drawCircle(0, 0, r*RADIUSSOLAR, mPaintSunPath);
		} else {
			canvas.drawCircle(0, 0, r*RADIUSSOLAR, mPaintWhiteStroke);
		}

		// these angles are 0-360 with 12 at 0 deg
		float angleSunrise = 360 * schedule.getTimeSunrise()/720f;
		float angleSunset = 360 * schedule.getTimeSunSet()/720f;

		// Full-day minutes are used here without subtracting 720; sunset at 1080 gives 540
		// degrees, which the rotation treats as 180.
		if (mHour < 12) {
			canvas.rotate(angleSunrise);
			canvas.drawCircle(0f, -RADIUSSOLAR*r, RADIUSSUN*r, mPaintSunrise);
		} else {
			canvas.rotate(angleSunset);
			canvas.drawCircle(0f, -RADIUSSOLAR*r, RADIUSSUN*r, mPaintSunset);
		}
		// Pops the sun rotation and saves again so that later steps start unrotated; this needs a
		// save already on the canvas stack.
		canvas.restore();
		canvas.save();

		if (mHour < 12) {
			// Dividers take doubled minutes, so the 0..720 half day spans 0..1440; afternoon times
			// drop 720 first, e.g. civil twilight at 1110 gives 780.
			drawDivider(canvas, r, schedule.getTimeAD() * 2, mPaintAT);
			drawDivider(canvas, r, schedule.getTimeND() * 2, mPaintNT);
			drawDivider(canvas, r, schedule.getTimeCD() * 2, mPaintCT);
		} else {
			drawDivider(canvas, r, (schedule.getTimeCT() - 720) * 2, mPaintCT);
			drawDivider(canvas, r, (schedule.getTimeNT() - 720) * 2, mPaintNT);
			drawDivider(canvas, r, (schedule.getTimeAT() - 720) * 2, mPaintAT);
		}
		canvas.restore();
		canvas.save();

		drawMoon(canvas, r, false /*isSquare*/);

		// Tick shape at the top of the dial
		Path mTick = new Path();
		// A triangle with its point at RADIUSTICK and a base 2*WIDTHTICK wide, set 3*WIDTHTICK
		// inward.
		mTick.moveTo(0, r*RADIUSTICK);
		mTick.lineTo(r*WIDTHTICK, r*(RADIUSTICK - 3 * WIDTHTICK));
		mTick.lineTo(-r*WIDTHTICK, r*(RADIUSTICK - 3 * WIDTHTICK));
		mTick.lineTo(0, r*RADIUSTICK);

		// Draw the tick's and digits
		float tickR = (RADIUSDIAL + THICKNESSOFDIAL)*r;
		float toffset = mPaintHands.getTextSize() * 0.5f;
		for (int h=0; h<12; h++) {
			canvas.drawPath(mTick, mPaintHands);
			int number = (h%12);
			if (number == 0) number = 12;
			// Starting at -90 degrees puts h 0 (12) at the top and h 3 on the right; toffset moves
			// the text down by half its size to centre it on the point.
			double angle = h*360/12 - 90;
			float tx = (float) (tickR*Math.cos(Math.toRadians(angle)));
			float ty = (float) (tickR*Math.sin(Math.toRadians(angle)));
			String numberString = String.valueOf(number);
			canvas.drawText(numberString, tx, ty+toffset, mPaintHands);
		}
		for (int h=0; h<12; h++) {
			canvas.drawPath(mTick, mPaintHands);
			// Twelve 30 degree turns add up to 360, so the canvas ends in the orientation it
			// started with.
			canvas.rotate(30,0,0);		
		}
	}
	
	/**
	 * Draws nothing, so the calls from both dial methods add no moon to this face.
	 */
	@Override
	protected void drawMoon(Canvas canvas, int r, boolean isSquare)
	{
		// nop
	}


	/**
	 * When active, fills the face with a sweep gradient whose stops follow the current half day's
	 * twilight times; in ambient mode it draws coloured cuts at the same times instead. The
	 * closing restore also undoes the -90 rotation.
	 */
	@Override
	protected void drawSweep(Canvas canvas, int r)
	{
		if (mActive) {
			int c = 0;

			Log.i("SunClockTwelveHour", "mHour=" + mHour + " drawSweep");
			SweepGradient SG;
			if (mHour > 11) {
				mSweepPos[c++] = 0f;     //12hour
				// Stops are fractions of the afternoon, e.g. sunset at 1080 gives 0.5 and sunset -
				// 15 gives 345/720 ≈ 0.479; SweepGradient expects them ascending, which depends on
				// the schedule times being in order.
				mSweepPos[c++] = (schedule.getTimeSunSet() - 15 - 720f) / 720f; // sunset - 15 min
				mSweepPos[c++] = (schedule.getTimeSunSet() - 720f) / 720f;
				mSweepPos[c++] = (schedule.getTimeCT() - 720f) / 720f;
				mSweepPos[c++] = (schedule.getTimeNT() - 720f) / 720f;
				mSweepPos[c++] = ((schedule.getTimeNT() + schedule.getTimeAT()) / 2 - 720f) / 720f;
				mSweepPos[c++] = (schedule.getTimeAT() - 720f) / 720f;
				mSweepPos[c++] = 1f;     //24hour
				SG = new SweepGradient(0f, 0f, mSweepColorsPM, mSweepPos);
			}
			else {
				mSweepPos[c++] = 0f;     //0hour
				// Morning stops count from midnight, e.g. astronomical dawn at 300 minutes gives
				// about 0.417; each stop takes the colour at the same index of mSweepColorsAM.
				mSweepPos[c++] = (schedule.getTimeAD()) / 720f;
				mSweepPos[c++] = (schedule.getTimeAD() + schedule.getTimeND()) / 2 / 720f;
				mSweepPos[c++] = (schedule.getTimeND()) / 720f;
				mSweepPos[c++] = (schedule.getTimeCD()) / 720f;
				mSweepPos[c++] = (schedule.getTimeSunrise()) / 720f;
				mSweepPos[c++] = (schedule.getTimeSunrise() + 15) / 720f; //sunrise + 15 min
				mSweepPos[c++] = 1f;     //12hour
				SG = new SweepGradient(0f, 0f, mSweepColorsAM, mSweepPos);
			}

			// SweepGradient starts at 3 o'clock, so turning by -90 degrees moves stop 0 to 12.
			canvas.rotate(-90f);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(SG);
			//really messy way to make sure gradient fills full clock
			//we want it to be bigger than clock to make sure it covers all space
			canvas.drawCircle(0f, 0f, r * 2f, paint);
		} else {
			//draw cuts in ambient, ambient colors
			if (mHour < 12) {
				// Cut times are doubled like the dial dividers, which maps the morning onto
				// 0..1440.
				drawCut(canvas, r, schedule.getTimeAD() * 2, mPaintAT);
				drawCut(canvas, r, schedule.getTimeND() * 2, mPaintNT);
				drawCut(canvas, r, schedule.getTimeCD() * 2, mPaintCT);
				drawCut(canvas, r, schedule.getTimeSunrise() * 2, mPaintSunrise);
			} else {
				// Minutes past noon, doubled like the morning ones.
				drawCut(canvas, r, (schedule.getTimeSunSet() - 720) * 2, mPaintSunset);
				drawCut(canvas, r, (schedule.getTimeCT() - 720) * 2, mPaintCT);
				drawCut(canvas, r, (schedule.getTimeNT() - 720) * 2, mPaintNT);
				drawCut(canvas, r, (schedule.getTimeAT() - 720) * 2, mPaintAT);
			}
		}
		canvas.restore();
		canvas.save();
	}

	/**
	 * Only delegates to the base class, so hands are drawn as in SunClock.
	 */
	@Override
	protected void drawHand(Canvas canvas, int r) {
		super.drawHand(canvas, r);
	}

}
