/*
 * Shows one floating, non-focusable overlay window that holds an app icon and QSlide markers.
 * setIconView fills the inflated content view. showTickerView places the window relative to the
 * screen size, then either adds it with a slide-in animation or updates the window that is already
 * shown. A slide-out animation runs after the configured lifetime or on request, and its end calls
 * finishImmediately. finishImmediately calls the registered IUnregisterReceiver, removes the
 * window and sets mState back to DETACHED. mState records whether the window is currently added,
 * and showTickerView and finishImmediately check it before adding or removing.
 */
package com.lge.qpairticker.client;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.R;
import com.lge.qpairticker.TickerSetting;

public class TickerLayoutView extends LinearLayout implements ILayoutFinisher {
    public enum State {
        DETACHED,
        ATTACHED
    }

    private static final int ANIMATION_DUR_TIME = 500;


    /**
     * Single shared instance, built on the first getInstance call with the context passed to that
     * call.
     */
    private static TickerLayoutView sTickerLayoutView;

    /**
     * Content view, inflated once by the first setIconView and reused afterwards; it is null until
     * then, so getView and the animation methods depend on setIconView having run.
     */
    private View mView;
    /**
     * One parameter object serves both addView and updateViewLayout; setPositionParams rewrites
     * its x and y before each show.
     */
    private WindowManager.LayoutParams mWindowLayoutParams;
    protected Display mDisplay;
    /**
     * ATTACHED only between the addView in showTickerView and the removeView in finishImmediately.
     */
    private State mState = State.DETACHED;
    private Point mScreenSize;
    /**
     * Invoked at the start of every finishImmediately call, whether or not the window is attached.
     */
    private IUnregisterReceiver mUnregisterReceiver;
    protected WindowManager mWindowManager;

    /**
     * Builds the window parameters: a TYPE_PHONE overlay that wraps its content, is translucent
     * and takes no focus, so key input stays with the window underneath.
     */
    private TickerLayoutView(Context context) {
        super(context);
        Logging.d("create TickerLayoutView");
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowLayoutParams = new WindowManager.LayoutParams();

        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowLayoutParams.setTitle("P2PTickerView");

        setOrientation(HORIZONTAL);
    }

    public View getView() {
        Logging.d("mView is null so create view : " + mView);
        return mView;
    }

    public void setOnUnRegisterReceiver(final IUnregisterReceiver unregisterReceiver) {
        mUnregisterReceiver = unregisterReceiver;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static TickerLayoutView getInstance(Context context) {
        if (null == sTickerLayoutView) {
            sTickerLayoutView = new TickerLayoutView(context);
        }
        return sTickerLayoutView;
    }

    /**
     * Recomputes the offsets from the current display size on every show, so a call after rotation
     * uses the new size.
     */
    private void setPositionParams() {
        mDisplay = mWindowManager.getDefaultDisplay();
        mScreenSize = new Point();
        mDisplay.getSize(mScreenSize);
        int height = mScreenSize.y;
        int width = mScreenSize.x;

        // Division comes before multiplication. On a 1080x1920 display, py = 1920 / 14 * 3 = 137 *
        // 3 = 411 and px = 1080 / 2 = 540.
        int py = height / 14 * 3;
        int px = width / 2;

        mWindowLayoutParams.y = py;
        mWindowLayoutParams.x = px;
        Logging.d("mWindowLayoutParams.y : " + py + "mWindowLayoutParams.x : " + px);

    }

    protected WindowManager.LayoutParams getLayoutParamsPreset() {
        return mWindowLayoutParams;
    }

    /**
     * Rebuilds the content. TickerMainStarter has already cleared this layout's children before
     * calling here.
     */
    public void setIconView(Drawable icon, boolean withQslide) {
        // When attached, children are removed first so mView can be added back without still
        // having a parent.
        if (State.ATTACHED == mState) {
            Logging.d("state is ATTACHED");
            removeAllViews();
            clearDisappearingChildren();
        }
        if (null == mView) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.qpairticker_main_layout,
                    null);
            Logging.d("mView is null so create view : " + mView);
        }

