// Stand-in for android.support.v4.app.NotificationCompat under its ProGuard name (Android support library): its Builder (c_2) builds a framework Notification.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class aa {

    /** NotificationCompat.Builder: the notification goes to the given channel id. */
    public static class c_2 {

        /** content intent */
        public PendingIntent d;
        /** large icon */
        public Bitmap g;
        /** show the time */
        public boolean k;
        /** group */
        public String s;
        /** category */
        public String z;
        /** colour */
        public int B;

        private final Context context;
        private final String channelId;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private Uri sound;
        private int flags;

        public c_2(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** setSmallIcon */
        public c_2 a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** setContentTitle */
        public c_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setContentText */
        public c_2 b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Sets a Notification flag (16 auto-cancel, 8 only alert once). */
        public c_2 b(int flag) {
            flags |= flag;
            return this;
        }

        /** setSound */
        public c_2 a(Uri sound) {
            this.sound = sound;
            return this;
        }

        /** build */
        public Notification a() {
            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(d)
                    .setLargeIcon(g)
                    .setShowWhen(k)
                    .setGroup(s)
                    .setCategory(z)
                    .setColor(B)
                    .setSound(sound)
                    .build();
            notification.flags |= flags;
            return notification;
        }
    }
}
