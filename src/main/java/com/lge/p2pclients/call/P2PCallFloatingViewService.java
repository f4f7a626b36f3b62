package com.lge.p2pclients.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.session.P2PCallModeler;
import com.lge.p2pclients.call.session.P2PCallSession;
import com.lge.p2pclients.call.settings.P2PCallEditDeclineMsg;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;

/**
 * The tablet's call popup: a window over other apps showing the call that TabletSideAction's
 * modeler holds. It rings while the call rings, and its buttons send the user's answer, decline,
 * decline with a message and end through TabletSideAction. The popup broadcasts close it
 * (remove_popup, dismiss_popup), refresh it (connect, ANSWER_RINGING_CALL) or show and hide it
 * (display_popup, hide_popup).
 */
public class P2PCallFloatingViewService extends Service implements View.OnClickListener {

    private static final String TAG = "P2PCallFloatingViewService";
    private static final String[] ACTIONS = {"remove_popup", "dismiss_popup", "connect",
            "display_popup", "hide_popup", "ANSWER_RINGING_CALL"};

    /** True while the popup is shown, false while it is hidden. */
    public boolean isOpened = false;

    View mView;
    private WindowManager mWindowManager;
    private TabletSideAction mTs;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().substring("com.lge.p2pclients.call.".length());
            P2PCallUtils.logd(TAG, "onReceive : " + action);
            if (action.equals("remove_popup") || action.equals("dismiss_popup")) {
                stopSelf();
            } else if (action.equals("display_popup") || action.equals("hide_popup")) {
                isOpened = action.equals("display_popup");
                mView.setVisibility(isOpened ? View.VISIBLE : View.GONE);
            } else {
                update();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        P2PCallUtils.setP2PCallFloatingViewService(this);
        mTs = TabletSideAction.getInstance();

        mView = LayoutInflater.from(this).inflate(R.layout.p2pcall_popup, null);
        for (int id : new int[] {R.id.p2pcall_popup_answer, R.id.p2pcall_popup_decline, R.id.p2pcall_popup_message,
                R.id.p2pcall_popup_mute, R.id.p2pcall_popup_speaker, R.id.p2pcall_popup_end}) {
            mView.findViewById(id).setOnClickListener(this);
        }
        ListView messages = (ListView) mView.findViewById(R.id.p2pcall_popup_messages);
        messages.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                P2PCallEditDeclineMsg.query(this), new String[] {"message"}, new int[] {android.R.id.text1}, 0));
        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTs.sendEventRejectCallWithMessage(((TextView) view).getText().toString());
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = (int) P2PCallUtils.getInitPositionX(this);
        lp.y = (int) P2PCallUtils.getInitPositionY(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mView, lp);
        isOpened = true;

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction("com.lge.p2pclients.call." + action);
        }
        registerReceiver(mReceiver, filter);

        if (mTs.getModeler().getState() == P2PCallModeler.MODELER_STATE_RINGING) {
            mTs.startRing();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        update();
        return START_NOT_STICKY;
    }

    /** Shows the modeler's ringing call, or else its call in progress, and the buttons for it. */
    void update() {
        P2PCallModeler modeler = mTs.getModeler();
        boolean ringing = modeler.getState() == P2PCallModeler.MODELER_STATE_RINGING;
        P2PCallSession call = ringing ? modeler.getRingingCall() : modeler.getForegroundCall();
        String number = call.getPhoneNumber();
        if (P2PCallDevUtils.isTalBackServiceEnabled(this)) {
            number = P2PCallUtils.convertNumberForTTS(number);
        }
        ((TextView) mView.findViewById(R.id.p2pcall_popup_name)).setText(call.getName());
        ((TextView) mView.findViewById(R.id.p2pcall_popup_number)).setText(number);
        ((TextView) mView.findViewById(R.id.p2pcall_popup_label)).setText(call.getLabel());

        Chronometer duration = (Chronometer) mView.findViewById(R.id.p2pcall_popup_duration);
        duration.setVisibility(!ringing && call.getDuration() >= 0 ? View.VISIBLE : View.GONE);
        if (duration.getVisibility() == View.VISIBLE) {
            duration.setBase(SystemClock.elapsedRealtime() - call.getDuration());
            duration.start();
        }

        show(R.id.p2pcall_popup_answer, ringing && P2PCallUtils.isSupportQPair20(this, true));
        show(R.id.p2pcall_popup_decline, ringing);
        show(R.id.p2pcall_popup_message, ringing);
        show(R.id.p2pcall_popup_end, !ringing);
        show(R.id.p2pcall_popup_mute, !ringing);
        show(R.id.p2pcall_popup_speaker, !ringing && !P2PCallUtils.isHeadsetPlugged(this));
        ((CompoundButton) mView.findViewById(R.id.p2pcall_popup_mute)).setChecked(P2PCallUtils.isMuteOn(this));
        ((CompoundButton) mView.findViewById(R.id.p2pcall_popup_speaker)).setChecked(P2PCallUtils.isSpeakerOn(this));
        if (!ringing) {
            mView.findViewById(R.id.p2pcall_popup_messages).setVisibility(View.GONE);
        }
    }

    private void show(int id, boolean shown) {
        mView.findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.p2pcall_popup_answer) {
            mTs.sendEventRemoteAnswerCall();
        } else if (id == R.id.p2pcall_popup_decline) {
            mTs.sendEventRejectCall();
        } else if (id == R.id.p2pcall_popup_message) {
            show(R.id.p2pcall_popup_messages, true);
        } else if (id == R.id.p2pcall_popup_end) {
            mTs.sendEventEndCall();
        } else if (id == R.id.p2pcall_popup_mute) {
            P2PCallUtils.toggleMute(this);
        } else if (id == R.id.p2pcall_popup_speaker) {
            P2PCallUtils.toggleSpeaker(this);
        }
        update();
    }

    @Override
    public void onDestroy() {
        P2PCallUtils.logd(TAG, "onDestroy");
        unregisterReceiver(mReceiver);
        mWindowManager.removeView(mView);
        mTs.stopRing();
        P2PCallUtils.setP2PCallFloatingViewService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
