package com.lge.p2p.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.ui.TabletScreensTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** U8: the guide's pages, dots and buttons, opened by the action the main screen sends. */
public class P2pGuideActivityTest extends TabletScreensTestCase {
    Activity guide() {
        app.startActivity(new Intent("com.lge.p2p.action_view_guide").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AndroidHost.run();
        return top();
    }

    @Test
    public void thePagesGoForwardAndBackAndDoneCloses() {
        start(true, true);
        Activity a = guide();
        ViewPager pager = a.findViewById(R.id.guide_pager);
        assertEquals(5, pager.getAdapter().getCount()); // calls, messages, SNS, QMemo, display size
        assertEquals("How to use QPair", text(a, R.id.p2p_guide_main_title));
        assertEquals("Skip", text(a, R.id.guide_command_btn_left));
        int accent = a.getColor(R.color.color_accent); // the overscroll glows of the pager and of a page
        // Private fields of the support ViewPager, read by reflection; a rename in the library
        // breaks this line.
        EdgeEffect left = ReflectionHelpers.getField(ReflectionHelpers.getField(pager, "mLeftEdge"), "mEdgeEffect");
        assertEquals(accent, left.getColor());
        assertEquals(accent, ((ScrollView) pager.getChildAt(0).findViewById(R.id.scrollView)).mEdgeGlowTop.getColor());

        // Four taps from page 0 reach page 4, the last of the 5.
        for (int i = 0; i < 4; i++) tap(R.id.guide_command_btn_right);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Done", text(a, R.id.guide_command_btn_right));
        assertEquals("Previous", text(a, R.id.guide_command_btn_left));
        // Only the current page's dot is drawn with pageview_on.
        assertEquals(R.drawable.pageview_on, image(a, R.id.p2p_guide_indicate_compatibility));
        assertEquals(R.drawable.pageview_off, image(a, R.id.p2p_guide_indicate_call));

        tap(R.id.guide_command_btn_left);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.pageview_on, image(a, R.id.p2p_guide_indicate_qmemo));
        // From page 3 one tap reaches the last page, and Done then closes the guide.
        tap(R.id.guide_command_btn_right);
        tap(R.id.guide_command_btn_right);
        assertTrue(AndroidHost.activities.isEmpty());

        guide();
        // On the first page the left button is Skip, which closes the guide.
        tap(R.id.guide_command_btn_left); // skip
        assertTrue(AndroidHost.activities.isEmpty());
    }
}
