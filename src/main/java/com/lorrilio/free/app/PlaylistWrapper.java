/*
 * Finds and caches a playlist row's name, description and icon views, so after a successful
 * lookup, later calls skip findViewById. Each instance is bound to one row view passed to the
 * constructor.
 */
package com.lorrilio.free.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaylistWrapper {
    
    private View base;
    private TextView song_name;
    private TextView singer_name;
    private ImageView icon;
    
  public PlaylistWrapper(View base) {
      
      this.base = base;
  }
    
    /**
     * Lookup happens only while the cached field is null; if the id isn't in the layout, the null
     * result isn't kept and each call searches again.
     */
    TextView getSongName() {  
          if(song_name == null) {  
              song_name = (TextView) base.findViewById(R.id.playlist_name);
          }  
          return song_name;  
      }
    
    
    
          ImageView getIcon() {  
          if(icon == null) {  
              icon = (ImageView) base.findViewById(R.id.playlist_icon);
          }  
          return icon;  
      } 
   
      TextView getSingerName() {  
          if(singer_name == null) {  
              singer_name = (TextView) base.findViewById(R.id.playlist_desc);
          }  
          return singer_name;  
      }
      
}
