/*
 * Collects the QPair runtime permissions and the draw-over-apps permission before returning to the
 * caller. onResume re-checks grants every time the activity returns, for example from app
 * settings. It then either finishes with RESULT_OK or updates the text and button through
 * setupView. The button asks the system for any missing permissions. Once a permission has been
 * permanently denied, the button opens the app settings screen instead, because the system dialog
 * no longer appears for it. Back always ends with RESULT_CANCELED.
 */
package com.lge.p2p.ui.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.ui.displaysize.DisplaySize;
import com.lge.p2p.ui.utils.P2pDrawingPermission;

import java.util.ArrayList;
import java.util.Set;

public class RequestPermissionActivity extends AppCompatActivity
{

    /**
     * Every check, reset and request uses this same list, so the deny records and grant checks
     * cover the same permissions.
     */
    private final String[] CORE_PERMISSIONS = RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST;
    /**
     * Only ever tested for null; when present, a full grant sets RESULT_OK.
     */
    private Intent mPreviousIntent;
    private Button mNextBtn;
    private TextView mPermissionInfoText01;
    private TextView mPermissionInfoText02;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // An unsupported display size ends the activity at once with RESULT_CANCELED, before any
        // view is set.
        if (!DisplaySize.isSupported(this))
        {
            setResult(RESULT_CANCELED);
            this.finish();
            return;
        }

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. The extra itself may still be null.
        mPreviousIntent = (Intent) getIntent().getExtras().get("previous_activity_intent");
        setContentView(R.layout.p2p_need_runtime_permission_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(getApplicationContext().getApplicationInfo().labelRes));
        }
        mPermissionInfoText01 = (TextView) findViewById(R.id.p2p_permission_info_text_01);
        mPermissionInfoText02 = (TextView) findViewById(R.id.p2p_permission_info_text_02);
        ((Button) findViewById(R.id.bt_center)).setVisibility(View.GONE);
        mNextBtn = (Button) findViewById(R.id.bt_right);
        mNextBtn.setOnClickListener(mNextOnClickListener);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // DENY사람을 다시 allow로 했을 경우, 해당 권한의 DENY상태를 다시 계산해준다.
        // (앱셋팅 다녀왔을 경우, 대비)
        int userDenyFixedPermissionSize = Properties.getUserDenyFixedPermissionSize(this, CORE_PERMISSIONS);
        // Example: a permission recorded as deny-fixed that the user has since granted in settings
        // has its record cleared, so the recount below drops by one.
        ArrayList<String> userFixedPermissions = Properties.getUserDenyFixedPermissions(this, CORE_PERMISSIONS);
        if (userDenyFixedPermissionSize > 0)
        {
            for (int i = 0; i < userDenyFixedPermissionSize; i++)
            {
                if (checkSelfPermission(userFixedPermissions.get(i)) == PackageManager.PERMISSION_GRANTED)
                {
                    Properties.resetUserDenyFixedPermission(this, userFixedPermissions.get(i));
                }
            }
        }

        // Recounted after the resets, so setupView sees only permissions that are still
        // permanently denied.
        userDenyFixedPermissionSize = Properties.getUserDenyFixedPermissionSize(this, CORE_PERMISSIONS);

        // 이미 가지고 있거나, 던져서 허용(ALLOW)을 받았을때
        if (RuntimePermissionUtil.hasAllSelfPermissions(this, CORE_PERMISSIONS))
        {
            // If all permissions are granted but there is no previous intent, nothing changes here
            // and the current view stays.
            if (mPreviousIntent != null)
            {
                setResult(RESULT_OK);
                // Runtime permissions alone are not enough to finish. The overlay permission must
                // also be allowed; otherwise the dialog is shown over the refreshed view.
                if (P2pDrawingPermission.isAllowedSystemAlertWindow(getApplicationContext()))
                {
                    finish();
                } else
                {
                    showDrawingPermission();
                    setupView(userDenyFixedPermissionSize);
                }
            }
        } else
        {
            setupView(userDenyFixedPermissionSize);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The request code matches the one used in the Next button handler.
        if (requestCode == RuntimePermissionUtil.REQUEST_QPAIR_ALL_RUNTIME_PERMISSIONS)
        {
            // 사용자가 requestPermission으로 모든권한 세팅 완료(ALLOW) 했을때
            if (RuntimePermissionUtil.verifyRequestGranted(grantResults))
            {
                if (mPreviousIntent != null)
                {
                    // Only sets the result; this callback does not finish the activity.
                    setResult(RESULT_OK);
                }
            } else if (RuntimePermissionUtil.hasUserFixedDeny(this, CORE_PERMISSIONS))
            {
                int userDenyFixedSize = Properties.getUserDenyFixedPermissionSize(this, CORE_PERMISSIONS);
                setupView(userDenyFixedSize);
            }
        }
    }

    private void setupView(int userDenyFixedSize)
    {

        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
        if (userDenyFixedSize == 0) // 처음 던지는 시점 혹은 다른 권한 추가해야하는 경우 (사용자가 어떠한 권한에 DENY한 기록이 없을때)
        {
            mPermissionInfoText01.setText(String.format(getString(R.string.p2p_request_permission_info), appName));
            mPermissionInfoText02.setVisibility(View.GONE);
            mNextBtn.setText(R.string.p2p_btn_allow);
        } else // 사용자가 어떠한 권한이 DENY한 경우(앱셋팅으로 던져서 해당 권한에 허용을 해야 앱을 동작 가능한 상태)
        {
            StringBuilder builder = new StringBuilder();
            // 퍼미션 그룹화 하고 현재 필요한 권한 그룹에 어떤것을 내용으로 안내할지 필터해서 얻어온다.
            Set<String> appliedFixedPermissions = RuntimePermissionUtil.getNoGrantedPermissionGroups(this, CORE_PERMISSIONS);
            for (String permission : appliedFixedPermissions)
            {
                builder.append("- " + permission + "\n");
            }

            mPermissionInfoText01.setText(String.format(getString(R.string.p2p_info_need_permissions_01), builder.toString(), appName));
            mPermissionInfoText02.setText(String.format(getString(R.string.p2p_info_need_permissions_02), appName));
            mPermissionInfoText02.setVisibility(View.VISIBLE);
            mNextBtn.setText(R.string.p2p_btn_settings);
        }
    }

    private View.OnClickListener mNextOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The count is read fresh at click time, so a visit to settings in between is
            // reflected.
            int userDenyFixedPermissionSize = Properties.getUserDenyFixedPermissionSize(RequestPermissionActivity.this, CORE_PERMISSIONS);
            if (userDenyFixedPermissionSize > 0)
            {
                startAppSetting();
            } else
            {
                // Only permissions not yet granted are requested; if none remain, no request is
                // made.
                String[] requestPermissions = RuntimePermissionUtil.filterOutRequestPermissions(RequestPermissionActivity.this, CORE_PERMISSIONS);
                if (requestPermissions.length > 0)
                {
                    requestPermissions(requestPermissions, RuntimePermissionUtil.REQUEST_QPAIR_ALL_RUNTIME_PERMISSIONS);
                }
            }

            // requestPermissions returns at once, so this check sees the grants held before the
            // click. The overlay dialog is therefore offered only when all runtime permissions
            // were already present.
            if(RuntimePermissionUtil.hasAllSelfPermissions(RequestPermissionActivity.this, CORE_PERMISSIONS) && !P2pDrawingPermission.isAllowedSystemAlertWindow
                    (RequestPermissionActivity.this.getApplicationContext()))
            {
                showDrawingPermission();
            }
        }
    };

    private void startAppSetting()
    {
        // The package: URI opens the settings screen on this app's own details page.
        final Uri packageUri = Uri.parse("package:" + getApplicationContext().getPackageName());
        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        startActivity(appIntent);
    }

    private void showDrawingPermission()
    {
        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close it. Settings opens the app details screen;
        // Cancel just dismisses the dialog and leaves the activity open.
        builder.setTitle(appName).setMessage(R.string.p2p_info_need_draw_permission).setCancelable(false);
        builder.setPositiveButton(R.string.p2p_btn_settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startAppSetting();
            }
        });
        builder.setNegativeButton(R.string.p2p_cancel_SHORT, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed()
    {
        // Replaces any RESULT_OK set earlier, so backing out always reports cancellation.
        setResult(RESULT_CANCELED);
        finish();
    }
}
