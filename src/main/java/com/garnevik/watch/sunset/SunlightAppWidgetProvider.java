/*
 * Keeps a home-screen sun-clock widget current. Each broadcast the provider handles (enable,
 * restore, resize, update, and the custom location and settings actions) starts UpdateService and
 * TimeService. UpdateService reads display preferences, draws a static clock view into a bitmap it
 * keeps per service instance, and pushes that bitmap with time and date text to every widget of
 * this provider. A TIME_TICK start rewrites only the text through a partial update and leaves the
 * bitmap alone. When the clock or bitmap is missing, the service broadcasts the location-updated
 * action, which onReceive answers by starting both services again.
 */
package com.garnevik.watch.sunset;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sunlight Application Widget
 * This class provides the update controls for the pane.
 */
public class SunlightAppWidgetProvider extends AppWidgetProvider {

    /**
     * Shared between the provider and every UpdateService start; null means the next full update
     * builds a new clock from the current preferences, so clearing it is how setting changes reach
     * the drawing.
     */
    private static      com.renledor.lib.SunClock   clock = null;
    // Size of widget
    private int minWidth = 0;
    /**
     * Read from the options bundle in onAppWidgetOptionsChanged, in dp, and written to the log
     * there; the service sizes its bitmap from getSize instead.
     */
    private int maxWidth;
    private int minHeight;
    private int maxHeight;

    /**
     * Custom actions handled in onReceive: the service sends the location one itself when it lacks
     * a clock or bitmap, and the settings one also clears the static clock.
     */
    public static final String ACTION_LOCATION_UPDATED="com.garnevik.watch.sunset.location.updated";
    public static final String ACTION_SETTINGS_UPDATED="com.garnevik.watch.sunset.settings.updated";


    /**
     * Receiver called specific APPWIDGET actions
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("SunAppWidgetProvider", "onReceive(action=" + intent.getAction() + ")");
        // super.onReceive dispatches the standard widget actions to onUpdate,
        // onAppWidgetOptionsChanged and the other callbacks, which start the services themselves,
        // so this chain handles only the remaining actions.
        super.onReceive(context, intent);

        // Enabled, restored and location-updated all start the same two services; only the
        // settings action also resets the clock first.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            Log.i("SunAppWidgetProvider", "onEnabled");
            context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
            context.startService(new Intent(context, TimeService.class));
        }else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)){
            Log.i("SunAppWidgetProvider", "onEnabled");
            context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
            context.startService(new Intent(context, TimeService.class));

        }else if(intent.getAction().equals(ACTION_LOCATION_UPDATED)){
            Log.i("SunAppWidgetProvider", "onLocationUpdated");

            context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
            context.startService(new Intent(context, TimeService.class));
        }else if(intent.getAction().equals(ACTION_SETTINGS_UPDATED)){
            Log.i("SunAppWidgetProvider", "Settings update fire");
            clock = null;  // force clock redraw
            // Start background updates immediately with new settings
            context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
            context.startService(new Intent(context, TimeService.class));
        }

    }


    /**
     * Handles the AppWidget Update
     * @param context The context of the current intent
     * @param appWidgetManager Manager for the set of widgets
     * @param appWidgetIds Set of widget ids to update
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //	Update all widgets corresponding to this widget provider
        final int N = appWidgetIds.length;
        // The passed ids are not used: the service looks up every id of this provider itself and
        // updates them all together.
        Log.i("SunAppWidgetProvider", "onUpdate");

        // Started the update service to get fresh bitmap.
        context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
        context.startService(new Intent(context, TimeService.class));

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Get the widget dimensions:
        minWidth  = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        maxWidth  = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.i("SunAppWidgetProvider","onOptionsChanged: ["+minWidth+"-"+maxWidth+","+minHeight+"-"+maxHeight+"]");
        // Restarts both services so the widget is redrawn after a resize, though the drawn size
        // still comes from getSize and not from these options.
        context.startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class));
        context.startService(new Intent(context, TimeService.class));
    }


    /**
     * Started, never bound, service that rebuilds the widget views on each start command and
     * returns START_NOT_STICKY, so the system does not recreate it after killing it.
     */
    public static class UpdateService extends Service {

        Uri mUri=null;
        /**
         * Bitmap the clock draws into, kept across starts of the same service instance; a fresh
         * instance starts with null here, which makes buildUpdate rebuild the shared clock as
         * well.
         */
        Bitmap mCached;
        /**
         * Copies of the preferences, reloaded at the top of every onStartCommand before any view
         * is built.
         */
        private boolean hourMode12;
        private boolean isRound;
        private boolean dateEnable;
        private boolean timeEnable;
        private boolean flipDown;
        /**
         * Index of the picture file chosen by writeToFile, always 0 or 1.
         */
        private int picturenum = 0;

