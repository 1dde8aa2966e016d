/*
 * Contract a watch face view implements so a host can reach its context and resources and drive it
 * with lifecycle, active-state and time callbacks.
 */
package com.renledor.lib;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import java.util.Calendar;

public interface IWatchface {
	/*
	 * Watchface view's interface
	 */
	Resources getResources();
	Context getContext();
	Handler getHandler();
	void	whenAttachedToWindow();
	void	whenDetachedFromWindow();
	void 	onActiveStateChanged(boolean active);
	void onTimeChanged(Calendar time);
	boolean	handleSecondsInDimMode();
}
