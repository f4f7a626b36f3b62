package com.lge.p2p.ui.displaysize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.ui.ScreensTestCase;

import org.junit.Test;

/** U10: the display-size notice, by its action; its button opens the zoom settings. */
public class DisplaySizeActivityTest extends ScreensTestCase {
    @Test
    public void theNoticeSendsToTheZoomSettings() {
        start(false, true);
        // Opened by its action alone, as other parts of the system would send it.
        app.startActivity(new Intent("com.lge.p2p.action.display_size").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AndroidHost.run();
        Activity a = top();
        assertEquals("QPair does not work with this display size. Change it in the settings.", text(a, R.id.p2p_display_size_text_01));

        a.findViewById(R.id.bt_right).performClick();
        // The zoom settings are only recorded as started, not opened.
        assertEquals("com.lge.settings.SCREEN_ZOOM_SETTING", shadowOf(app).peekNextStartedActivity().getAction());
        AndroidHost.run();
        // After the button the notice has closed itself.
        assertTrue(AndroidHost.activities.isEmpty());
    }
}