        @Override
        public int onStartCommand(android.content.Intent intent, int flags, int startId) {

            // Defaults when a key is absent: 24-hour mode, square face, date and time shown, not
            // flipped.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            hourMode12 = sharedPref.getBoolean(getString(R.string.pref_hourmode12), false);
            isRound = sharedPref.getBoolean(getString(R.string.pref_isround), false);
            dateEnable = sharedPref.getBoolean(getString(R.string.pref_date_enable), true);
            timeEnable = sharedPref.getBoolean(getString(R.string.pref_time_enable), true);
            flipDown = sharedPref.getBoolean(getString(R.string.pref_flip_down), false);

            // Null for a plain startService intent, which takes the full-update branch below.
            String action = intent.getAction();
            Log.i("SunAppWidgetProvider", "onStartCommand,action="+action+" clock="+clock+" mcached="+mCached);
            // Build the widget update for today
            RemoteViews updateViews = new RemoteViews(getPackageName(),
                    R.layout.sunlight_appwidget);


            // Requests a location refresh whenever the clock or bitmap has to be rebuilt; through
            // the provider this starts this service again.
            if(clock==null ||mCached==null){
                Intent msgIntent=new Intent();
                msgIntent.setAction(ACTION_LOCATION_UPDATED);
                sendBroadcast(msgIntent);
                Log.i("SunAppWidgetProvider", "Location Intent sent");
            }

            boolean partial=false;

            // TIME_TICK refreshes only the text views, so it uses a partial update that keeps the
            // last bitmap on screen; a full update replaces the whole RemoteViews, which is why it
            // must carry the bitmap and the text together.
            if ( action != null && action.equals(android.content.Intent.ACTION_TIME_TICK) ) {
                updateViews = buildTimeOnlyUpdate(this, updateViews);
                partial = true;
            }else {
                updateViews = buildUpdate(this, updateViews);
                updateViews = buildTimeOnlyUpdate(this, updateViews);
            }

            ComponentName thisWidget = new ComponentName(this,
                    SunlightAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

            if(partial){
                manager.partiallyUpdateAppWidget(appWidgetIds, updateViews);
            }else{
                manager.updateAppWidget(appWidgetIds, updateViews);
            }

            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sets the time and date texts, their visibility and their click intents on the given
         * views and returns the same object.
         */
        public RemoteViews buildTimeOnlyUpdate(Context context, RemoteViews updateViews)
        {
            Log.i("SunAppWidgetProvider", "buildTimeOnlyUpdate");


            Date now=new Date(System.currentTimeMillis());

            Calendar c=Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));

            int hr=c.get(Calendar.HOUR);
            int min=c.get(Calendar.MINUTE);

            padTime(hr,min);
            java.text.DateFormat df = DateFormat.getTimeFormat(context);
            String pattern="hh:mm";
            // Uses 24-hour HH:mm unless 12-hour mode is on and the system is not in 24-hour
            // format; for example 14:05 shows as 02:05 under hh:mm.
            if(DateFormat.is24HourFormat(context) || !hourMode12){
                pattern="HH:mm";
            }
            SimpleDateFormat tformat=new SimpleDateFormat(pattern);

            String timeString=tformat.format(now);

            if(timeEnable) {
                updateViews.setTextViewText(R.id.sunwidget_time, timeString);
                updateViews.setViewVisibility(R.id.sunwidget_time, View.VISIBLE);
            }else{
                // INVISIBLE keeps the view's space in the layout, so the other views do not shift
                // when the time is hidden.
                updateViews.setViewVisibility(R.id.sunwidget_time,View.INVISIBLE);
            }

            df=DateFormat.getDateFormat(context);
            String ds=c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            ds+=" "+c.get(Calendar.DAY_OF_MONTH);

            // The pattern E d gives the short weekday and day of month in the default locale, for
            // example Tue 7.
            SimpleDateFormat dformat=new SimpleDateFormat("E d");
            String dateString = dformat.format(now);
            if(dateEnable) {
                updateViews.setTextViewText(R.id.sunwidget_date, dateString);
                updateViews.setViewVisibility(R.id.sunwidget_date,View.VISIBLE);
            }else{
                updateViews.setViewVisibility(R.id.sunwidget_date,View.INVISIBLE);
            }

            Intent defineIntent = new Intent(this, MyActivity.class);
            // Tapping the time or date opens MyActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, defineIntent, 0);

            updateViews.setOnClickPendingIntent(R.id.sunwidget_date, pendingIntent);
            updateViews.setOnClickPendingIntent(R.id.sunwidget_time, pendingIntent);

            return updateViews;
        }//End of buildTimeOnlyUpdate


        /**
         * Builds a right-aligned clock string: hour 0 becomes 12, single-digit hours get a leading
         * space and single-digit minutes a leading zero; for example (7, 5) gives " 7:05" and (0,
         * 30) gives "12:30".
         */
        public String padTime(int hr,int min){
            if(hr==0)hr=12;
            String strTime = ( hr >9) ? ""+hr: " "+hr;
            strTime+= (min>9)? ":"+min: ":0"+min ;
            return strTime;
        }




        /**
         * Creates the clock and this instance's bitmap on first use, after a reset or in a new
         * service instance; later calls only update the time and location and redraw into the same
         * bitmap.
         */
        public RemoteViews buildUpdate(Context context, RemoteViews updateViews) {
            Log.i("SunAppWidgetProvider", "buildUpdate");
            Intent defineIntent;
            PendingIntent pendingIntent;

            Calendar c=Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));

