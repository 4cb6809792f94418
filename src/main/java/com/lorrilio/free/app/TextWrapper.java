/*
 * Holds one list row's view and finds its song and singer text views only on first request,
 * keeping them in fields so later calls skip the view lookup.
 */
package com.lorrilio.free.app;

import android.view.View;
import android.widget.TextView;

//Caches the song and singer views of a list row
public class TextWrapper {
	private View base;
	private TextView song_name=null;
	private TextView singer_name=null;

	public TextWrapper(View base) {
		super();
		this.base = base;
	}

	TextView getSongName()
	{
		if(song_name==null)
		{
			song_name=(TextView)(base.findViewById(R.id.song_name));

		}
		return song_name;
	}
	
	TextView getSingerName()
	{
		if(singer_name==null)
		{
			singer_name=(TextView)(base.findViewById(R.id.singer_name));

		}
		return singer_name;
	}
}
