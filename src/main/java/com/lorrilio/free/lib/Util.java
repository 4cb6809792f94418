/*
 * Static helpers for an activity: a progress dialog whose cancel closes the activity, reading a
 * stored token and uid from SQLite, and keeping per-song like values as a JSON string in the
 * "PrefFile" shared preferences. getLikesFavFromPref reads that string through getPrefString and
 * turns it into a SongId-to-Like map with getLikeListFromString. updateSongStatus changes the same
 * stored string by exact text replacement and writes it back with setPrefString.
 */
package com.lorrilio.free.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Shows a cancelable progress dialog; cancelling it finishes the activity.
	 */
	public static ProgressDialog getProgressDialog(final Activity activity, String text, String title) {
		// The dialog is shown before it is returned, and it is still returned if setup threw. Both
		// the back-key cancel and the Cancel button finish the activity.
		ProgressDialog progressDialog = new ProgressDialog(activity);
		try {
			progressDialog.setMessage(text);
			progressDialog.setTitle(title);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							activity.finish();
						}
					});
			progressDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * Reads the stored token and uid and closes the database.
	 * 
	 * @return a list holding the token and the uid, or null if none is stored
	 */
	public static List<String> getTokenAndUid(SQLiteDatabase myDb) {
		List<String> lst = null;
		try {
			if (myDb != null) {
				try {
					// Creating the table when it is missing keeps the query from failing on a new
					// database.
					myDb.execSQL("create table if not exists tb_token (token CHAR(40), uid CHAR(40))");
					Cursor cursor = myDb.rawQuery("SELECT token,uid FROM tb_token", null);
					if (cursor != null) {
						// Only the first row is read, and the list holds exactly the token and
						// then the uid.
						if (cursor.moveToFirst()) {
							lst = new ArrayList<String>();
							lst.add(cursor.getString(0));
							lst.add(cursor.getString(1));
						}
						cursor.close();
					}
					myDb.close();
				}
				catch (SQLException sqlx) {
					sqlx.printStackTrace();
				}
			}
		}
		finally {
			// The database is closed on every path, so the caller must not use it afterwards; null
			// comes back on no row, a null database or an SQLException.
			if (myDb != null) {
				myDb.close();
			}
		}
		return lst;
	}

	public static HashMap<String, String> getLikeListFromString(String likes) {
		HashMap<String, String> likesMap = new HashMap<String, String>();
		try {
			// On malformed input the parse stops at the failing entry, and the map keeps what came
			// before it; a repeated SongId keeps its last value.
			JSONArray likesArray = new JSONArray(likes);
			for (int i = 0; i < likesArray.length(); i++) {
				JSONObject eachlike = likesArray.getJSONObject(i);
				String song_id = eachlike.getString("SongId");
				String like = eachlike.getString("Like");
				likesMap.put(song_id, like);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return likesMap;
	}

	public static void updateSongStatus(Activity activity, String pref_key, String songID,
			String status) {
		try {
			String likeListPrefString = getPrefString(activity, pref_key);
			// Matching is on exact text such as {"Like":0,"SongId":7}. With status "1", 0 and -1
			// both become 1; with "-1", 0 and 1 become -1; with "0", only a 1 becomes 0. Any
			// exception is printed and nothing is saved.
			String replacedStatus = (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("0")) ? "1"
					: "-1";
			if (!status.equalsIgnoreCase("0")) {
				likeListPrefString = likeListPrefString.replace("{\"Like\":0,\"SongId\":" + songID
						+ "}", "{\"Like\":" + status + ",\"SongId\":" + songID + "}");
			}

			likeListPrefString = likeListPrefString.replace("{\"Like\":" + replacedStatus + ",\"SongId\":"
					+ songID + "}", "{\"Like\":" + status + ",\"SongId\":" + songID + "}");
			setPrefString(activity, pref_key, likeListPrefString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HashMap<String, String> getLikesFavFromPref(Activity activity, String prefString) {
		String likeListPrefString = getPrefString(activity, prefString);
		// nothing stored yet under that key: no likes
		return getLikeListFromString(likeListPrefString == null ? "[]" : likeListPrefString);
	}

	public static void setPrefString(Activity context, String key, String value) {
		// All helpers share the private "PrefFile" file; commit writes it synchronously.
		SharedPreferences prefs = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getPrefString(Activity context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		// Returns null when the key has never been set.
		return prefs.getString(key, null);
	}
}
