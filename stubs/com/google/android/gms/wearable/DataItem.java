/* Stand-in for Google Play services (not here): a stored data item, its uri and bytes. */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
