// Stand-in for android.support.v4.app.NotificationCompat (Android support library): its Builder builds a framework Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    /** The notification goes to the given channel id. */
    public static class Builder {

        public PendingIntent mContentIntent;
        public Bitmap mLargeIcon;
        public boolean mShowWhen;
        public String mGroupKey;
        public String mCategory;
        public int mColor;

        private final Context context;
        private final String channelId;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private Uri sound;
        private int flags;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
            return this;
        }

        private void setFlag(int mask, boolean value) {
            if (value) {
                flags |= mask;
            } else {
                flags &= ~mask;
            }
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public Notification build() {
            // Notification.Builder with a channel id needs API 26, unlike NotificationCompat,
            // which also builds notifications on older versions.
            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(mContentIntent)
                    .setLargeIcon(mLargeIcon)
                    .setShowWhen(mShowWhen)
                    .setGroup(mGroupKey)
                    .setCategory(mCategory)
                    .setColor(mColor)
                    .setSound(sound)
                    .build();
            notification.flags |= flags;
            return notification;
        }
    }
}
