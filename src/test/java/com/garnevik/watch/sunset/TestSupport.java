/*
 * Helpers for the Robolectric tests. place builds a GPS Location stamped with the current time.
 * platformGps configures and returns the application's shadowed LocationManager. waitUntil pumps
 * the main looper while polling a condition. blank checks whether a bitmap holds a single colour.
 * BitmapHolder lets a watch-face engine draw off-screen into a Bitmap whose frames the tests can
 * count and save.
 */
package com.garnevik.watch.sunset;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Location place(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Both clocks are set to now, so the location has an age of zero for any code that checks
        // it.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Turns the platform GPS provider on, with the given last known fix (or none). */
    public static LocationManager platformGps(Location lastKnown) {
        // The tests call this more than once to reach the manager of the same application.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Passing null sets no last known location for the provider.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        return lm;
    }

    /** Runs the main looper until the condition holds; background threads get up to 5 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 5 s deadline uses wall-clock time because background threads do not follow the
        // looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling first lets main-thread callbacks from background work run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 10 ms sleep gives background threads time to progress between polls; an
                // interrupt fails the test as an AssertionError.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean blank(Bitmap b) {
        // Every second pixel in each direction is compared with the top-left one. A 400 px square
        // samples 200 x 200 = 40000 pixels, so a difference on odd rows or columns goes unseen.
        int first = b.getPixel(0, 0);
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (b.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The surface a watch face draws on, as the Wear OS host would give it, kept in a Bitmap. */
    public static class BitmapHolder implements SurfaceHolder {
        public final Bitmap bitmap;
        public int frames;

        public BitmapHolder(int size) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            // Clearing to transparent black makes each frame start blank; the new Canvas draws
            // straight into the bitmap.
            bitmap.eraseColor(0);
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Drawing is already in the bitmap, so posting only counts the frame.
            frames++;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Reports the bitmap's size, so the engine lays out for a size x size surface.
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Surface getSurface() {
            // There is no real Surface behind the bitmap, so callers get null.
            return null;
        }
    }
}
