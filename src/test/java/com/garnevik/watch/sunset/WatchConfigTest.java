/*
 * Each test clears the FaceConfig singleton by reflection and creates the watch face service and
 * its engine. It waits until FaceConfig's GoogleApiClient is connected, then starts
 * WatchFaceConfigListenerService to receive the phone's messages. The tests send settings with
 * Util.sendMessage and poll two places for the result: the face's fields, and the data item at
 * PATH, read through storedConfig with that client. The last test calls FaceConfig directly to
 * check which keys setConfig accepts and which defaults fill absent keys.
 */
package com.garnevik.watch.sunset;

import static com.garnevik.watch.sunset.TestSupport.platformGps;
import static com.garnevik.watch.sunset.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/** Settings sent from the phone reach the watch face through FaceConfig. */
@RunWith(RobolectricTestRunner.class)
public class WatchConfigTest {

    static final String PATH = "/watch_face_config/CONFIG_SUNLIGHT";
    final Context phone = RuntimeEnvironment.getApplication();
    ServiceController<WatchFaceConfigListenerService> listener;
    SunlightWatchFaceService face;

    @Before
    public void startWatch() throws Exception {
        // Clearing the static field makes getInstance build a fresh FaceConfig, so no client or
        // values carry over from an earlier test.
        Field single = FaceConfig.class.getDeclaredField("config");
        single.setAccessible(true);
        single.set(null, null);
        platformGps(null);
        face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(new TestSupport.BitmapHolder(100));
        // storedConfig and the listener both use this client, so nothing proceeds until it is
        // connected.
        waitUntil("FaceConfig's connection", () -> FaceConfig.getInstance().mGoogleApiClient.isConnected());
        listener = Robolectric.buildService(WatchFaceConfigListenerService.class).create();
    }

    @After
    public void stopWatch() {
        // Destroys the listener started for this test, so the next test starts its own.
        listener.destroy();
    }

    static DataMap storedConfig() {
        Uri uri = new Uri.Builder().scheme("wear").authority("local").path(PATH).build();
        // await() blocks until the data layer answers, so every call to storedConfig does one
        // synchronous read.
        DataItem item = Wearable.DataApi.getDataItem(FaceConfig.getInstance().mGoogleApiClient, uri).await().getDataItem();
        return DataMapItem.fromDataItem(item).getDataMap();
    }

    @Test
    public void phoneSettingsReachTheFaceAndItsStoredConfig() {
        // Each message carries one setting as a string: "1" selects 12-hour mode, and the booleans
        // are "true" or "false".
        Util.sendMessage(Util.CONFIG_TYPE.HOUR12FORMAT, phone, "1", PATH);
        Util.sendMessage(Util.CONFIG_TYPE.FLIP_DOWN, phone, "true", PATH);
        Util.sendMessage(Util.CONFIG_TYPE.DISPLAY_DATE, phone, "false", PATH);
        Util.sendMessage(Util.CONFIG_TYPE.DISPLAY_TIME, phone, "false", PATH);

        // Both the face's fields and the stored data item must show the result, so each has its
        // own wait.
        waitUntil("the face to follow", () -> face.is12HourFormat && face.isFlipDown && !face.displayDate && !face.displayTime);
        // The wait keys on display_time, the last setting sent.
        waitUntil("the stored config", () -> !storedConfig().getBoolean("display_time", true));
        DataMap stored = storedConfig();
        assertEquals(1, stored.getInt("hour12format", -1));
        assertTrue(stored.getBoolean("wholedown", false));
        assertFalse(stored.getBoolean("display_date", true));
        // display_month was never sent, yet the stored config must hold true for it.
        assertTrue(stored.getBoolean("display_month", false));
    }

    @Test
    public void aMessageOnAnotherPathLeavesTheConfigAlone() {
        Util.sendMessage(Util.CONFIG_TYPE.FLIP_DOWN, phone, "false", PATH);
        // The first setting must be stored before the next messages, so that wholedown has a known
        // value to stay at.
        waitUntil("the first setting", () -> storedConfig().containsKey("wholedown"));

        // Sent on another path, this message must not change wholedown.
        Util.sendMessage(Util.CONFIG_TYPE.FLIP_DOWN, phone, "true", "/somewhere/else");
        // The later setting on PATH gives the test something to wait for once both messages have
        // been sent.
        Util.sendMessage(Util.CONFIG_TYPE.DISPLAY_TIME, phone, "false", PATH);
        waitUntil("the later setting", () -> !storedConfig().getBoolean("display_time", true));

        assertFalse(storedConfig().getBoolean("wholedown", true));
        assertFalse(face.isFlipDown);
    }

    @Test
    public void setConfigReportsOnlyRecognisedKeysAndDefaultsFillTheGaps() {
        FaceConfig config = FaceConfig.getInstance();
        DataMap unknown = new DataMap();
        unknown.putInt("something", 3);
        // A map whose keys are all unrecognised must make setConfig return false.
        assertFalse(config.setConfig(unknown));

        DataMap month = new DataMap();
        month.putBoolean("display_month", false);
        assertTrue(config.setConfig(month));
        assertFalse(config.isDisplayMonth());

        DataMap known = new DataMap();
        // The capitalised key must still be recognised and applied.
        known.putBoolean("Display_Date", false);
        assertTrue(config.setConfig(known));
        assertFalse(config.isDisplayDate());

        DataMap partial = new DataMap();
        partial.putBoolean("display_time", false);
        // Filling defaults must add display_date and display_month as true and leave the given
        // display_time false. As the last assert checks, it must also set the config's own
        // display-date value back to true.
        config.setDefaultValuesForMissingConfigKeys(partial);
        assertTrue(partial.getBoolean("display_date", false));
        assertTrue(partial.getBoolean("display_month", false));
        assertFalse(partial.getBoolean("display_time", true));
        assertTrue(config.isDisplayDate());
    }
}
