/*
 * Hosts one settings fragment, chosen by the integer "setting_type" intent extra: 2 for social, 3
 * for Qmemo, 4 for tethering and 5 for sticker. The type is saved with the instance state, and on
 * recreation the saved value overrides the extra. Any other value leaves the container empty. The
 * Up button pops the fragment back stack or finishes the activity, and the menu key is swallowed.
 */
package com.lge.p2p.ui.general;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.lge.p2p.R;
import com.lge.p2p.ui.displaysize.DisplaySize;

public class GeneralSettingsActivity extends AppCompatActivity {
    /**
     * These values are the contract for the "setting_type" extra sent by whoever starts this
     * activity.
     */
    private static final int LIST_QMEMO = 3;
    private static final int LIST_HOTSPOT = 4;
    private static final int LIST_STICKER = 5;
    private static final int LIST_SNS_NOTI = 2;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If DisplaySize reports the density as unsupported, the activity finishes without
        // inflating its layout.
        if (!DisplaySize.isSupported(this)) {
            finish();
        } else {
            setContentView(R.layout.p2p_general_settings_layout);
            initFragment(savedInstanceState);
            attachFragment();
        }
    }

    private void initFragment(Bundle savedInstanceState) {
        // The default 0 matches no case, so a missing extra produces no fragment.
        int type = getIntent().getIntExtra("setting_type", 0);
        // When restoring, a bundle that holds no "type" yields 0. For example, an activity first
        // started without the extra stays empty after recreation.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        switch (type) {
            case LIST_HOTSPOT:
                mFragment = TetheringSettingsFullViewFragment.instantiate(
                        getApplicationContext(), TetheringSettingsFullViewFragment.class.getName());
                break;
            case LIST_QMEMO:
                mFragment = QmemoSettingsFragment.instantiate(getApplicationContext(),
                        QmemoSettingsFragment.class.getName());
                break;
            case LIST_STICKER:
                mFragment = LastAppSettingsFullViewFragment.instantiate(
                        getApplicationContext(), LastAppSettingsFullViewFragment.class.getName());
                break;
            case LIST_SNS_NOTI:
                mFragment = SocialSettingsFullViewFragment.instantiate(
                        getApplicationContext(), SocialSettingsFullViewFragment.class.getName());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The type is saved only when the extra exists, which keeps the restore path in line with
        // the launch path.
        if (getIntent().hasExtra("setting_type")) {
            int type = getIntent().getIntExtra("setting_type", 0);
            outState.putInt("type", type);
        }
        super.onSaveInstanceState(outState);
    }

    private void attachFragment() {
        if (mFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The fragment's class name is used as its tag, so a later lookup by tag finds it.
            ft.replace(R.id.p2p_general_empty_layout, mFragment, mFragment.getClass().getName());
            ft.commit();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so it has no effect here.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                int fragmentCount = getFragmentManager().getBackStackEntryCount();

                // Up first unwinds any fragments on the back stack. The activity finishes only
                // once the stack is empty.
                if (fragmentCount > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    finish();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
