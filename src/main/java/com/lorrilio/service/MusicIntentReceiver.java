/*
 * Translates audio-becoming-noisy and media-button broadcasts into action intents that are sent to
 * DMusicService through startService. A noisy event shows a toast and sends a pause. A media
 * button press is acted on only for its key-down event, and each handled key code maps to one
 * action.
 */
package com.lorrilio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This broadcast is sent when audio output is about to move to the speaker, for example
		// when headphones are unplugged.
		if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
			context.startService(new Intent("com.lorrilio.free.app.action.PAUSE").setClass(context, DMusicService.class));
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Key-up events are dropped so that one press sends one command instead of two.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;
        
			// Key codes not listed here send no intent; the headset hook button and play/pause
			// both toggle playback.
			switch (keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					context.startService(new Intent("com.lorrilio.free.app.action.TOGGLE_PLAYBACK").setClass(context, DMusicService.class));
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					context.startService(new Intent("com.lorrilio.free.app.action.PLAY").setClass(context, DMusicService.class));
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					context.startService(new Intent("com.lorrilio.free.app.action.PAUSE").setClass(context, DMusicService.class));
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					context.startService(new Intent("com.lorrilio.free.app.action.STOP").setClass(context, DMusicService.class));
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					context.startService(new Intent("com.lorrilio.free.app.action.SKIP").setClass(context, DMusicService.class));
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					context.startService(new Intent("com.lorrilio.free.app.action.PREVIOUS").setClass(context, DMusicService.class));
					break;
			}
		}
	}
}
