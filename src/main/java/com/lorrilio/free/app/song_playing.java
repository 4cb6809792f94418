/*
 * Holds the details of a set of songs as parallel string lists (names, singers, links, images,
 * cast, director, music, year, likes, favourites, lyricist, album, share links and ids), plus a
 * song count, a position and one album image. The constructor starts each of the fourteen lists
 * empty. Setters store the caller's list object itself and getters hand back the stored object, so
 * a change made through either side is seen by the other.
 */
package com.lorrilio.free.app;

import java.util.ArrayList;

public class song_playing {
	ArrayList <String> song_name;
	ArrayList <String>imageList;
	ArrayList <String>castName;
	ArrayList <String>directorName;
	ArrayList <String>musicName;
	ArrayList <String>yearName;
	ArrayList <String>like;
	ArrayList <String>favs;
	ArrayList <String>lyricistName;
	ArrayList <String>albumNames;
	ArrayList <String>singer_name;
	ArrayList <String>songIds;
	/**
	 * The count is set on its own and is not tied to the size of any list.
	 */
	int no_of_songs;
	ArrayList <String>shareLinks;
	ArrayList <String> link;
    String album_image;
    /**
     * Stored and returned as given, with no bounds check against the lists.
     */
    int position;
    
	public song_playing(){
		song_name = new ArrayList<String>() ;
		singer_name = new ArrayList<String>() ;
		link = new ArrayList<String>() ;
		this.imageList = new ArrayList<String>();
		this.castName = new ArrayList<String>();
		this.directorName = new ArrayList<String>();
		this.musicName = new ArrayList<String>();
		this.yearName = new ArrayList<String>();
		this.like = new ArrayList<String>();
		this.favs = new ArrayList<String>();
		this.lyricistName = new ArrayList<String>();
		this.albumNames = new ArrayList<String>();
		this.shareLinks = new ArrayList<String>();
		this.songIds = new ArrayList<String>();
	}
	public int getPosition(){
		return position;
	}
	public void setPosition(int pos){
		this.position = pos;
	}
	/**
	 * Replaces the whole id list with the caller's list instead of copying its entries.
	 */
	public void setSongId(ArrayList <String> song_id){
		this.songIds = song_id; 
	}
	public ArrayList <String> getSongId(){
		return this.songIds;
	}
	public int getNoOfSongs() {
		return no_of_songs;
	}
	public void setNoOfSongs(int ns){
		no_of_songs = ns;
	}
	public String getImage(){
   		return album_image;	
   	}
   	public void setImage(String image) {
   		this.album_image = image;
   	}
   	public ArrayList <String> getImages(){
   		return imageList;
   	}
	public ArrayList<String> getCasts() {
		return castName;
	}
	
	public ArrayList<String> getDirectors() {
		return directorName;
	}
	
	public ArrayList<String> getMusics() {
		return musicName;
	}
	public ArrayList<String> getYears() {
		return yearName;
	}

	public ArrayList<String> getAlbums() {
		return albumNames;
	}
	
	public ArrayList<String> getLyricist() {
		return lyricistName;
	}
	
	public ArrayList<String> getLikes() {
		return like;
	}
	
	public ArrayList<String> getFavs() {
		return favs;
	}
	public void setCastName(ArrayList<String> castName){
		this.castName = castName;
	}
	public void setDirectorName(ArrayList<String> directorName) {
		this.directorName = directorName;
	}
	
	public void setMusicName(ArrayList<String> musicName) {
		this.musicName = musicName;
	}
	public void setYearName(ArrayList<String> yearName) {
		this.yearName = yearName;
	}
		
	/**
	 * Likes and favourites are kept as strings, one entry per song like the other lists.
	 */
	public void setLikesName(ArrayList<String> like){
		this.like = like;
	}
	public void setFavsName(ArrayList<String> favs){
		this.favs = favs;
	}
	public void setLyricistName(ArrayList<String> lyricistName){
		this.lyricistName = lyricistName;
	}
	public void setAlbumName(ArrayList<String> albumNames){
		this.albumNames = albumNames;
	}
	public void setImages(ArrayList <String> iList) {
		this.imageList = iList;
	}
	public ArrayList <String> getSongName(){
		return song_name;
	}
	public void setSongName(ArrayList <String> sn){
		this.song_name = sn;
	}

	public ArrayList <String> getSingerName(){
		return singer_name;
	}
	public void setSingerName(ArrayList <String> sn){
		this.singer_name = sn;
	}

	public ArrayList <String> getLink(){
		return link;
	}
	public void setLink(ArrayList <String> ln){
		this.link = ln;
	}

	/**
	 * getLinkName and setLinkName work on shareLinks, while getLink and setLink work on the
	 * separate link list.
	 */
	public ArrayList <String> getLinkName(){
		return shareLinks;
	}
	public void setLinkName(ArrayList <String> ln){
		this.shareLinks = ln;
	}
	
}
