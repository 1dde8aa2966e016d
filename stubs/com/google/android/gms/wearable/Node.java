/* Stand-in for Google Play services (not here): a device of the phone-watch link. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
