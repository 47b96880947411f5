/*
 * When CustomService is reported running, this receiver stops any reading in progress: it shuts
 * down the shared TTS engine and media player and removes the three overlay views.
 */
package com.sellaza.textreader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellaza.textreader.helpers.MyServiceRunning;
import com.sellaza.textreader.services.CustomService;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
         if (MyServiceRunning.getInstance(context).isMyServiceRunning(CustomService.class)) {
            try {
                // The order matches drag-to-cancel in CustomService. Failures are swallowed, and
                // the service itself is not asked to stop.
                CustomService.onPause();
                CustomService.close3views();
            } catch (Exception e) {
            }

      }
    }
}
