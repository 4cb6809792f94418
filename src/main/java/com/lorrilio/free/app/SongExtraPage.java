/*
 * Shows one song's title, singer and album with its cover, and offers playing or sharing it. The
 * cover comes from AsyncLoader's shared cache or, once fetched, from its UI-thread callback. Play
 * Now packs the song as a one-item list in the extras that play_song and IMusicService read.
 */
package com.lorrilio.free.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One song's page, opened from the song lists' option buttons with songName, singerName, songId,
 * link (stream), albumLink (share link), albumName and, from most callers, imageUrl. Shows the
 * song and its cover; Play Now plays it alone in play_song, Share hands it to the share chooser.
 */
public class SongExtraPage extends common_menu {
	String songName, singerName, songId, link, albumLink, albumName, imageUrl;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.song_extra_page);
		context = this;
		Bundle b = getIntent().getExtras();
		songName = b.getString("songName");
		singerName = b.getString("singerName");
		songId = b.getString("songId");
		link = b.getString("link");
		albumLink = b.getString("albumLink");
		albumName = b.getString("albumName");
		imageUrl = b.getString("imageUrl");
		setTitle(songName);
		((TextView) findViewById(R.id.songName)).setText(songName);
		((TextView) findViewById(R.id.albumName)).setText(singerName + " - " + albumName);
		final ImageView image = (ImageView) findViewById(R.id.image);
		// With no imageUrl the loader is skipped and the placeholder stays. The callback sets the
		// one image view directly, since the page has no rows to match.
		Bitmap cached = imageUrl == null ? null : new AsyncLoader().loadDrawable(imageUrl, new AsyncLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String url) {
				image.setImageBitmap(imageBitmap);
			}
		});
		if (cached != null)
			image.setImageBitmap(cached);
		else
			image.setImageResource(R.drawable.no_pic);
		((Button) findViewById(R.id.playNow)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playNow();
			}
		});
		((Button) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, songName);
				share.putExtra(Intent.EXTRA_TEXT, "I am listening to " + songName + " by " + singerName + " from "
						+ albumName + " " + albumLink);
				startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}

	/** play_song in mode normal with this song as a list of one. */
	void playNow() {
		String none[] = { "" };
		Intent i = new Intent(this, play_song.class);
		Bundle b = new Bundle();
		b.putString("mode", "normal");
		// Type other makes IMusicService keep album_image as the one picture for the whole list,
		// instead of reading a per-song image array.
		b.putString("type", "other");
		b.putString("album_image", imageUrl);
		b.putInt("position", 0);
		b.putStringArray("song_name", new String[] { songName });
		b.putStringArray("singer_name", new String[] { singerName });
		b.putStringArray("link", new String[] { link });
		b.putStringArray("albumLink", new String[] { albumLink });
		b.putStringArray("song_albumName", new String[] { albumName });
		// Each detail array holds one empty string, so index 0, the only position, exists in every
		// array the service and player read.
		b.putStringArray("song_cast", none);
		b.putStringArray("song_director", none);
		b.putStringArray("song_music", none);
		b.putStringArray("song_year", none);
		b.putStringArray("song_lyricist", none);
		b.putStringArray("song_likes", none);
		b.putStringArray("song_fav", none);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(songId);
		b.putStringArrayList("song_ids", ids);
		// With no_of_songs at 1, the service stops after this song instead of moving on.
		b.putInt("no_of_songs", 1);
		i.putExtras(b);
		startActivityForResult(i, 2);
	}
}
