/*
 * Shows one note dialog and closes itself once that dialog is dismissed. The message puts the
 * application label into a format string. The button has no listener of its own, so pressing it,
 * or any other dismissal, reaches finish() through the dismiss listener.
 */
package com.lge.p2p.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.p2p.R;

/**
 * P2pMainActivity for Guest
 */
public class GuestActivity extends Activity {
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String msgFormat = getString(R.string.p2p_owner_access_SHORT);
    String msg = String.format(msgFormat,
      getString(getApplicationContext().getApplicationInfo().labelRes));

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.p2p_note_SHORT)
      .setMessage(msg)
      .setNegativeButton(R.string.p2p_ok_SHORT, null)
      .setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          finish();
        }
      })
      .create();
    builder.show();
  }
}
