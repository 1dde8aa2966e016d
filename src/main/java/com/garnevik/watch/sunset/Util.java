/*
 * Sends watch configuration to every connected wearable node through the Wearable message API,
 * using one static GoogleApiClient that is built on first use and connected again whenever a send
 * finds it disconnected. Both sendMessage forms return at once and do the node lookup and the
 * sends on a new thread, blocking there on each await. The typed form first packs a single string
 * value into a DataMap under a key chosen by the config type. An int array can also be viewed as a
 * List.
 */
package com.garnevik.watch.sunset;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.renledor.lib.Constants;

import java.util.AbstractList;
import java.util.List;

/**
 * Holds only static members; the private constructor prevents instances.
 */
@SuppressWarnings({"LoopStatementThatDoesntLoop", "unressolved"})
public class Util {
    private static final String TAG = "UTIL_MOBILE";

    // Built once from the first context passed to a send and reused by every later call.
    private static GoogleApiClient googleApiClient;
    // Set only through setContext; both send methods use their own context argument instead.
    private static Context context;

    // Chooses the key the typed sendMessage stores the value under and how the value is parsed.
    public enum CONFIG_TYPE{
        FLIP_DOWN, DISPLAY_DATE, DISPLAY_TIME, HOUR12FORMAT
    }
    private Util() {
    }

    // The value is parsed per type: Boolean.valueOf for the flags, so anything but "true" in any
    // case gives false, and Integer.valueOf for the 12-hour format, which throws
    // NumberFormatException on the worker thread for a non-number.
    public static void sendMessage(final CONFIG_TYPE config_type, final Context context, final String val, final String path)  {
        initGoogleApiClient(context);
        new Thread( new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                DataMap config = new DataMap();

                if(config_type.equals(CONFIG_TYPE.FLIP_DOWN)) {
                    config.putBoolean(Constants.KEY_WHOLE_DOWN, Boolean.valueOf(val));
                }else if(config_type.equals(CONFIG_TYPE.DISPLAY_DATE)){
                    config.putBoolean(Constants.KEY_DISPLAY_DATE, Boolean.valueOf(val));
                }else if(config_type.equals(CONFIG_TYPE.HOUR12FORMAT)){
                    config.putInt(Constants.KEY_HOUR12_FORMAT, Integer.valueOf(val));
                }else if(config_type.equals(CONFIG_TYPE.DISPLAY_TIME)){
                    config.putBoolean(Constants.KEY_DISPLAY_TIME, Boolean.valueOf(val));
                }

                // Every node gets the same bytes on the given path, one after another, each send
                // blocking this worker thread until it completes.
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, config.toByteArray()).await();
                }
            }
        }).start();

    }

    // Sends an already built DataMap unchanged to every connected node on the path, on its own
    // thread.
    public static void sendMessage(final Context context, final DataMap dataMap, final String path) {
        initGoogleApiClient(context);
        new Thread( new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, dataMap.toByteArray()).await();
                }
            }
        }).start();
    }

    // The client is built only once, so a different context on a later call is ignored; connect is
    // asynchronous, and the callbacks below only log its outcome.
    private static void initGoogleApiClient(Context context) {
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            Log.d(TAG, "onConnected: " + connectionHint);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            Log.d(TAG, "onConnectionSuspended: " + cause);
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.d(TAG, "onConnectionFailed: " + result);
                        }
                    })
                    .addApi(Wearable.API)
                    .build();
        }

        if( !googleApiClient.isConnected() ) {
            googleApiClient.connect();
        }
    }

    public static void setContext(Context context) {
        Util.context = context;
    }

    // Read-only List view backed by the array: reads see later changes to the array, and add or
    // set throw UnsupportedOperationException from AbstractList.
    public static List<Integer> asList(final int[] values) {
        return new AbstractList<Integer>() {
            public Integer get(int i) {
                return values[i];
            }

            public int size() {
                return values.length;
            }
        };
    }
}
