/*
 * Contract for applying DataMap settings and naming their data path and log tag.
 */
package com.garnevik.watch.sunset;

import com.google.android.gms.wearable.DataMap;

public interface ConfigParam {
    boolean setConfig(DataMap configKeysToOverwrite);
    String getPathWithFeature();
    String getTag();

}
