package com.garnevik.watch.sunset;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class WatchFaceConfigListenerService extends WearableListenerService {

    private final String TAG = "SUNLIGHT_WATCH_CONFIG";
    /**
     * Static and set from outside through setPath; while it is null, equals never matches and
     * every message is ignored.
     */
    private static String PATH_TO_LISTEN;

    /**
     * Static and supplied through setGoogleApiClientListener; it must be set before a matching
     * message arrives, or onMessageReceived fails on null.
     */
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Method called when a message is received from the user device
     * @param messageEvent Message event received from the user device
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Only overwrite the keys in FaceConfig.java if the message path matches PATH_TO_LISTEN
        if (messageEvent.getPath().equals(PATH_TO_LISTEN)) {

            // Unpack the data byte array into a DataMap
            byte[] rawData = messageEvent.getData();
            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Received watch face config message: "
                        + configKeysToOverwrite);
            }

            if (!mGoogleApiClient.isConnected()) {
                // Blocks for up to 30 seconds; acceptable because the listener callback does not
                // run on the main thread.
                ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30,
                        TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
                    // The config stays unchanged when the connection fails.
                    return;
                }
            }

            // Overwrite the keys
            FaceConfig.getInstance().overwriteKeysInConfigDataMap(configKeysToOverwrite);
        }
    }

    /**
     * Set the path to listen to
     * @param path
     */
    public static void setPath(String path) {
        PATH_TO_LISTEN = path;
    }

    /**
     * Set the Google API client
     * @param cl
     */
    public static void setGoogleApiClientListener(GoogleApiClient cl) {
        mGoogleApiClient = cl;
    }

}
