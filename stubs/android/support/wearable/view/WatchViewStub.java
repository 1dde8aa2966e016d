/*
 * Stand-in for the Wear OS support library (not served): a FrameLayout whose children come from
 * the layout; it calls back once it is attached, or at once if it already is.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context) {
        super(context);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        if (isAttachedToWindow()) {
            inflated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflated();
    }

    private void inflated() {
        if (mListener != null) {
            OnLayoutInflatedListener listener = mListener;
            mListener = null;
            listener.onLayoutInflated(this);
        }
    }
}
