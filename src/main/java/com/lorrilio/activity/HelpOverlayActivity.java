/*
 * Shows a help overlay whose layout comes from the "helpOverlayLayoutId" extra, with the swipe
 * help as default. It records in PreferenceStore that the swipe or radio help was shown, and any
 * tap on the overlay closes it. Radio layouts get messages with inline icons built through
 * SpanImageHelper. A SessionTracker session spans onStart to onStop.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.free.app.R;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.SessionTracker;
import com.lorrilio.util.SpanImageHelper;

public class HelpOverlayActivity extends Activity implements ActionBarOwner {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        final int layoutId = getIntent().getIntExtra("helpOverlayLayoutId", R.layout.activity_help_overlay_swipe);
        // The flag is written before the layout is shown, so it is set even if the user leaves at
        // once; any other layout id sets no flag.
        if (R.layout.activity_help_overlay_swipe == layoutId) {
	        PreferenceStore.setBoolean(this, "isSwipeHelpShown", true);
        } else if (R.layout.activity_help_overlay_radio == layoutId) {
        	PreferenceStore.setBoolean(this, "isRadioHelpShown", true);
        }
        setContentView(layoutId); 

        final View overlay = findViewById(R.id.helpOverlay);
		// Radio with images
		TextView textView = (TextView)findViewById(R.id.radioMessageWithImages1);
		// Views missing from the chosen layout come back null, so each radio message is built only
		// where the layout has it.
		if (textView != null) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.help_overlay_radio_text1));
			spannableStringBuilder.append(" ");
			// index points at the space appended next, which receives the icon; e.g. a
			// 10-character text plus one space gives index 11. The spaces around it keep the icon
			// apart from the words.
			int index = spannableStringBuilder.length();
			spannableStringBuilder.append(" ");
			SpanImageHelper.appendImageSpan(this, spannableStringBuilder, index, R.drawable.btn_radio_normal, 0);
			spannableStringBuilder.append(" ");
			spannableStringBuilder.append(getResources().getString(R.string.help_overlay_radio_text2));
			textView.setText(spannableStringBuilder);
		}

		textView = (TextView)findViewById(R.id.radioMessageWithImages2);
		if (textView != null) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
			spannableStringBuilder.append(" ");
			int index = spannableStringBuilder.length();
			spannableStringBuilder.append(" ");
			SpanImageHelper.appendImageSpan(this, spannableStringBuilder, index, R.drawable.radio_icon_likes, 1);
			spannableStringBuilder.append(" ");
			// getText keeps any styling in the resource, which getString would drop.
			spannableStringBuilder.append(getText(R.string.help_overlay_radio_text4));
			textView.setText(spannableStringBuilder);
		}
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	SessionTracker.startSession(this);
    }
    
    @Override
    protected void onStop() {
    	// Closes the session opened in onStart before the activity stops.
    	SessionTracker.endSession(this);
    	super.onStop();
    }
}
