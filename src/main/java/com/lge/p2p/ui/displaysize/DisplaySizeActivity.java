/*
 * Shows a screen saying the app is not supported at the current display size, titled and worded
 * with the app's own label. A single right-hand button opens the system screen zoom settings and
 * closes this screen.
 */
package com.lge.p2p.ui.displaysize;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.utils.Logging;

public class DisplaySizeActivity extends AppCompatActivity {
    private TextView mText01;
    private Button mNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.p2p_display_size_layout);

        Logging.d("onCreate()");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The title comes from the application's label resource, so it matches the name shown
            // for the app.
            actionBar.setTitle(getString(getApplicationContext().getApplicationInfo().labelRes));
        }

        mText01 = (TextView) findViewById(R.id.p2p_display_size_text_01);

        Button centerBtn = (Button) findViewById(R.id.bt_center);
        // The shared button bar has a centre button that this screen does not use. Only the right
        // button stays visible.
        centerBtn.setVisibility(View.GONE);

        mNextBtn = (Button) findViewById(R.id.bt_right);
        mNextBtn.setOnClickListener(mNextOnClickListener);

        setupView();
    }

    private void setupView() {
        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);

        // The string resource is a format pattern whose placeholder takes the app name.
        mText01.setText(String.format(getString(R.string.p2p_display_size_not_supported), appName));
        mNextBtn.setText(R.string.p2p_btn_settings);
    }

    private View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The settings screen is opened by action name. Finishing here means Back from
            // settings does not return to this notice.
            startActivity(new Intent("com.lge.settings.SCREEN_ZOOM_SETTING"));
            finish();
        }
    };
}
