// Stand-in for the Android support library's NotificationCompat: the called members only,
// handing on to the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int VISIBILITY_PRIVATE = Notification.VISIBILITY_PRIVATE;
    public static final String CATEGORY_PROMO = Notification.CATEGORY_PROMO;

    public static class Style {
        Notification.Style style;
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            style = new Notification.BigTextStyle();
        }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) style).bigText(text);
            return this;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        /**
         * A null style throws a NullPointerException in this stub, unlike the support library,
         * whose setStyle accepts null.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }
        public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
        public Builder setCategory(String category) { builder.setCategory(category); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
