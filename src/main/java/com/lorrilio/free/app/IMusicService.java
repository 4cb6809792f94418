package com.lorrilio.free.app;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Background music service of the older player. play_song starts it with the list of songs (the
 * same extras it was started with) and binds to it; the service plays the "link" stream URLs in
 * order from "position" and play_song polls its getters and public fields to show the song.
 * A song change is made by play_song: nextPressed(), stopService, then startService again with the
 * new position, so every start command reads the list again.
 */
public class IMusicService extends Service
{
	/** Set when a song has played to its end and the service moved on; play_song resets it. */
	public static boolean completed;

	public boolean radioOn, topten;
	public int position, no_of_songs;
	public String[] song_name, singer_name, link, links, images, items_cast, items_director, items_music,
			items_year, items_lyricist, items_likes, items_fav, items_albumName;
	public ArrayList<String> songIds = new ArrayList<String>(), soName = new ArrayList<String>(),
			siName = new ArrayList<String>(), androidLink = new ArrayList<String>(),
			castName = new ArrayList<String>(), directorName = new ArrayList<String>(),
			musicName = new ArrayList<String>(), yearName = new ArrayList<String>(),
			lyricistName = new ArrayList<String>(), like = new ArrayList<String>(),
			favs = new ArrayList<String>(), albumNames = new ArrayList<String>(),
			shareLinks = new ArrayList<String>(), imageList = new ArrayList<String>();
	public song_playing snObject = new song_playing();

	private String album_image;
	private MediaPlayer player;
	private boolean started, stopped, error, upgrade, songEnded;
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder
	{
		IMusicService getService()
		{
			return IMusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Bundle args = intent == null ? null : intent.getExtras();
		if(args != null && args.getStringArray("link") != null)
		{
			topten = !"other".equalsIgnoreCase(args.getString("type"));
			if(topten)
				images = args.getStringArray("album_image");
			else
				album_image = args.getString("album_image");
			position = args.getInt("position");
			song_name = args.getStringArray("song_name");
			singer_name = args.getStringArray("singer_name");
			link = args.getStringArray("link");
			links = args.getStringArray("albumLink");
			items_cast = args.getStringArray("song_cast");
			items_director = args.getStringArray("song_director");
			items_music = args.getStringArray("song_music");
			items_year = args.getStringArray("song_year");
			items_lyricist = args.getStringArray("song_lyricist");
			items_likes = args.getStringArray("song_likes");
			items_fav = args.getStringArray("song_fav");
			items_albumName = args.getStringArray("song_albumName");
			no_of_songs = args.getInt("no_of_songs", link.length);
			ArrayList<String> ids = args.getStringArrayList("song_ids");
			songIds = ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
			soName = list(song_name);
			siName = list(singer_name);
			androidLink = list(link);
			castName = list(items_cast);
			directorName = list(items_director);
			musicName = list(items_music);
			yearName = list(items_year);
			lyricistName = list(items_lyricist);
			like = list(items_likes);
			favs = list(items_fav);
			albumNames = list(items_albumName);
			shareLinks = list(links);
			imageList = list(images);
			snObject = new song_playing();
			snObject.song_name = soName;
			snObject.singer_name = siName;
			snObject.link = androidLink;
			snObject.castName = castName;
			snObject.directorName = directorName;
			snObject.musicName = musicName;
			snObject.yearName = yearName;
			snObject.lyricistName = lyricistName;
			snObject.like = like;
			snObject.favs = favs;
			snObject.albumNames = albumNames;
			snObject.shareLinks = shareLinks;
			snObject.imageList = imageList;
			snObject.songIds = songIds;
			snObject.album_image = album_image;
			snObject.no_of_songs = no_of_songs;
			snObject.position = position;
			play();
		}
		return START_NOT_STICKY;
	}

	private static ArrayList<String> list(String[] values)
	{
		return values == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
	}

	/** Streams the song at position; the player starts once it is prepared. */
	private void play()
	{
		release();
		started = false;
		stopped = false;
		error = false;
		songEnded = false;
		snObject.position = position;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
				started = true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp)
			{
				songEnded = true;
				mediaCompleted();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				error = true;
				return true;
			}
		});
		try
		{
			player.setDataSource(link[position]);
			player.prepareAsync();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			error = true;
		}
	}

	private void release()
	{
		if(player != null)
		{
			player.release();
			player = null;
		}
		started = false;
	}

	/** Moves on once the playing song has ended: to the next song, or stops after the last one. */
	public synchronized void mediaCompleted()
	{
		if(!songEnded)
			return;
		songEnded = false;
		completed = true;
		if(position < no_of_songs - 1)
		{
			position++;
			play();
		}
		else
		{
			release();
			stopped = true;
		}
	}

	public boolean getSongCompleted()
	{
		return completed;
	}

	/** Pauses or resumes the song; returns true when it plays afterwards. */
	public boolean onPausePressed()
	{
		if(player == null || !started)
			return false;
		if(player.isPlaying())
		{
			player.pause();
			return false;
		}
		player.start();
		return true;
	}

	/** Stops the playing song; play_song then restarts the service on the song it wants. */
	public void nextPressed()
	{
		release();
	}

	public void stopSong()
	{
		release();
		stopped = true;
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	public int getCurrentPosition()
	{
		return player != null && started ? player.getCurrentPosition() : 0;
	}

	public int getDuration()
	{
		return player != null && started ? player.getDuration() : 0;
	}

	public boolean sStarted()
	{
		return started;
	}

	public boolean sStopped()
	{
		return stopped;
	}

	public boolean isError()
	{
		return error;
	}

	/** True when the free version's daily limit stops playing; nothing in this version counts songs. */
	public boolean isUpgrade()
	{
		return upgrade;
	}

	public boolean isTopTen()
	{
		return topten;
	}

	public int getPosition()
	{
		return position;
	}

	public int getNoSongs()
	{
		return no_of_songs;
	}

	public List<String> getSongIds()
	{
		return songIds;
	}

	public song_playing getSongDetails()
	{
		return snObject;
	}

	public String getSongId()
	{
		return position < songIds.size() ? songIds.get(position) : null;
	}

	public String getSong_name()
	{
		return item(song_name);
	}

	public String getSinger_name()
	{
		return item(singer_name);
	}

	public String getAlbumName()
	{
		return item(items_albumName);
	}

	/** The song's share link (its albumLink). */
	public String getLink()
	{
		return item(links);
	}

	/** The cover of the playing song: one per song for a top ten list, else the list's picture. */
	public String getImage()
	{
		return topten ? item(images) : album_image;
	}

	private String item(String[] values)
	{
		return values != null && position < values.length ? values[position] : null;
	}
}
