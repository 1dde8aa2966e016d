/* Stand-in for Google Play services (not here): a message that arrived over the link. */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
