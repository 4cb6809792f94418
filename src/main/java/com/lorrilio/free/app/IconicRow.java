package com.lorrilio.free.app;

import android.graphics.Bitmap;

/**
 * IconicRow defines table entry in list of songs
 */

public class IconicRow 
{
	private Bitmap image = null;
	private String song_name;
	private String singer_name;
	private String time;
	private String created_at;
	private String link;
	private String albumLink;
	/**
	 * Creates an empty row. Each field is filled later through its setter.
	 */
	public IconicRow()
	{}
	
	/**
	 * Initializes the bitmap, song name and singer name
	 * @param	song_name				A string variable represent song name
	 * @param	singer_name			A string variable represent singer name
	 * @param	image					A bitmap to show selected album image
	 */
	public IconicRow(String song_name, String singer_name, Bitmap image)
	{
		this.song_name = song_name;
		this.singer_name = singer_name;
		this.image = image;
	}
	
	/**
	 * Obtains song name of selected song
	 */
	public String getSongName()
	{
		return song_name;
	}
	
	/**
	 * Sets song name of selected song
	 * @param	song_name			A string variable represent song name
	 */
	public void setSongName(String song_name)
	{
		this.song_name = song_name;
	}
	
	/**
	 * Obtains singer name of selected song
	 */
	public String getSingerName()
	{
		return singer_name;
	}
	
	/**
	 * Sets singer name of selected song
	 * @param	singer_name			A string variable represent singer name
	 */
	public void setSingerName(String singer_name)
	{
		this.singer_name = singer_name;
	}
	
	/**
	 * Obtains time of selected song
	 */
	public String getTime()
	{
		return time;
	}
	
	/**
	 * Sets time of selected song
	 * @param	time			A time stamp
	 */
	public void setTime(String time)
	{
		this.time = time;
	}
	
	/**
	 * Obtains create_at of selected song
	 */
	public String getCreatedAt()
	{
		return created_at;
	}
	
	/**
	 * Sets time of created_at
	 * @param	created_at			A created_at
	 */
	public void setCreatedAt(String created_at)
	{
		this.created_at = created_at;
	}
	
	/**
	 * Obtains link of selected song
	 */
	public String getLink()
	{
		return link;
	}
	
	/**
	 * Sets link
	 * @param	link			A link
	 */
	public void setLink(String link)
	{
		this.link = link;
	}
	
	/**
	 * Obtains album_link
	 */
	public String getAlbumLink()
	{
		return albumLink;
	}
	
	/**
	 * Sets album link
	 * @param	albumlink			An album link
	 */
	public void setAlbumLink(String albumlink)
	{
		this.albumLink = albumlink;
	}
	
	/**
	 * Obtains bitmap to show album image
	 */
	public Bitmap getBitmap()
	{
		return image;
	}
	
	/**
	 * Sets bitmap to show album image
	 * @param	image			A bitmap
	 */	
	public void setBitmap(Bitmap image)
	{
		this.image = image;
	}
}
