package com.lorrilio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local store. Tracks are kept under their server id; album rows hold every track
 * list (albums, playlists and named lists such as a tab's songs, told apart by entityType and
 * listKey), trackListEntry orders tracks in a list.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "lorrilio.db";
    private static final int VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    /**
     * The helper of this application (a new application, as each test run has, gets its own).
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY, serverId INTEGER, title TEXT,"
            + " albumName TEXT, singerName TEXT, duration INTEGER, likesCount INTEGER,"
            + " imageUrlText TEXT, urlPath TEXT, streamUrl TEXT, localPath TEXT, size INTEGER,"
            + " downloadPermission INTEGER, downloadQueued INTEGER)");
        db.execSQL("CREATE TABLE trackListEntry (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " trackListId INTEGER, trackId INTEGER, trackListIndex INTEGER)");
        db.execSQL("CREATE TABLE userInfoTrack (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " userId INTEGER, trackId INTEGER, likeStatus INTEGER, favorite INTEGER)");
        db.execSQL("CREATE TABLE album (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER,"
            + " entityType TEXT, listKey TEXT, name TEXT, subtitle TEXT, imageUrlText TEXT,"
            + " likesCount INTEGER, userId INTEGER, description TEXT, privacy TEXT, created TEXT,"
            + " modified TEXT)");
        db.execSQL("CREATE TABLE userInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " serverId INTEGER, name TEXT, photoUrl TEXT)");
        db.execSQL("CREATE TABLE playerQueue (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " trackId INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE radioStream (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " stationId TEXT, stationName TEXT, imageUrlText TEXT, pageUrl TEXT)");
        db.execSQL("CREATE TABLE pqBackup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " trackId INTEGER, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Row count of one table, as the debug screen lists them.
     */
    public long getRowCount(String table) {
        return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }
}
