package com.lge.p2p.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lge.p2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the launcher's fragments: the subclass's layout above a command bar of buttons, and
 * pass-throughs to the host activity.
 */
public class P2pCommonFragment extends Fragment {
    /** The host activity, from onAttach. */
    protected Context mContext;

    private int mChildLayoutId;
    private View mRootView;
    private LinearLayout mCmdBarLayout;
    private final List<CmdItem> mCmdItems = new ArrayList<>();

    private static class CmdItem {
        final String text;
        final View.OnClickListener listener;
        final boolean enabled;

        CmdItem(String text, View.OnClickListener listener, boolean enabled) {
            this.text = text;
            this.listener = listener;
            this.enabled = enabled;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    /** The layout that onCreateView puts above the command bar. */
    protected void setChildView(int layoutId) {
        mChildLayoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.p2p_common_fragment, container, false);
        inflater.inflate(mChildLayoutId, (ViewGroup) mRootView.findViewById(R.id.common_content), true);
        mCmdBarLayout = (LinearLayout) mRootView.findViewById(R.id.common_cmd_bar);
        return mRootView;
    }

    /** A view of this fragment's layout, else of the activity's. */
    public View findViewById(int id) {
        View v = mRootView == null ? null : mRootView.findViewById(id);
        Activity a = getActivity();
        return v != null || a == null ? v : a.findViewById(id);
    }

    public Context getApplicationContext() {
        Activity a = getActivity();
        return a == null ? null : a.getApplicationContext();
    }

    public Intent getIntent() {
        Activity a = getActivity();
        return a == null ? null : a.getIntent();
    }

    public Window getWindow() {
        Activity a = getActivity();
        return a == null ? null : a.getWindow();
    }

    public void finish() {
        Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return Build.VERSION.SDK_INT >= 33 ? mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                : mContext.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    public void onNewIntent(Intent intent) {
    }

    public void addCmdItem(String text, View.OnClickListener listener) {
        addCmdItem(text, listener, true);
    }

    public void addCmdItem(String text, View.OnClickListener listener, boolean enabled) {
        mCmdItems.add(new CmdItem(text, listener, enabled));
    }

    public void clearCmdItem() {
        mCmdItems.clear();
    }

    public int getCmdBarItemSize() {
        return mCmdItems.size();
    }

    /** Rebuilds the bar's buttons: side by side when dual, else one wide button a row. */
    public void invalidateCmdBar(boolean isDual) {
        mCmdBarLayout.removeAllViews();
        mCmdBarLayout.setOrientation(isDual ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (CmdItem item : mCmdItems) {
            Button button = new Button(mContext);
            button.setText(item.text);
            button.setEnabled(item.enabled);
            button.setOnClickListener(item.listener);
            mCmdBarLayout.addView(button, isDual
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void showCmdBarLayout() {
        mCmdBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideCmdBarLayout() {
        mCmdBarLayout.setVisibility(View.GONE);
    }

    public boolean isShowCmdBarLayout() {
        return mCmdBarLayout.getVisibility() == View.VISIBLE;
    }
}
