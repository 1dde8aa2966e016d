package com.renledor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

/**
 * Keeps a watch face's time while it is attached: tells it the time at once, then on every minute
 * tick, time set and time-zone change.
 */
public class Watch {

	private final IWatchface mFace;
	private boolean mRegistered;

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mFace.onTimeChanged(Calendar.getInstance());
		}
	};

	public Watch(IWatchface face) {
		mFace = face;
	}

	public void onAttachedToWindow() {
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			mFace.getContext().registerReceiver(mTimeReceiver, filter, null, mFace.getHandler());
			mRegistered = true;
		}
		mFace.onTimeChanged(Calendar.getInstance());
		mFace.whenAttachedToWindow();
	}

	public void onDetachedFromWindow() {
		if (mRegistered) {
			mFace.getContext().unregisterReceiver(mTimeReceiver);
			mRegistered = false;
		}
		mFace.whenDetachedFromWindow();
	}
}
