package com.lorrilio.free.app;

/**
 * One of a user's smart lists (playlists) as smartlist/list answers it: id, name, type, photo.
 */
public class Smarlist
{
	private String id, name, type, photo;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}
}
