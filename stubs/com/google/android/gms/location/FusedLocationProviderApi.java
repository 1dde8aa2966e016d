/*
 * Stand-in for Google Play services (not here): the fused provider, handed on to the platform
 * LocationManager of the client's context, with a platform listener per enabled provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Play services, which fuses sources and honours priority and expiration, this stub gives
 * each platform provider enabled at request time its own listener. The request's interval is the
 * minimum time and its displacement the minimum distance, priority and expiration are ignored, and
 * fixes from all providers share one numUpdates count.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mRequests =
            new ConcurrentHashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        return newest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager lm = manager(client);
        final int[] left = {request.numUpdates};
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (left[0] <= 0) {
                    return;
                }
                if (--left[0] == 0) {
                    lm.removeUpdates(this);
                    mRequests.remove(listener);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mRequests.put(listener, platform);
        for (String provider : lm.getProviders(true)) {
            lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                    platform, Looper.getMainLooper());
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = mRequests.remove(listener);
        if (platform != null) {
            manager(client).removeUpdates(platform);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }
}
