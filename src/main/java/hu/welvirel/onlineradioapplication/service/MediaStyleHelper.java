package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

/**
 * Creates a notification builder prefilled from a media session's current state. The metadata's
 * title, subtitle, description and icon bitmap fill the title, text, subtext and large icon, and
 * tapping the notification opens the session's activity.
 */
public class MediaStyleHelper {
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the channel id is the package name followed by "Playback"; a
            // channel with that id must exist for the notification to be shown.
            builder = new NotificationCompat.Builder(context, context.getPackageName() + "Playback");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Without metadata, the builder gets no text or icon, only the content intent and
        // visibility.
        if (mediaMetadata != null) {
            MediaDescriptionCompat description = mediaMetadata.getDescription();

            builder
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap());
        }

        builder.setContentIntent(controller.getSessionActivity())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }
}
