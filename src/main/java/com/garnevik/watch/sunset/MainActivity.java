/*
 * Shows a SunClock view and keeps it supplied with the device location through the fused location
 * provider. The client is built in onCreate, connected in onResume and disconnected in onPause.
 * onConnected hands over the last known location and requests low-power updates, which then arrive
 * in onLocationChanged. Screen state changes also refresh the clock from the last location while
 * the client is connected.
 */
package com.garnevik.watch.sunset;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;
import com.renledor.lib.SunClock;

public class MainActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        DisplayManager.DisplayListener {

     /**
      * Null until the stub inflates its layout, which is why every use checks it first.
      */
     SunClock sunClock;
     String TAG="MainActivity";
    public static final int ACTIVITY_MAIN = R.layout.activity_main;
    private DisplayManager displayManager;
    private GoogleApiClient mGoogleApiClient ;
    /**
     * Records whether an update request may be active, so that onPause removes updates only when
     * one was made.
     */
    boolean hasLocationRequest = false;

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "GoogleApiClient Connected");

        // May be null when the provider has no fix yet; the clock then waits for the first update.
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            Log.d(TAG, "recent location");
            hasLocationRequest=false;
            if (sunClock != null) {
                sunClock.setLocation(mLocation);
            }
        }

        hasLocationRequest=true;
        // Uses low power priority, a preferred interval of 20 minutes (1000 * 60 * 20 = 1,200,000
        // ms) and a smallest displacement of 30,000 metres.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setSmallestDisplacement(30000F)
                .setInterval(1000 * 60 * 20); // in millis (20 minutes)

        // Updates go to this activity's onLocationChanged; the result callback only reports
        // whether the request was accepted.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, locationRequest, this).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if (result.getStatus().isSuccess()) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG,
                                "Successfully requested location updates");
                    }
                } else {
                    Log.e(TAG,
                            "Failed in requesting location updates, "
                                    + "status code: "
                                    + result.getStatus().getStatusCode()
                                    + ", message: "
                                    + result.getStatus().getStatusMessage()
                    );
                    // A refused request leaves nothing for onPause to remove.
                    hasLocationRequest=false;
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }

            }
        });

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Each update goes straight to the clock if it exists; without a clock the location is
     * dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (sunClock != null) {
            sunClock.setLocation(location);
        }
        Log.d(TAG, "location changed");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged. No reconnect is tried here, so the next attempt comes with
        // the next onResume.
        Log.w(TAG, "onConnectionFailed: " + connectionResult.toString());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ACTIVITY_MAIN);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.stub);

        // One client carries both the location and Wearable APIs; connecting waits for onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this).
                addApi(LocationServices.API).
                addApi(Wearable.API).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                build();


        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The view exists only once the stub has inflated its layout; the time listener
                // set here does nothing.
                sunClock = (SunClock) findViewById(R.id.AnalogClock);
                sunClock.setTimeListener(new SunClock.TimeListener() {
                    @Override
                    public void onTimeChanged() {

                    }
                });
            }
        });

        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // With a null handler, display callbacks are delivered on this thread's looper; the
        // listener is removed again in onDestroy.
        displayManager.registerDisplayListener(this, null);



    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPause always disconnects, so this normally connects and the location then arrives
        // through onConnected; the else branch reads it directly.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLocation != null) {
                Log.d(TAG, "onresume location");
                if (sunClock != null) {
                    sunClock.setLocation(mLocation);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed before disconnecting, because the API needs a connected client for
        // removal. A client that is still connecting is disconnected too, so that onConnected
        // does not request updates while paused.
        if (mGoogleApiClient.isConnected()) {
            if (hasLocationRequest){
                hasLocationRequest=false;
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
        mGoogleApiClient.disconnect();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the listener does not outlive the activity.
        displayManager.unregisterDisplayListener(this);
    }


    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }

    /**
     * Off and doze states are ignored. Any other state gives the clock the cached location, if
     * there is one and the client is connected.
     */
    @Override
    public void onDisplayChanged(int displayId) {
        // getDisplay returns null for an id that no longer exists, which ends the handler.
        Display disp = displayManager.getDisplay(displayId);
        if(disp != null) {
            int state = disp.getState();
            // Logs under its own tag, not TAG.
            Log.i("MainActivity:onDisplayChanged", "Display " + displayId + ": State=" + state);
            if (sunClock != null) {
                switch (state) {
                    case Display.STATE_OFF:
                    case Display.STATE_DOZE: {
                        break;
                    }
                    default: {
                        // The client is disconnected while the activity is paused.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mLocation != null) {
                                Log.d(TAG, "onDisplayChanged location");
                                sunClock.setLocation(mLocation);
                            }
                        }

                        break;
                    }
                }

            }

        }
    }




    /**
     * Splits minutes into whole hours and remaining minutes, so 135 gives {2, 15}. Java division
     * truncates toward zero, so -75 gives {-1, -15}.
     */
    public int[] getHoursMins(int timeInMins){
        int[] arr ={
                timeInMins / 60,
                timeInMins % 60
        };
        return arr;
    }


}
