package com.lorrilio.free.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads config.properties from the assets on every call; no values are cached between calls.
 */
public class KeyGenerator 
{
	String app_type;
	Context ctx;
	public KeyGenerator(Context context)
	{	
		ctx = context;
	}
	String key;
	/**
	 * Picks the paid key when APP_TYPE is "paid" (any case) and the free key otherwise. If the
	 * file cannot be read, it returns the key from the last successful call, or null on the first
	 * call. A missing APP_TYPE throws NullPointerException.
	 */
	public String getKey()
	{
		//Get Assets and custom properties - See if app is paid or free
		Resources resources = ctx.getResources();
		AssetManager assetManager = resources.getAssets();
		
		//For config file
		Properties configFile = new Properties();
		try
		{
			InputStream inputStream = assetManager.open("config.properties");
			configFile.load(inputStream);
			
			if(configFile.getProperty("APP_TYPE").equalsIgnoreCase("paid"))
			{	
				key = configFile.getProperty("FLURRY_PAID_KEY");
				Log.i("Paid", "key is paid");
			}	
			else
			{
				key = configFile.getProperty("FLURRY_FREE_KEY");
				Log.i("Free", "key is free");
			}	
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return key;
	}
	
	/**
	 * Returns the raw APP_TYPE value. It returns null when the property is absent or the file
	 * cannot be read.
	 */
	public String appType()
	{
		//Get Assets and custom properties - See if app is paid or free
		Resources resources = ctx.getResources();
		AssetManager assetManager = resources.getAssets();
		
		// This local variable hides the app_type field, so the field is never set.
		String app_type = null;
		//For config file
		Properties configFile = new Properties();
		try
		{
			InputStream inputStream = assetManager.open("config.properties");
			configFile.load(inputStream);
	
			app_type = configFile.getProperty("APP_TYPE");		
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return app_type;
	}
}
