/*
 * Runs a start-only countdown that ticks every second and sends the remaining milliseconds to a
 * Messenger supplied in each start intent. Restarting while a timer is active cancels it and
 * resumes from the last reported remaining time, not from the intent's millis extra. When the
 * countdown finishes, 0 is sent and the timer is cleared, so the next start reads millis again.
 */
package com.valrimex.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class CountDownTimerService extends Service {

    long millisRemaining;
    CountDownTimer timer;
    Messenger messenger;

    private void sendProgress(long millis) {
        //create message containing millis
        Message msg = Message.obtain();
        // The long is boxed into Message.obj, so receivers read a Long.
        msg.obj = millis;

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start replaces the messenger, so later ticks go only to the newest sender.
        this.messenger = intent.getParcelableExtra("messenger");

        // For example, starting with millis 10000 and restarting after a tick at 7000 gives a new
        // timer of 7000, and the second intent's millis is ignored.
        if (timer != null)
            timer.cancel();
        else
            millisRemaining = intent.getLongExtra("millis", 0);

        timer = new CountDownTimer(millisRemaining, 1000) {
            //1 second
            @Override
            public void onFinish() {
                sendProgress(0);
                timer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                millisRemaining = millisUntilFinished;
                sendProgress(millisRemaining);
            }
        };

        timer.start();

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so the
        // countdown is lost.
        return Service.START_NOT_STICKY;
    }
}
