/*
 * Stand-in for the Wear OS host (not here): a watch face service whose engine draws through the
 * SurfaceHolder the host gives it. The host creates the service, calls onCreateEngine, hands the
 * engine a holder in onCreate, and calls its visibility, ambient, inset and tick callbacks.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {

    public Engine onCreateEngine() {
        return new Engine();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private SurfaceHolder mHolder;
        private boolean mVisible;
        private boolean mAmbient;
        private WatchFaceStyle mStyle;

        public void onCreate(SurfaceHolder holder) {
            mHolder = holder;
        }

        public void onDestroy() {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            mStyle = style;
        }

        /** Draws one frame now, if there is a surface to draw on. */
        public void invalidate() {
            if (mHolder == null) {
                return;
            }
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void postInvalidate() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mAmbient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        public void onTimeTick() {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
        }
    }
}