        addView(mView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView appIcon = (ImageView) mView.findViewById(R.id.qpair_ticker_app_icon);

        if (null != appIcon) {
            // Possible cases: with an icon and QSlide, the app icon and the small QSlide icon show
            // and the text stays hidden. With QSlide and no icon, only the QSlide text shows. With
            // an icon and no QSlide, only the app icon shows.
            int iconVisible = (icon != null) ? View.VISIBLE : View.INVISIBLE;
            appIcon.setImageDrawable(icon);
            appIcon.setVisibility(iconVisible);
        }

        TextView qslideLayout = (TextView) mView.findViewById(R.id.qpair_ticker_only_qslide);

        if (null != qslideLayout) {
            qslideLayout.setVisibility((withQslide && null == icon) ? View.VISIBLE : View.INVISIBLE);
        }
        ImageView qSlideIcon = (ImageView) mView.findViewById(R.id.qpair_ticker_qslide_icon);
        if (null != qSlideIcon) {
            qSlideIcon.setVisibility((withQslide && null != icon) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sends the shared mWindowLayoutParams, with its newly computed x and y, to the window manager
     * for the window that is already attached.
     */
    protected void updateViewLayout(WindowManager.LayoutParams layoutParams) {
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    /**
     * Adds and animates the window only when it is detached; any later call only moves it.
     * TickerMainStarter's configuration receiver relies on this to reposition the ticker.
     */
    public void showTickerView() {
        setPositionParams();
        if (getState() == State.DETACHED) {
            Logging.d("status is DETACHED");
            mWindowManager.addView(this, mWindowLayoutParams);
            Logging.d("addView" + this);
            setSlidingAnimation();
            mState = State.ATTACHED;
        } else {
            updateViewLayout(mWindowLayoutParams);
        }

    }

    /**
     * The slide distance comes from a dimension resource. If that resource is missing, width stays
     * 0 and both animations move by nothing. If getResources returns null, the window stays
     * attached with no animation.
     */
    private void setSlidingAnimation() {
        float width = 0;
        try {
            final Resources res = getResources();
            if (null == res) {
                Logging.d("res is null");
                return;
            } else {
                width = res.getDimension(R.dimen.qpair_ticker_width);
                Logging.d("Animation width is " + width);
            }
        } catch (Resources.NotFoundException e) {
            if (Logging.sIsLoggingMode) {
                e.printStackTrace();
            }
            Logging.d("Animation width NotFoundException");
        }

        final TranslateAnimation startAni = setStartAnimation(width);
        final int totalLifeTime = getTickerViewTotalLifeTime();

        // A negative lifetime gives a slide-in only, so the ticker stays until it is dismissed or
        // tapped.
        if (totalLifeTime < 0) {
            mView.startAnimation(startAni);
        } else {
            final AnimationSet set = new AnimationSet(true);
            set.addAnimation(startAni);
            // The finish offset is measured from the start of the set. A lifetime of 5000 ms
            // starts the slide-out at 4000 ms, ends it at 4500 ms and then removes the window.
            long startOffset = totalLifeTime - 1000;
            TranslateAnimation finishAni = setFinishAnimation(width, startOffset);
            set.addAnimation(finishAni);
            Logging.d("setAnimation :" + set);
            mView.setAnimation(set);
        }
    }

    /**
     * Slides the content in from width pixels to the right of its place over ANIMATION_DUR_TIME
     * ms. Fill-after keeps it at the end position.
     */
    private TranslateAnimation setStartAnimation(float width) {
        final TranslateAnimation startAni = new TranslateAnimation(width, 0, 0, 0);
        startAni.setDuration(ANIMATION_DUR_TIME);
        startAni.setFillAfter(true);
        startAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logging.d("StartAni onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logging.d("StartAni onAnimationEnd");
            }
        });
        return startAni;
    }

    /**
     * Slides the content right by width after startOffset ms. Its end listener is the only path by
     * which timed and requested slide-outs remove the window.
     */
    private TranslateAnimation setFinishAnimation(float width, long startOffset) {
        final TranslateAnimation finishAni = new TranslateAnimation(0, width, 0, 0);

        finishAni.setStartOffset(startOffset);
        finishAni.setDuration(ANIMATION_DUR_TIME);
        finishAni.setFillAfter(true);
        finishAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logging.d("mFinishAni call finishImmediately");
                finishImmediately();
            }
        });
        return finishAni;
    }

    /**
     * A negative value from TickerSetting means no automatic slide-out.
     */
    private int getTickerViewTotalLifeTime() {
        return TickerSetting.getTickerLifeTime(getContext());
    }

    /**
     * Cancels any running or pending animation, including a timed set, and starts the slide-out
     * immediately. getDimensionPixelOffset rounds the width to whole pixels. mView must already be
     * inflated.
     */
    public void reqeustfinishImmediately() {
        Logging.d();
        float width = 0;
        try {
            final Resources res = getResources();
            width = res.getDimensionPixelOffset(R.dimen.qpair_ticker_width);
            Logging.d("Animation width is " + width);
        } catch (Resources.NotFoundException e) {
            if (Logging.sIsLoggingMode) {
                e.printStackTrace();
            }
            Logging.d("Animation width NotFoundException");
        }
        mView.clearAnimation();
        final TranslateAnimation finishAni = setFinishAnimation(width, 0);
        Logging.d("setAnimation" + finishAni);
        mView.startAnimation(finishAni);
    }

    /**
     * Synchronized and final. A second call after removal only logs a warning, but it still
     * invokes the unregister callback again.
     */
    @Override
    public synchronized final void finishImmediately() {
        Logging.d();

        if (null != mUnregisterReceiver) {
            mUnregisterReceiver.unRegisterReceiver();
        }
        if (State.ATTACHED == getState()) {
            Logging.d("state is ATTACHED ");
            mView.clearAnimation();
            mWindowManager.removeView(this);
            mState = State.DETACHED;
        } else {
            Logging.w("Ticker view was not attached to WindowManager.");
        }
    }

    public State getState() {
        return mState;
    }
}
