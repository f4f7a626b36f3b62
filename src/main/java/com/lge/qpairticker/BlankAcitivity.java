/*
 * Activity that, when created, asks the system to start TickerService with an explicit intent,
 * logs that intent and finishes right away without showing a screen of its own.
 */
package com.lge.qpairticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.qpairticker.client.TickerService;

public class BlankAcitivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(BlankAcitivity.this, TickerService.class).setPackage("com.lge.qpairticker");
        i.setPackage("com.lge.qpairticker.client");
        startService(i);
        Logging.d(i);
        finish();
    }
}
