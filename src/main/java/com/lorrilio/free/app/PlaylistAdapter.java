/*
 * Binds AlbumRow entries to playlist rows and opens a SongExtraPage activity carrying the chosen
 * entry's song and album fields. getView reuses a recycled row's TextWrapper from its tag and
 * fills the two text fields. It then stamps the row's position onto its option and delete buttons,
 * so click handlers read the index when clicked. The delete handler changes the items list
 * directly and then refreshes the list. ir and mPos are overwritten by every bind and click, so
 * they hold only the latest value.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

class PlaylistAdapter extends ArrayAdapter<AlbumRow> implements AdapterView.OnItemClickListener{
    
    
    /**
     * Activity used both to inflate rows and to start SongExtraPage.
     */
    Activity context;
    Context context2;
    private ArrayList<AlbumRow> items;
    AlbumRow ir;
    TextWrapper wrapper;
    Integer mPos;
    
      
    
    PlaylistAdapter(Activity context, ArrayList<AlbumRow> items) {
        super(context, R.layout.album_row, items);
        this.context = context;
        this.items = items;
       
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        // A null convertView means no recycled row exists; otherwise the TextWrapper stored on the
        // recycled row's tag saves repeating the view lookups.
        if(convertView == null) {
            
                row=View.inflate(context, R.layout.playlist_album_row, null);
                wrapper = new TextWrapper(row);
                row.setTag(wrapper);
         
          }else{
            row = convertView;
            wrapper = (TextWrapper) row.getTag();
        }
       
        ir = items.get(position);
        mPos = position;
       
        wrapper.getSongName().setText(ir.getSongName());
      
        
        wrapper.getSingerName().setText(ir.getSingerName());
        
        
        final Button btn = (Button)row.findViewById(R.id.option);
        
        final Button delete = (Button)row.findViewById(R.id.deleletePlaylist);
        
        // Tags are set on every bind because recycled rows still carry their old position; for
        // example, a row reused for position 5 must no longer report 2.
        Integer pos = position;
        delete.setTag(pos);
        
        btn.setTag(pos);
        
        
        
        delete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               mPos = (Integer)v.getTag();
               // intValue makes this List.remove(int), which removes by index; passing the Integer
               // would call remove(Object) and search for an equal element instead.
               items.remove(mPos.intValue());
               // Redrawing rebinds the remaining rows, so their button tags shift to match the new
               // indices.
               notifyDataSetChanged();
               notifyDataSetInvalidated(); 
                
            }
            
        });
        
        
        
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                mPos = (Integer)v.getTag();
                ir = items.get(mPos);
                Intent extraSongPage = new Intent(context, SongExtraPage.class);
                b.putString("songName", ir.getSongName());
                b.putString("singerName", ir.getSingerName());
                b.putString("songId", ir.getSongId());
                b.putString("link", ir.getLink());
                
                b.putString("albumLink", ir.getAlbumLink());
                b.putString("albumName", ir.getAlbumName());
                b.putString("imageUrl", ir.getImageUrl());
                extraSongPage.putExtras(b);
                context.startActivity(extraSongPage);
            
            }
            
        });
        
       
        
        
        
        return row;
       
        
    }
    
    
  

/**
 * Handles taps on the row body when registered as the list's item listener, sending the same keys
 * as the option button's handler except imageUrl.
 */
@Override
public void onItemClick(AdapterView<?> parent, View viewClicked, int pos,
        long id) {
    
    
    Bundle b = new Bundle();
    
    ir = items.get(pos);
    Intent extraSongPage = new Intent(context, SongExtraPage.class);
    b.putString("songName", ir.getSongName());
    b.putString("singerName", ir.getSingerName());
    b.putString("songId", ir.getSongId());
    b.putString("link", ir.getLink());
    
    b.putString("albumLink", ir.getAlbumLink());
    b.putString("albumName", ir.getAlbumName());
   
    extraSongPage.putExtras(b);
    context.startActivity(extraSongPage);
    
    
    
    
}
    

    
 }
