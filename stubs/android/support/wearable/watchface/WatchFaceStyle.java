/* Stand-in for the Wear OS host (not here): how the host is asked to show a watch face. */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PROTECT_STATUS_BAR = 1;

    final int cardPeekMode;
    final int backgroundVisibility;
    final boolean showSystemUiTime;
    final int viewProtection;
    final int hotwordIndicatorGravity;

    WatchFaceStyle(Builder b) {
        cardPeekMode = b.cardPeekMode;
        backgroundVisibility = b.backgroundVisibility;
        showSystemUiTime = b.showSystemUiTime;
        viewProtection = b.viewProtection;
        hotwordIndicatorGravity = b.hotwordIndicatorGravity;
    }

    public static class Builder {
        int cardPeekMode;
        int backgroundVisibility;
        boolean showSystemUiTime;
        int viewProtection;
        int hotwordIndicatorGravity;

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setViewProtection(int protection) {
            viewProtection = protection;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            hotwordIndicatorGravity = gravity;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
