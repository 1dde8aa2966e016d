/* Stand-in for Google Play services (not here): the result of a call. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
