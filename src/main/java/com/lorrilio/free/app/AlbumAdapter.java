/*
 * Binds each AlbumRow's song and singer names into an album_row view. Clicking the row's option
 * button or the list item opens SongExtraPage, with the row's fields passed in a Bundle. getView
 * reuses recycled rows through a TextWrapper kept in the view tag. It also tags each button with
 * its position, so a click reads the right row.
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

class AlbumAdapter extends ArrayAdapter<AlbumRow> implements AdapterView.OnItemClickListener{
	private ArrayList<AlbumRow> items;	
	/**
	 * ir and mPos are shared scratch fields rewritten by every getView and click, so they hold
	 * only the last row touched.
	 */
	AlbumRow ir=null;
	Context context2;
	Activity context;
	TextWrapper wrapper;
	Integer mPos;
	
	
	AlbumAdapter(Activity context, ArrayList<AlbumRow> items) {
	    super(context, R.layout.album_row, items);
	    this.context=context;
	    this.items=items;
	    
	  }

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		View row=convertView;
		
		if(row==null) {			
		      row=View.inflate(context, R.layout.album_row, null);
		   	  wrapper=new TextWrapper(row);
		   	  row.setTag(wrapper);
		    }	
		    
		    else {
		    	wrapper=(TextWrapper)row.getTag();	
		    }	
	    
	    ir=items.get(position);
	    mPos=position;
	    wrapper.getSongName().setText(ir.getSongName());
	    wrapper.getSingerName().setText(ir.getSingerName());
	    
	    Button btn= (Button) row.findViewById(R.id.option);
	    // The click handler reads the position back from this tag, not from mPos. By click time
	    // mPos points at whichever row was bound last.
	    btn.setTag(mPos);
	    btn.setOnClickListener(new View.OnClickListener() {
     	   
     	   public void onClick(View v) {
     		   Bundle b= new Bundle();
     		   mPos=(Integer) v.getTag();
		  		ir=items.get(mPos);
		  		Intent extraSongPage= new Intent(context,SongExtraPage.class);
		  		
		  		b.putString("songName", ir.getSongName());
		  		b.putString("singerName", ir.getSingerName());
		  		b.putString("songId",ir.getSongId() );
		  		b.putString("link", ir.getLink());
		  		b.putString("albumLink", ir.getAlbumLink());
		  		b.putString("albumName", ir.getAlbumName());
		  		b.putString("imageUrl", ir.getImageUrl());
		  		extraSongPage.putExtras(b);
		  		context.startActivity(extraSongPage);
     		   
     	   }
	    });
	    
	    return(row);
	  }

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position,
			long id) {
		Bundle b= new Bundle();
  		ir=items.get(position);
  		// This path puts the same extras as the button path except imageUrl, which it leaves out.
  		Intent extraSongPage= new Intent(context,SongExtraPage.class);
  		
  		b.putString("songName", ir.getSongName());
  		b.putString("singerName", ir.getSingerName());
  		b.putString("songId",ir.getSongId() );
  		b.putString("link", ir.getLink());
  		b.putString("albumLink", ir.getAlbumLink());
  		b.putString("albumName", ir.getAlbumName());
  		extraSongPage.putExtras(b);
  		context.startActivity(extraSongPage);
	  
		
	}
}
