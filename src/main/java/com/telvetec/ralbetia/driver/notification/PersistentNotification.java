/*
 * Keeps a notification on screen by reposting it from a Timer every four seconds until hide() is
 * called. Subclasses supply the content and sound for each tick, based on how many ticks have run
 * and when showing started. The timer field also serves as the visibility flag: show() does
 * nothing while a timer exists, and hide() cancels both the notification and the timer, then
 * clears the field. Both counters are reset each time show() starts a new timer.
 */
package com.telvetec.ralbetia.driver.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Notification is present in the notification bar until it is manually hidden.
 */
public abstract class PersistentNotification {
    /**
     * With this period, the tick where countShow is 3 runs about 12 seconds after startTime.
     */
    private static final long REFRESH_PERIOD_MS = 4000;

    private Timer mTimer;
    private final Context mContext;
    private final int mId;
    private int mCountShow;
    private Date mStartTime;

    public PersistentNotification(Context context, int id) {
        mContext = context;
        mId = id;
    }

    /**
     * Public, so a caller can restart the count and the clock without hiding; the next tick then
     * sees countShow 0 and a fresh start time.
     */
    public void resetStartTimeAndLoop() {
        mCountShow = 0;
        mStartTime = new Date();
    }

    public void show() {
        if (isVisible()) {
            return;
        }

        resetStartTimeAndLoop();
        mTimer = new Timer();
        // The first tick runs with no delay, and later ticks run at a fixed rate on the timer's
        // own thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Notification note = createNotification(mContext, mCountShow, mStartTime)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(createSound(mContext, mCountShow, mStartTime))
                        .build();

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel is created again on every tick; Android ignores a repeated creation
                // of an existing channel with the same values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// If Android Oreo
                    String channelId = "channel_01";
                    String channelName = "notification";
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel channel = new NotificationChannel( channelId, channelName, importance);

                    notificationManager.createNotificationChannel(channel);
                }

                // Posting with the same id replaces the notification in place instead of stacking
                // new ones. A tick still running when hide() ran posts nothing.
                synchronized (PersistentNotification.this) {
                    if (isVisible()) notificationManager.notify(mId, note);
                }
                // The counter advances even on a tick that posted nothing.
                mCountShow++;
            }
        }, 0, REFRESH_PERIOD_MS);
    }

    public boolean isVisible() {
        return mTimer != null;
    }

    /**
     * hide() is synchronized on the same monitor as the tick's check-and-post, so a tick cannot
     * post after hide() has cleared the timer.
     */
    public synchronized void hide() {
        if (!isVisible()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(mId);
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Called on the timer thread at every tick; countShow starts at 0 and grows by one per tick.
     */
    abstract protected NotificationCompat.Builder createNotification(Context context, int countShow, Date startTime);

    /**
     * @return sound or null if no sound is needed
     */
    abstract protected Uri createSound(Context context, int countShow, Date startTime);
}
