/*
 * Updates a download status icon and label for the song now playing whenever a download broadcast
 * arrives. The owning screen registers the receiver and assigns statusIcon and statusText, and
 * broadcasts are ignored until both are set. Each action string selects one icon and one label.
 */
package com.lorrilio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.free.app.R;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.model.Song;
import com.lorrilio.util.ReceiverRegistry;

public class NowPlayingDownloadReceiver extends BroadcastReceiver {
    public ImageView statusIcon;
    public TextView statusText;

    @Override
    public void onReceive(Context context, Intent intent) {
        Song nowPlaying = PlaybackController.instance.getCurrentSong();
        if (nowPlaying == null) {
            return;
        }

        // A broadcast without an "id" extra yields -1, which matches the current song only if that
        // song's own id is -1.
        long songId = intent.getLongExtra("id", -1);
        if (nowPlaying.getId() == songId) {
            String action = intent.getAction();
            if ((statusIcon == null) || (statusText == null)) {
                return;
            }
            // Clearing first stops any running download animation, so only the "started" action
            // leaves one running. An action that matches no branch clears the animation but keeps
            // the old icon and text.
            statusIcon.clearAnimation();

            if ("com.lorrilio.subscription.download.enqueued".equals(action)) {
                statusIcon.setImageResource(R.drawable.icon_action_bar_in_download_queue);
                statusText.setText(context.getString(R.string.enqueued));
            } else if ("com.lorrilio.subscription.download.started".equals(action)) {
                statusIcon.setImageResource(R.drawable.icon_action_bar_downloading);
                statusText.setText(context.getString(R.string.downloading));
                ReceiverRegistry.startDownloadAnimation(context, statusIcon);
            } else if ("com.lorrilio.subscription.download.complete".equals(action)) {
                statusIcon.setImageResource(R.drawable.icon_action_bar_downloaded);
                statusText.setText(context.getString(R.string.downloaded));

            } else if (("com.lorrilio.subscription.download.none".equals(action))
                    || ("com.lorrilio.subscription.download.failed".equals(action))) {
                // The none, failed, canceled and deleted actions all return the button to its
                // plain download state.
                statusIcon.setImageResource(R.drawable.icon_action_bar_download);
                statusText.setText(context.getString(R.string.download));

            } else if ("com.lorrilio.subscription.download.canceled".equals(action)) {
                statusIcon.setImageResource(R.drawable.icon_action_bar_download);
                statusText.setText(context.getString(R.string.download));

            } else if ("com.lorrilio.subscription.download.deleted".equals(action)) {
                statusIcon.setImageResource(R.drawable.icon_action_bar_download);
                statusText.setText(context.getString(R.string.download));
            }
        }
    }
}
