package com.android.base.view.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.android.base.R;

/**
 * A status bar notification with a custom layout showing an icon, a title and a progress bar.
 */
public class MyNotification {

    private static final String CHANNEL_ID = "download";

    private Context context;
    private int notificationId;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private RemoteViews contentView;

    public MyNotification(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @param icon   the small icon and the image of the layout
     * @param title  the text of the layout
     * @param layout a layout with content_view_image, content_view_text1 and content_view_progress
     */
    public void showCustomizeNotification(int icon, String title, int layout) {
        contentView = new RemoteViews(context.getPackageName(), layout);
        contentView.setImageViewResource(R.id.content_view_image, icon);
        contentView.setTextViewText(R.id.content_view_text1, title);
        contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContent(contentView).setOngoing(true);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * @param progress the percentage done
     */
    public void changeProgressStatus(int progress) {
        if (contentView == null) {
            return;
        }
        contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
        notificationManager.notify(notificationId, builder.build());
    }

    public void removeNotification() {
        notificationManager.cancel(notificationId);
    }
}
