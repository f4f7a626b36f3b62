package com.lge.p2p.ui.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lge.p2p.R;

/**
 * Base of the launcher activity: its fragments are placed in the FrameLayout common_layout.
 */
public class P2pCommonActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_common_activity);
    }
}