            int hr=c.get(Calendar.HOUR_OF_DAY);
            int min=c.get(Calendar.MINUTE);


            Log.i("SunAppWidgetProvider", "clock="+clock);
            if(clock==null || mCached==null) {


                // The 12-hour variant is chosen only at creation, so a changed preference takes
                // effect after the settings broadcast clears the clock.
                if(hourMode12) {
                    clock = new com.renledor.lib.SunClockTwelveHour(context);
                }else{
                    clock=new com.renledor.lib.SunClock(context);
                }
                // Disable Date and Time as android will provide
                clock.setDrawTime(false);
                clock.setDrawDate(false);
                clock.setRound(isRound);
                clock.setFlipDown(flipDown);
                clock.setHourMode12(hourMode12);


                // Get approx size of elements
                int s = (int) getSize(context);

                // The clock view is never attached to a window, so it is sized, measured and laid
                // out by hand to an s by s square before it can draw.
                clock.onSizeChanged(s, s, 0, 0);
                clock.measure(s, s);
                clock.layout(0, 0, s, s);
                Log.d("SunAppWidgetProvider", "size is " + s);
                clock.setDrawingCacheEnabled(true);

                // The bitmap matches the laid-out square; at density 2.0 getSize gives 500, so the
                // bitmap is 500 by 500 pixels.
                mCached = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
            }

            // Runs on every full update, whether the clock is new or reused.
            clock.onTimeChanged(c);


            // Injest shared preferences
            SharedPreferences sp = context.getSharedPreferences("location",
                    Context.MODE_PRIVATE);


            // Location is applied only when both coordinates are stored; otherwise the clock keeps
            // whatever location it already had.
            if (sp.contains("longitude") && sp.contains("latitude")) {
                float lat = sp.getFloat("latitude", 45.0f);
                float lon = sp.getFloat("longitude", -120.0f);
                Location l = new Location("fused");
                l.setLatitude(lat);
                l.setLongitude(lon);
                clock.setLocation(l);
                Log.i("SunAppWidgetProvider", "location=" + l);
            }


            Log.i("SunAppWidgetProvider", "cached="+ mCached);
            if (mCached != null) {

                // The canvas wraps the kept bitmap, so each full update draws the clock onto the
                // same pixels as the previous one.
                Canvas c1 = new Canvas(mCached);
                clock.draw(c1);
            }

            // Inject the rendered bitmap into the widget
            if (mCached != null) {
                // The bitmap travels inside the RemoteViews, so every full update must resend it.
                updateViews
                        .setImageViewBitmap(R.id.sunwidget_background, mCached);

            } else {
                Log.e("SunAppWidgetProvider", "Could not render widget to bitmap");
            }


            defineIntent = new Intent(this, MyActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, defineIntent, 0);
            // A tap anywhere on the widget layout opens MyActivity.
            updateViews.setOnClickPendingIntent(R.id.sunwidget_layout,
                    pendingIntent);

            return updateViews;
        }

        /**
         * Writes the bitmap as WEBP to the app's external files folder, alternating between two
         * names by flipping the index stored under "num" in the Picture preferences; for example a
         * stored 0 writes clockpicture1.webp and stores 1. If writing fails it returns null and
         * the stored index stays unchanged.
         */
        private Uri writeToFile(Bitmap mCached) {

            SharedPreferences p = getSharedPreferences("Picture",MODE_PRIVATE);
            int i = p.getInt("num",0);
            // Alternate between two file names
            if(i==0){
                picturenum=1;
            }else {
                picturenum=0;
            }
            Log.i("SunAppWidgetProvider", "lastPictureNum= "+ i +" picturenum="+picturenum);
            String file = "clockpicture" + picturenum + ".webp";
            Uri uri = null;
            File outputfile = new File(getExternalFilesDir(null),file);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(outputfile));
                mCached.compress(Bitmap.CompressFormat.WEBP, 100, bos);
                bos.close();
            } catch (Exception e) {
                Log.e("SunAppWidgetProvider", "Write to file failed");
                return uri;
            }finally{
                if(bos!=null)try{bos.close();}catch(IOException e){e.printStackTrace();}
            }

            SharedPreferences.Editor ed = p.edit();
            ed.putInt("num",picturenum);
            // commit writes synchronously, so the next call reads the new index.
            ed.commit();

            Log.i("SunAppWidgetProvider","outputfile="+outputfile.toString());
            return Uri.fromFile(outputfile);

        }

        /**
         * Gets an approximate width of the clock in pixels
         */
        protected float getSize(Context context) {
            // Converts 250 dp to pixels, for example 375 at density 1.5.
            float width = 250 * getDisplayDensity(context);
            return width;
        }

        /**
         * Get the density of the main display
         */
        protected float getDisplayDensity(Context context)
        {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            return dm.density;
        }


    }
}//End of SunlightAppWidgetProvider
