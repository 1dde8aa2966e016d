/*
 * Shows today's sun and moon event times for the device's location, next to an analog sun clock,
 * and keeps a home-screen widget and a paired watch face in step with it. Location comes from the
 * Play services fused provider once the client connects. If that is not available, it falls back
 * to the platform LocationManager, and then to the last latitude and longitude saved in the
 * "location" preferences. onCreate builds the client and the views, onResume connects, and
 * onConnected triggers a one-shot location request whose result lands in onLocationChanged.
 * onPause removes that request and disconnects. Each new location is reverse-geocoded in the
 * background, saved to preferences, and announced to the widget by broadcast.
 */
package com.garnevik.watch.sunset;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renledor.lib.Constants;
import com.renledor.lib.SunClock;
import com.renledor.lib.SunClockTwelveHour;
import com.renledor.lib.sun.DaySchedule;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own Play services connection listener and location listener, so all callbacks arrive
 * on this instance and share its fields.
 */
public class MyActivity extends ActionBarActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    SunClock sunClock;
    SunClockTwelveHour sunClockTwelveHour;
    TextView mAddress;
    String TAG="SunlightMobile";
    /**
     * True while a fused location request may still be registered; onPause removes updates only
     * when this is set.
     */
    boolean hasLocationRequest=false;
    private String mPeerId;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the settings screen; onActivityResult reapplies preferences only for this
     * code.
     */
    private int REQ_CODE=301;
    SharedPreferences sharedPref;

    /**
     * Value cells for the sun and moon table, looked up once in onCreate and filled by
     * displaySunMoonData.
     */
    TextView txtBATv, txtBNTv, txtBCTv, txtSRv, txtSSv, txtSTv, txtEATv, txtENTv, txtECTv, txtMoonP, txtMRv, txtMSv, txtMTv, txtMRFDv, txtMSPDv;

    /**
     * Runs after connect() in onResume succeeds, so the fused provider can be queried from here
     * on.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.d(TAG, "GoogleApiClient Connected");

        updateLocation();

    }

    /**
     * Shows any cached location at once, then always asks for one fresh high-accuracy fix, which
     * is delivered later to onLocationChanged.
     */
    private void updateLocation(){

        // Needs a connected client because it asks the fused provider first; it is only reached
        // from onConnected or the request callback.
        Location mLocation = getRecentLocation(true);
        if (mLocation != null) {
            hasLocationRequest=false;
            getAddress(mLocation);
            displaySunMoonData(mLocation);

        }
        // Set before the request is issued so that an onPause arriving in between still removes
        // it.
        hasLocationRequest=true;
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(30000);
        mLocationRequest.setInterval(20 * 60 * 1000);
        // A single update that expires after 600000 ms (10 minutes), so the request ends by itself
        // even if no fix ever arrives.
        LocationRequest locReqOneTime = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setExpirationDuration(10 * 60 * 1000);

        // The listener is this activity; the callback only reports whether registration succeeded,
        // not the location itself.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, locReqOneTime, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
                if (result.getStatus().isSuccess()) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Successfully requested location updates");
                    }
                } else {
                    Log.e(TAG,
                            "Failed in requesting location updates, "
                                    + "status code: "
                                    + result.getStatus().getStatusCode() + ", message: " + result.getStatus().getStatusMessage());
                    // Registration failed, so there is nothing for onPause to remove; show the
                    // best cached fix instead.
                    hasLocationRequest=false;
                    Location mLocation = getRecentLocation(true);
                    if (mLocation != null) {
                        getAddress(mLocation);
                        displaySunMoonData(mLocation);

                    }
                }
            }
        });

    }

    /**
     * Returns the fused provider's last fix when useClient is true. Otherwise, or if that is null,
     * it returns the first non-null last-known fix among the enabled platform providers, in the
     * order the manager lists them, with no comparison of age or accuracy. Returns null when no
     * source has a fix.
     */
    private Location getRecentLocation(boolean useClient ){


        Location location=null;

        if(useClient) {

            // Pass false when the client is not connected; onResume does this when Play services
            // is unavailable.
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        }

        if(location==null){

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, so a disabled GPS provider is skipped even if it
            // holds an older fix.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    return l;
                }
            }


        }

        Log.d(TAG,"getRecentLocation location="+location);

        return location;

    }
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Receives the one-shot fix, refreshes the address, stored coordinates and tables, then
     * broadcasts a custom action so other receivers can refresh too.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "location changed");
        getAddress(location);
        displaySunMoonData(location);
        Intent intent = new Intent();
        intent.setAction(SunlightAppWidgetProvider.ACTION_LOCATION_UPDATED);
        sendBroadcast(intent);
    }


    /**
     * Builds the location client, picks which of the two clock views to show from preferences, and
     * sizes the sun and moon panels from the screen width.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.ic_launcher);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        ////////////////////// Add listener ///////////////////
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .build();

        mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        // With the 12-hour preference on, the AnalogClock12 view becomes sunClock and the 24-hour
        // one is hidden; otherwise the reverse. onActivityResult repeats this choice when settings
        // change.
        boolean rs = sharedPref.getBoolean(getString(R.string.pref_hourmode12), false);
        if (rs) {
            sunClock = (SunClock) findViewById(R.id.AnalogClock12);
            ((SunClock)findViewById(R.id.AnalogClock)).setVisibility(View.GONE);
        } else {
            ((SunClockTwelveHour) findViewById(R.id.AnalogClock12)).setVisibility(View.GONE);
            sunClock = (SunClock) findViewById(R.id.AnalogClock);
        }

        // Made visible explicitly because either clock may have been hidden earlier.
        sunClock.setVisibility(View.VISIBLE);
        sunClock.setDrawDate(sharedPref.getBoolean(getString(R.string.pref_date_enable), true));
        sunClock.setDrawTime(sharedPref.getBoolean(getString(R.string.pref_time_enable), true));
        sunClock.setRound(sharedPref.getBoolean(getString(R.string.pref_isround), false));
        // The listener is left empty; the tables update only on location changes and in onResume.
        sunClock.setTimeListener(new SunClock.TimeListener() {
            @Override
            public void onTimeChanged() {

            }
        });


        mAddress = (TextView) findViewById(R.id.txtLocation);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width in dp decides the layout. For example, 1080 px at 480 dpi gives 1080 / 3 = 360 dp,
        // which takes the narrow branch.
        int screenWidthDp = pxToDp(displaymetrics.widthPixels, displaymetrics.densityDpi);
        Log.d("screenWidthDp", "" +screenWidthDp);

        RelativeLayout sunLayout = (RelativeLayout) findViewById(R.id.sunLayout);
        RelativeLayout moonLayout = (RelativeLayout) findViewById(R.id.moonLayout);

        int screen_width = 0;
        int image_height = 0;
        // At 527 dp or more each panel gets half the width and 50 dp of padding, otherwise the
        // full width and 25 dp. For example, 1080 px at 160 dpi gives a 540 px half, a sun panel
        // of 540*721/1080 = 360 plus 50 = 410 px, and a moon panel of 250 plus 50 = 300 px.
        if (screenWidthDp >= 527){
            screen_width = displaymetrics.widthPixels/2;
            image_height = (screen_width * 721 / 1080) + DpTopx(50, displaymetrics.densityDpi);
            sunLayout.getLayoutParams().height = image_height;
            image_height = (screen_width * 500/1080) + DpTopx(50, displaymetrics.densityDpi);
            moonLayout.getLayoutParams().height = image_height;
        } else {
            screen_width = displaymetrics.widthPixels;
            // Narrow example: 1080 px at 480 dpi gives 721 plus DpTopx(25) = 75, so 796 px, and
            // the moon panel 500 plus 75 = 575 px.
            image_height = (screen_width * 721 / 1080) + DpTopx(25, displaymetrics.densityDpi);
            sunLayout.getLayoutParams().height = image_height;
            image_height = (screen_width * 500/1080) + DpTopx(25, displaymetrics.densityDpi);
            moonLayout.getLayoutParams().height = image_height;
        }

        txtBATv = (TextView) findViewById(R.id.txtBATv);
        txtBNTv = (TextView) findViewById(R.id.txtBNTv);
        txtBCTv = (TextView) findViewById(R.id.txtBCTv);

        txtSRv = (TextView) findViewById(R.id.txtSRv);
        txtSSv = (TextView) findViewById(R.id.txtSSv);
        txtSTv = (TextView) findViewById(R.id.txtSTv);

        txtEATv = (TextView) findViewById(R.id.txtEATv);
        txtENTv = (TextView) findViewById(R.id.txtENTv);
        txtECTv = (TextView) findViewById(R.id.txtECTv);

        txtMoonP = (TextView) findViewById(R.id.txtMoonP);
        txtMRv = (TextView) findViewById(R.id.txtMRv);
        txtMSv = (TextView) findViewById(R.id.txtMSv);
        txtMTv = (TextView) findViewById(R.id.txtMTv);

        txtMRFDv = (TextView) findViewById(R.id.txtMRFDv);
        txtMSPDv = (TextView) findViewById(R.id.txtMSPDv);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Registers app activation for event logging, then chooses a location path depending on
     * whether Play services is available and whether the client is already connected.
     */
    protected void onResume() {
        super.onResume();

        // Track app active for app events
        try {
            AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        } catch (Exception ex){
            Log.e("MyActivity", "activateApp", ex);
        }


        // Anything other than SUCCESS takes the fallback branch, which never touches the client.
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS){
            if(!mGoogleApiClient.isConnected()) {
                // connect() is asynchronous, so the tables are filled from the saved coordinates
                // until onConnected supplies a real fix.
                mGoogleApiClient.connect();
                Log.d(TAG, "Connecting mGoogleApiClient");
                displaySunMoonData(getLastLocationPref());
                // This also rewrites the same saved coordinates and triggers a widget update.
                getAddress(getLastLocationPref());
            }else{
                Log.d(TAG, "onresume already connected");
                // Already connected, so the fused provider can be read directly; no new request is
                // issued on this path.
                Location mLocation = getRecentLocation(true);
                if (mLocation != null) {
                    Log.d(TAG,"onresume last location="+mLocation) ;
                    displaySunMoonData(mLocation);
                }else{
                    displaySunMoonData(getLastLocationPref());
                }
            }
        }else {
            // Google Play services was not available for some reason.
            Log.w(TAG,
                    "Google Play services is not available: resultCode=" + resultCode);
            int requestCode=10;
            // Shows the platform's resolution dialog when one exists for this result code;
            // location display continues either way.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode, this, requestCode);
            // No dialog is returned for errors the user cannot resolve
            if (dialog != null) {
                dialog.show();
            }
            // Platform providers only, since the client cannot be used without Play services.
            Location mLocation = getRecentLocation(false);
            if (mLocation != null) {
                Log.d(TAG,"onresume location from locationManager "+mLocation.toString()) ;
                hasLocationRequest=false;
                displaySunMoonData(mLocation);
            }else{
                displaySunMoonData(getLastLocationPref());
            }

        }
    }
    /**
     * Removes the pending one-shot request before disconnecting, because the client must still be
     * connected to remove it. A client that is still connecting is disconnected too, so that
     * onConnected does not ask for a fix while paused. The next onResume reconnects and asks again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mGoogleApiClient.isConnected()){
            if(hasLocationRequest) {
                hasLocationRequest=false;
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
        mGoogleApiClient.disconnect();

        // Logs 'app deactivate' App Event.
        try {
            AppEventsLogger.deactivateApp(this, "YOUR_FACEBOOK_APP_ID");
        } catch (Exception ex){
            Log.e("MyActivity", "deactivateApp", ex);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Converts pixels to dp by dividing by dpi/160 and rounding, so 1080 px at 480 dpi gives 360.
     * It uses the dpi passed in, not the resource metrics it reads.
     */
    public int pxToDp(int px, int dpi) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = (int)(Math.round( px / ( (double)dpi / DisplayMetrics.DENSITY_DEFAULT)));
        return dp;
    }

    /**
     * Converts dp to pixels as dp * dpi/160, truncated toward zero. For example, 25 dp at 420 dpi
     * is 65.625, which becomes 65.
     */
    public int DpTopx(int dp, int dpi){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int)( dp * ( (double)dpi / DisplayMetrics.DENSITY_DEFAULT ));
        return px;
    }


    /**
     * Reverse-geocodes one Location off the main thread and writes a one-line address into
     * mAddress.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        Context mContext;
        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }
        @Override
        protected String doInBackground(Location... params) {
            // Uses the device locale, so locality and country names come back in the user's
            // language.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            String msg = "";
            // Get the current location from the input parameter list
            Location loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;
            try {
                // Asks for at most one result; only the first address is used.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                // On a geocoder I/O failure the raw Location text is shown instead of an address.
                return (loc.toString());
            } catch (IllegalArgumentException e2) {
                String errorString = "Illegal arguments " + Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service";
                Log.e("LocationSampleActivity", errorString);
                e2.printStackTrace();
                return (loc.toString());
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                // Format the locality, postal code and country name.
                msg = String.format("%s, %s, %s", address.getLocality(), address.getPostalCode(), address.getCountryName());

            } else {
                // An empty or null result list shows a fixed message. A present address with
                // missing parts still prints, and String.format renders each missing part as
                // "null".
                msg = "No address found";
            }
            return msg;
        }

        /**
         * Runs on the main thread, which is why the TextView can be set here.
         */
        protected void onPostExecute(String address) {
            mAddress.setText(address);

        }

    }

    /**
     * Values above 9 are returned as they are; anything else gets a leading zero, so 7 becomes
     * "07" and 12 stays "12".
     */
    public String padTime(int time){
        return (time>9) ? ""+time : "0"+time;
    }

    /**
     * Splits a count of minutes into hours and minutes, so 375 gives {6, 15}.
     */
    public int[] getHoursMins(int timeInMins){
        int[] arr = {timeInMins/60, timeInMins%60};
        return arr;
    }


    /**
     * Hands the location to the clock and fills every cell from the clock's DaySchedule, with each
     * time taken as minutes and formatted by getFormat. If the clock has no time yet, it retries
     * after one second, but only while the moon text is still empty.
     */
    public void displaySunMoonData(final Location location){

        Calendar calendar = sunClock.getTime();
        if(calendar!=null){
            // The location is given to the clock before its schedule is read.
            sunClock.setLocation(location);
            final DaySchedule ds = sunClock.getDaySchedule();
            if(ds != null) {
                int moonPercentage;
                moonPercentage = ds.getPercentMoon();
                // The sign of the percentage carries the phase: -40 reads "40% full and waning",
                // while 0 or any positive value reads as waxing.
                txtMoonP.setText("The moon is " + Math.abs(moonPercentage) + "% full and " + (moonPercentage < 0 ? "waning" : "waxing"));

                int timeMoonRise = ds.getTimeMoonRise();
                int[] arryHoursMins = getHoursMins(timeMoonRise);
                String mr = getFormat(arryHoursMins);
                txtMRv.setText(mr);

                int timeMoonSet = ds.getTimeMoonSet();
                arryHoursMins = getHoursMins(timeMoonSet);
                mr = getFormat(arryHoursMins);
                txtMSv.setText(mr);

                int timeMoonTransit = ds.getTimeMoonTransit();
                arryHoursMins = getHoursMins(timeMoonTransit);
                mr = getFormat(arryHoursMins);
                txtMTv.setText(mr);

                int timeSunrise = ds.getTimeSunrise();
                arryHoursMins = getHoursMins(timeSunrise);
                mr = getFormat(arryHoursMins);
                txtSRv.setText(mr);

                int timeSunset = ds.getTimeSunSet();
                arryHoursMins = getHoursMins(timeSunset);
                mr = getFormat(arryHoursMins);
                txtSSv.setText(mr);

                int timeSuntransit = ds.getTimeSolarNoon();
                arryHoursMins = getHoursMins(timeSuntransit);
                mr = getFormat(arryHoursMins);
                txtSTv.setText(mr);

                int timeAD = ds.getTimeAD();
                arryHoursMins = getHoursMins(timeAD);
                String BT_ASTRONOMICAL = getFormat(arryHoursMins);
                txtBATv.setText(BT_ASTRONOMICAL);

                int timeAT = ds.getTimeAT();
                arryHoursMins = getHoursMins(timeAT);
                String ET_ASTRONOMICAL = getFormat(arryHoursMins);
                txtEATv.setText(ET_ASTRONOMICAL);

                int timeND = ds.getTimeND();
                arryHoursMins = getHoursMins(timeND);
                String BT_NAUTICAL = getFormat(arryHoursMins);
                txtBNTv.setText(BT_NAUTICAL);

                int timeNT = ds.getTimeNT();
                arryHoursMins = getHoursMins(timeNT);
                String ET_NAUTICAL = getFormat(arryHoursMins);
                txtENTv.setText(ET_NAUTICAL);

                int timeCD = ds.getTimeCD();
                arryHoursMins = getHoursMins(timeCD);
                String BT_CIVILIAN = getFormat(arryHoursMins);
                txtBCTv.setText(BT_CIVILIAN);

                int timeCT = ds.getTimeCT();
                arryHoursMins = getHoursMins(timeCT);
                String ET_CIVILIAN = getFormat(arryHoursMins);
                txtECTv.setText(ET_CIVILIAN);

                // Two extra moon cells, filled from getTimeMoonRiseFD and getTimeMoonSetPD.
                int time = ds.getTimeMoonRiseFD();
                arryHoursMins = getHoursMins(time);
                mr = getFormat(arryHoursMins);
                txtMRFDv.setText(mr);

                time = ds.getTimeMoonSetPD();
                arryHoursMins = getHoursMins(time);
                mr = getFormat(arryHoursMins);
                txtMSPDv.setText(mr);

            }
        } else {
            // Clock time not ready yet: retry shortly if nothing has been shown
            if(txtMoonP.getText().toString().equals("")) {
                Log.d("Posting", "Runnable");
                // The Handler is created on the calling thread, which here is the main thread, so
                // the retry also runs there. Each retry that still finds no time posts another
                // while the text stays empty.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displaySunMoonData(location);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Formats {hours, minutes} in the device's 24-hour or 12-hour setting.
     */
    private String getFormat(int[] arryHoursMins) {
        String mr;
        if(DateFormat.is24HourFormat(MyActivity.this)){
            mr = String.format("%s:%s", padTime(arryHoursMins[0]), padTime(arryHoursMins[1]));
        } else {
            // Hour 0 and hour 12 print as 12, and hours of 12 or more get "pm". So {0,5} becomes
            // "12:05 am", {12,0} becomes "12:00 pm", and {13,7} becomes "01:07 pm", because
            // padTime pads the reduced hour.
            mr = String.format("%s:%s %s", (arryHoursMins[0]%12 == 0) ? 12 : padTime(arryHoursMins[0]%12), padTime(arryHoursMins[1]), arryHoursMins[0]>=12 ? "pm" : "am");
        }
        return mr;
    }

    /**
     * Starts the address lookup only when a geocoder backend exists. It always saves the
     * coordinates and asks SunlightAppWidgetProvider to refresh.
     */
    public void getAddress(Location mLocation){

        if(Build.VERSION.SDK_INT>=9) {
            if(Geocoder.isPresent()) {
                (new GetAddressTask(this)).execute(mLocation);
            }
        }

        // Coordinates are stored as floats, so only about seven significant digits survive for
        // getLastLocationPref.
        SharedPreferences pref = getSharedPreferences("location", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat("latitude", (float) mLocation.getLatitude());
        editor.putFloat("longitude", (float) mLocation.getLongitude());

        // commit() writes synchronously, so the values are saved before the widget broadcast goes
        // out.
        editor.commit(); // commit changes


        // An explicit intent, so only SunlightAppWidgetProvider receives this update request.
        Intent intent = new Intent(this, SunlightAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(intent);
    }
    /**
     * Rebuilds a Location from the saved floats. It uses 45 and -120 when nothing has been saved
     * yet, so the tables always have a position to show.
     */
    private Location getLastLocationPref(){
        SharedPreferences pref = getSharedPreferences("location", MODE_PRIVATE);
        float lat =pref.getFloat("latitude", 45);
        float lon =pref.getFloat("longitude", -120);
        Location loc = new Location("fused");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens settings for a result so onActivityResult can reapply preferences; other items go
     * straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent( this, SettingsActivity.class);
                startActivityForResult(intent, REQ_CODE);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies every clock preference after settings close, whatever the result code. Each value
     * is sent to the watch face on the same config path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQ_CODE) {

            boolean rs = sharedPref.getBoolean(getString(R.string.pref_hourmode12), false);

            if(rs){
                sunClock = (SunClock) findViewById(R.id.AnalogClock12);
                ((SunClock)findViewById(R.id.AnalogClock)).setVisibility(View.GONE);
            }else{
                ((SunClockTwelveHour)findViewById(R.id.AnalogClock12)).setVisibility(View.GONE);
                sunClock = (SunClock) findViewById(R.id.AnalogClock);
            }
            sunClock.setHourMode12(rs);
            // Hour mode is sent as "1" or "0", while the other settings below are sent as "true"
            // or "false" strings.
            Util.sendMessage(Util.CONFIG_TYPE.HOUR12FORMAT, getApplicationContext(), ((rs==true) ? "1":"0" ), Constants.PATH_WITH_SUNLIGHT);


            sunClock.setVisibility(View.VISIBLE);

            rs = sharedPref.getBoolean(getString(R.string.pref_date_enable), true);
            sunClock.setDrawDate(rs);
            Util.sendMessage(Util.CONFIG_TYPE.DISPLAY_DATE, getApplicationContext(), ""+rs, Constants.PATH_WITH_SUNLIGHT);

            rs = sharedPref.getBoolean(getString(R.string.pref_time_enable), true);
            sunClock.setDrawTime(rs);
            Util.sendMessage(Util.CONFIG_TYPE.DISPLAY_TIME, getApplicationContext(), ""+rs, Constants.PATH_WITH_SUNLIGHT);

            rs = sharedPref.getBoolean(getString(R.string.pref_flip_down), false);
            Util.sendMessage(Util.CONFIG_TYPE.FLIP_DOWN, getApplicationContext(), ""+rs, Constants.PATH_WITH_SUNLIGHT);

            sunClock.setFlipDown(rs);


            sunClock.setRound(sharedPref.getBoolean(getString(R.string.pref_isround), false));
            // Forces a redraw so the changed drawing flags show at once.
            sunClock.invalidate();
            sendBroadcast(new Intent(SunlightAppWidgetProvider.ACTION_SETTINGS_UPDATED));
        }

    }

    /**
     * Only logs; the tables keep whatever location was last shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Google API Connection Failed: " + connectionResult.toString());
    }

}
