/*
 * Shows a one-button guide dialog about social notifications, as an activity over a dimmed
 * background. onCreate fills in the main title, a heading and a description formatted with the
 * app's label, then attaches the OK handler. The isFromMainMenu extra decides what OK does. OK
 * always closes the dialog, and when the extra is true it also opens the general settings action
 * with setting_type 2.
 */
package com.lge.p2p.ui.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;

public class SocialSettingsGuide extends Activity {

    private TextView mMainTitleView, mTitleView, mContentView, mCenterButton;
    /**
     * Stays false when the intent or the extra is missing, so OK then only closes the dialog.
     */
    private boolean mIsFromMainMenu = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and later the activity closes itself when Properties reports the
        // revoke-permission flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Properties.getRevokePermission(getApplicationContext())) {
                finish();
            }
        }
        final Intent intent = getIntent();

        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims whatever is behind this window to 60% while the guide is shown.
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.p2p_guide_dialog);

        if (intent != null) {
            mIsFromMainMenu = intent.getBooleanExtra("isFromMainMenu", false);
        }
        // Must run after setContentView and before the setText calls below, because they all use
        // the views it looks up.
        setLayout();

        String str_ret = null;
        // The popup text resource takes one format argument, which is filled with this app's
        // label.
        str_ret = String.format(getString(R.string.p2p_general_noti_social_popup_desc2),
                getString(getApplicationContext().getApplicationInfo().labelRes));
        mMainTitleView.setText(getString(R.string.p2p_note_SHORT));
        setGuideTitle(R.string.p2p_general_noti_social_popup_desc1);
        setGuideContent(str_ret);
        setClickListener(mCenterClickListener);
    }
    private OnClickListener mCenterClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            SocialSettingsGuide.this.finish();
            if (mIsFromMainMenu) {
                // CLEAR_TOP brings an existing activity for this action back to the front instead
                // of stacking a new one above it.
                Intent intent = new Intent("com.lge.p2p.action_view_general_settings");
                intent.putExtra("setting_type", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    SocialSettingsGuide.this.startActivity(intent);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void setGuideTitle(final int resid) {
        mTitleView.setText(resid);
    }

    private void setGuideContent(final int resid) {
        mContentView.setText(resid);
    }

    private void setGuideTitle(final String res_str) {
        mTitleView.setText(res_str);
    }

    private void setGuideContent(final String res_str) {
        mContentView.setText(res_str);
    }

    private void setClickListener(final OnClickListener center) {
        mCenterButton.setOnClickListener(center);
    }

    private void setLayout() {
        mMainTitleView = (TextView) findViewById(R.id.p2p_guide_main_title);
        mTitleView = (TextView) findViewById(R.id.p2p_guide_title);
        mContentView = (TextView) findViewById(R.id.p2p_guide_desc);

        mCenterButton = (TextView) findViewById(R.id.guide_command_btn_right);
        mCenterButton.setText(R.string.p2p_ok_SHORT);
        final TextView mLeftButton = (TextView) findViewById(R.id.guide_command_btn_left);
        // INVISIBLE rather than GONE keeps the space of the left button slot.
        mLeftButton.setVisibility(View.INVISIBLE);
        final ImageView mImageView = (ImageView) findViewById(R.id.guide_main_image);
        mImageView.setImageResource(R.drawable.img_help_accessibility);
    }
}
