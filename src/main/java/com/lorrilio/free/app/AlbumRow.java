/*
 * Holds one song entry's text fields, links and an optional bitmap, and defines equality over its
 * seven string fields. The constructors set only the song, singer and image, plus the link and id
 * in the five-argument form. albumLink, albumName and imageUrl are filled only through their
 * setters.
 */
package com.lorrilio.free.app;

import android.graphics.Bitmap;

public class AlbumRow {
	private String song_name;
	private String singer_name;
	private Bitmap image;
	private String link;
	private String song_id;
	private String albumLink;
	private String albumName;
	private String imageUrl;
	
	

	public AlbumRow() {;
		
	}
	
	/**
	 * Leaves link, song_id, albumLink, albumName and imageUrl null.
	 */
	public AlbumRow(String song, String singer_name, Bitmap image) {
		super();
		this.song_name = song;
		this.singer_name = singer_name;
		this.image = image;
	}
	
	public AlbumRow(String song, String singer_name, Bitmap image, String link, String id) {
		super();
		this.song_name = song;
		this.singer_name = singer_name;
		this.image = image;
		this.link= link;
		this.song_id=id;
	}
	public String getSongName() {
		return song_name;
	}
	public void setSongName(String song) {
		this.song_name = song;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getAlbumName() {
		return albumName;
	}
	
	public void setAlbumName(String name) {
		this.albumName = name;
	}
	public String getSingerName() {
		return singer_name;
	}
	public void setSingerName(String singer_name) {
		this.singer_name = singer_name;
	}
	public void setSongId(String id) {
		this.song_id=id;
	}
	public String getSongId() {
		return song_id;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link=link;
	}
	
	public String getAlbumLink() {
		return albumLink;
	}
	
	public void setAlbumLink(String link) {
		this.albumLink = link;
	}
	public Bitmap getBitmap() {
		return image;
	}
	public void setBitmap(Bitmap image) {
		this.image = image;
	}
	/**
	 * For each string field, the running result is multiplied by 31 and the field's hash is added,
	 * with null counting as 0; int overflow wraps around. A row whose seven strings are all null
	 * hashes to 31^7 wrapped to 32 bits, which is 1742810335. The bitmap is left out, matching
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((albumLink == null) ? 0 : albumLink.hashCode());
		result = prime * result
				+ ((albumName == null) ? 0 : albumName.hashCode());
		result = prime * result
				+ ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + ((link == null) ? 0 : link.hashCode());
		result = prime * result
				+ ((singer_name == null) ? 0 : singer_name.hashCode());
		result = prime * result + ((song_id == null) ? 0 : song_id.hashCode());
		result = prime * result
				+ ((song_name == null) ? 0 : song_name.hashCode());
		return result;
	}
	/**
	 * The getClass comparison means an instance of a subclass never equals a plain AlbumRow. Two
	 * null fields count as equal, and the bitmap is ignored, so rows that differ only in image are
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AlbumRow other = (AlbumRow) obj;
		if (albumLink == null) {
			if (other.albumLink != null)
				return false;
		} else if (!albumLink.equals(other.albumLink))
			return false;
		if (albumName == null) {
			if (other.albumName != null)
				return false;
		} else if (!albumName.equals(other.albumName))
			return false;
		if (imageUrl == null) {
			if (other.imageUrl != null)
				return false;
		} else if (!imageUrl.equals(other.imageUrl))
			return false;
		if (link == null) {
			if (other.link != null)
				return false;
		} else if (!link.equals(other.link))
			return false;
		if (singer_name == null) {
			if (other.singer_name != null)
				return false;
		} else if (!singer_name.equals(other.singer_name))
			return false;
		if (song_id == null) {
			if (other.song_id != null)
				return false;
		} else if (!song_id.equals(other.song_id))
			return false;
		if (song_name == null) {
			if (other.song_name != null)
				return false;
		} else if (!song_name.equals(other.song_name))
			return false;
		return true;
	}
	

}
