/*
 * Shows a list of music categories fetched from the server, and opens a category's albums when a
 * row is tapped. onCreate starts a background thread that runs callUrl; callUrl parses the JSON
 * into categoryById, a map sorted by numeric id, and then flattens it into the parallel items_name
 * and items_url arrays. The thread then posts to mHandler, so the adapter or an error dialog is
 * set up on the main thread, driven by the status code left in netConnection. onStart and onStop
 * open and close a FlurryAgent session, and onPause dismisses the progress dialog if it is still
 * showing.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends common_menu
{

    Handler								mHandler				= new Handler();
    private ProgressDialog				pd;

    /**
     * Keyed by the numeric category id, so iterating it yields categories in ascending id order
     * rather than response order.
     */
    private TreeMap<Integer, LinkedHashMap<String, String>>	categoryById			= new TreeMap<Integer, LinkedHashMap<String, String>>();
    private LinkedHashMap<String, String>		category;
    List<HashMap<String, String>>		maps					= new ArrayList<HashMap<String, String>>();
    LinkedHashMap<String, String>		ret						= new LinkedHashMap<String, String>();
    private List<Integer>				id						= new ArrayList<Integer>();
    String								top_songs[];
    int									json_length				= 0, count = 0;
    String								items_name[], items_url[];
    Activity							activity;
    Context								ctx;
    Context								context;
    TextView							label;
    boolean								free					= false;
    SharedPreferences					preferences;
    /**
     * Status code shared between the fetch thread and the posted UI runnable: 1 for success, 2 for
     * a missing or malformed response, 6 for a connection failure.
     */
    Integer								netConnection			= 1;

    @Override
    public void onCreate( Bundle icicle )
    {
        super.onCreate( icicle );
        context = this;
        preferences = getSharedPreferences( Constants.PREF_FILE_NAME, MODE_PRIVATE );
        setTitle( "All Music" );
        setContentView( R.layout.mainl );
        pd = Util.getProgressDialog( this, "Loading...", null );
        activity = this;
        Ads lorrilioAds = new Ads( Categories.this, activity );
        lorrilioAds.show( Categories.this, activity );
        final Categories categories = Categories.this;
        new Thread( new Runnable() {
            public void run()
            {
                // callUrl assigns netConnection itself and also returns it, so this assignment
                // holds the same value.
                netConnection = callUrl( Constants.CATEGORIES_URL, context );
                // The progress dialog is dismissed as soon as the fetch returns, whatever the
                // outcome, before any result reaches the screen.
                pd.dismiss();
                mHandler.post( new Runnable() {
                    public void run()
                    {
                        // Any other code leaves the list empty and shows nothing; once the screen
                        // is finishing, a failure shows nothing either.
                        if ( netConnection == 1 )
                        {
                            // The adapter reads items_name, which callUrl fills before returning
                            // 1.
                            setListAdapter( new IconicAdapter( categories ) );
                        }
                        else if ( netConnection == 2 && !isFinishing() )
                        {
                            new AlertDialog.Builder( context ).setTitle( "Please try again!!!!" ).setMessage(
                                    "Something went wrong while accessing the server" ).setNeutralButton( "Close",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick( DialogInterface dlg, int sumthin )
                                        {
                                            // The neutral button only closes the dialog, and the
                                            // empty list stays on screen.
                                            return;
                                        }
                                    } ).show();
                        }
                        else if ( netConnection == 6 && !isFinishing() )
                        {
                            new AlertDialog.Builder( context ).setMessage(
                                    "Either your internet is flaky or we are "
                                            + "having server issues :( Please try again after sometime!!" )
                                    .setNeutralButton( "Close", new DialogInterface.OnClickListener() {
                                        public void onClick( DialogInterface dlg, int sumthin )
                                        {
                                            return;
                                        }
                                    } ).show();
                        }
                    }
                } );
            }
        } ).start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Preferences are read again here because onStart also runs when the activity returns to
        // the foreground, not only after onCreate.
        preferences = this.getSharedPreferences( Constants.PREF_FILE_NAME, MODE_PRIVATE );
        String flurry_key = "";
        String app_type = preferences.getString( "APP_TYPE", "free" );
        // A missing APP_TYPE defaults to "free", so with no stored type the free key is used and
        // free becomes true.
        if ( app_type.equalsIgnoreCase( "free" ) )
        {
            free = true;
            flurry_key = preferences.getString( "FLURRY_FREE_KEY", "YOUR_FLURRY_API_KEY" );
        }
        else
        {
            flurry_key = preferences.getString( "FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY" );
        }
        // This session is closed by onEndSession in onStop, so the two calls bracket each visible
        // period of the screen.
        FlurryAgent.onStartSession( context, flurry_key );
        FlurryAgent.onEvent( "ALL_MUSIC_VIEW", null );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if ( pd != null && pd.isShowing() )
            pd.dismiss();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession( context );
    }

    @Override
    public void onListItemClick( ListView parent, View v, int position, long id )
    {
        // The target screen gets the whole URL and name arrays plus the tapped index, which is
        // valid for both because they are parallel and share one length.
        Intent albums = new Intent( this, cat_albums_list.class );
        Bundle b = new Bundle();
        b.putStringArray( "urls", items_url );
        b.putStringArray( "names", items_name );
        b.putInt( "position", position );
        albums.putExtras( b );
        startActivityForResult( albums, 7 );
    }

    /**
     * Row count comes from the items_name array given to ArrayAdapter, and each row shows the name
     * at its own index.
     */
    class IconicAdapter extends ArrayAdapter
    {
        Activity	context;
        HashMap<String, String>	ret	= new HashMap<String, String>();
        Context context2;

        IconicAdapter( Activity context )
        {
            super( context, R.layout.plain, items_name );
            this.context = context;
        }

        @SuppressWarnings( "unused" )
        public View getView( int position, View convertView, ViewGroup parent )
        {
            View row_inflated;
            // A new row is inflated on every call and convertView is not reused.
            row_inflated = View.inflate( context, R.layout.plain, null );
            TextView label = (TextView) row_inflated.findViewById( R.id.label );
            label.setText( items_name[position] );
            return ( row_inflated );
        }
    }

    /**
     * Fetches the category list and fills items_name / items_url.
     * Returns 1 on success, 2 on a missing or malformed response, 6 on a connection failure.
     */
    private Integer callUrl( String categories_url, Context context )
    {
        ServerAPIhandler ihandler = new ServerAPIhandler( categories_url, context );
        try
        {
            // The handler's response picks the result: null maps to 2, the marker "SF" (matched
            // ignoring case) maps to 6, and any other text is parsed as JSON.
            String response = ihandler.make_connection();
            if ( response == null )
            {
                netConnection = 2;
                return netConnection;
            }
            else if ( response.equalsIgnoreCase( "SF" ) )
            {
                netConnection = 6;
                return netConnection;
            }
            JSONObject json = new JSONObject( response );
            // names() and toJSONArray() return the keys and values in the same order, so index i
            // pairs each key with its value. Only the top-level "data" key is processed.
            JSONArray nameArray = json.names();
            JSONArray valArray = json.toJSONArray( nameArray );
            for ( int i = 0; i < valArray.length(); i++ )
            {
                String name = nameArray.getString( i );
                String value = valArray.getString( i );
                if ( name.equalsIgnoreCase( "data" ) )
                {
                    JSONObject jsonData = new JSONObject( value );
                    JSONArray nameData = jsonData.names();
                    JSONArray valueData = jsonData.toJSONArray( nameData );
                    for ( int j = 0; j < valueData.length(); j++ )
                    {
                        String n = nameData.getString( j );
                        String v = valueData.getString( j );
                        // The "Global" entry inside data is not a category and is skipped.
                        if ( n.equalsIgnoreCase( "Global" ) )
                        {
                            continue;
                        }
                        JSONObject jData = new JSONObject( v );
                        JSONArray nam = jData.names();
                        JSONArray val = jData.toJSONArray( nam );
                        // Holds only the field count of the most recently parsed category.
                        json_length = val.length();
                        category = new LinkedHashMap<String, String>();
                        for ( int k = 0; k < val.length(); k++ )
                        {
                            String homeNam = nam.getString( k );
                            String homeVal = val.getString( k );
                            // Only name and url survive, so any other fields in a category object
                            // are dropped.
                            if ( homeNam.equalsIgnoreCase( "name" ) || homeNam.equalsIgnoreCase( "url" ) )
                            {
                                category.put( homeNam, homeVal );
                            }
                        }
                        // Every key in data other than Global must be an integer string for this
                        // parse.
                        int idName = Integer.parseInt( n );
                        // A duplicate key replaces the earlier entry, but count and id still grow,
                        // so the arrays can be longer than categoryById and their tail stays null.
                        categoryById.put( idName, category );
                        id.add( idName );
                        count++;
                    }
                }
            }
            // Sized from count, which keeps growing on every call, while categoryById and id are
            // never cleared.
            top_songs = new String[count];
            items_name = new String[count];
            items_url = new String[count];
            try
            {
                // Example: data keys "12" (Pop) and "3" (Rock) give items_name {"Rock","Pop"},
                // because the TreeMap iterates by ascending id.
                Iterator<Map.Entry<Integer, LinkedHashMap<String, String>>> i = categoryById.entrySet().iterator();
                int k = 0;
                while ( i.hasNext() )
                {
                    ret = i.next().getValue();
                    items_name[k] = ret.get( "name" );
                    items_url[k] = ret.get( "url" );
                    k++;
                }
            }
            catch ( Exception e2 )
            {
                e2.printStackTrace();
            }
            // A response without a data key still reaches this point, leaving zero-length arrays
            // and an empty list.
            netConnection = 1;
        }
        catch ( IOException e1 )
        {
            // An I/O failure gets the same code as the "SF" response and shows the same dialog.
            netConnection = 6;
            e1.printStackTrace();
        }
        catch ( JSONException e )
        {
            netConnection = 2;
            e.printStackTrace();
        }
        return netConnection;
    }
}
