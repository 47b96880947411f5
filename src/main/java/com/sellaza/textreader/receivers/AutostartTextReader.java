/*
 * On each broadcast it delivers, this receiver sends a start request for TTTextReaderService after
 * blocking for two seconds. The two branches differ only in whether a stop request goes out first.
 */
package com.sellaza.textreader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellaza.textreader.helpers.MyServiceRunning;
import com.sellaza.textreader.services.TTTextReaderService;

/**
 * Restarts the clipboard watcher: a running instance is stopped first.
 */
public class AutostartTextReader extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
              // The running check asks the helper by class; a true result sends a stop request
              // before the same delayed start that the other branch makes.
              if(MyServiceRunning.getInstance(context).isMyServiceRunning(TTTextReaderService.class)){

                    context.stopService(new Intent(context,TTTextReaderService.class));
                    try {
                        // The sleep runs on the thread that delivered the broadcast, so onReceive
                        // does not return for two seconds. An interrupt skips the start request
                        // and only prints the trace.
                        Thread.sleep(2000);
                        Intent serviceLauncher = new Intent(context, TTTextReaderService.class);
                        context.startService(serviceLauncher);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

            }else{
                // If the service is not running, there is the same two-second wait and start, with
                // no stop request.
                try {
                    Thread.sleep(2000);
                    Intent serviceLauncher = new Intent(context, TTTextReaderService.class);
                    context.startService(serviceLauncher);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {

        }

    }

}
