/*
 * Holds a list row and looks up each child view on first request, caching it so later calls skip
 * findViewById. A getter returns null when the row has no view with that id, and then repeats the
 * lookup on the next call.
 */
package com.lorrilio.free.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches useful references for the specified View
 */
public class ViewWrapper {

   private View base;
    private TextView song_name;
    private ImageView icon;
    private TextView singer_name;
    private TextView time;
    private TextView createdAt;

    /**
     * Only the root is stored here; no lookup happens until a getter is called.
     */
    public ViewWrapper(View base) {
        this.base = base;
        } 

    TextView getSongName() {
        if(song_name==null) {
        	song_name = (TextView) base.findViewById(R.id.label);
        }
        return song_name;
    }
    
    ImageView getIcon() {
        if(icon==null) {
        	icon = (ImageView) base.findViewById(R.id.icon);
        }
        return icon;

    }
    
    TextView getSingerName() {
        if(singer_name==null)  {
        	singer_name = (TextView) base.findViewById(R.id.singer_name_exclusive);
        }
        return singer_name;
    }
    
    TextView getTime() {
        if(time==null) {
        	time = (TextView) base.findViewById(R.id.time);
        }
        return time;
    }

    TextView getCreatedAt() {
        if (createdAt == null) {
        	createdAt = (TextView) base.findViewById(R.id.createdAt);
        }
        return createdAt;
    }
}
