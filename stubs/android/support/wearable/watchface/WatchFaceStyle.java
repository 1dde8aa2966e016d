/* Stand-in for the Wear OS host (not here): how the host is asked to show a watch face. */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PROTECT_STATUS_BAR = 1;

    int cardPeekMode;
    int backgroundVisibility;
    boolean showSystemUiTime;
    int viewProtection;
    int hotwordIndicatorGravity;

    public static class Builder {
        private final WatchFaceStyle mStyle = new WatchFaceStyle();

        /**
         * The service is ignored in this stub; the library's builder records the service's
         * component in the style it builds.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            mStyle.cardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            mStyle.backgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            mStyle.showSystemUiTime = show;
            return this;
        }

        public Builder setViewProtection(int protection) {
            mStyle.viewProtection = protection;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            mStyle.hotwordIndicatorGravity = gravity;
            return this;
        }

        public WatchFaceStyle build() {
            return mStyle;
        }
    }
}
