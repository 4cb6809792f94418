/*
 * Collects a feedback message and, on send, passes it to EmailHelper with a subject that ends in
 * the version name. The body gets the device name and OS release appended. A message equal to the
 * default text counts as unwritten: send then just closes, and back, home or discard close without
 * asking. Any other text makes leaving ask for confirmation first. Offline, the activity closes on
 * resume; online, it logs an analytics event.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.EmailHelper;

public class FeedbackActivity extends BaseDelegatingActivity implements ActionBarOwner {
	/**
	 * Default text from resources; the comparison is exact, so one changed character makes the
	 * message count as written.
	 */
	private String defaultMessage;
	private EditText messageField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupActionBar(getSupportActionBar());
		setTitle(R.string.sendFeedbackTitleLabel);
		this.messageField = (EditText) findViewById(R.id.feedback_message);
		this.defaultMessage = getResources().getString(R.string.defaultMessage);
	}

    @Override
    public void onBackPressed() {
    	exitFeedback();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.feedback_menu, menu); 
    	// The partner item is kept only for partner subscribers.
    	if (!SubscriptionManager.instance.isPartnerEnabled()) {
    		menu.removeItem(R.id.subscription_partner);
    	}
    	return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.sendMenuId:
			String messageText = getMessageText();
			if (!isDefaultMessage(messageText)) {				
				LorrilioApplication application = (LorrilioApplication)getApplication();
                String subject = getResources().getString(R.string.feedbackEmailSubject) + application.getVersionName();
                messageText += "\n\n\nMy device info:\n\nDevice Name [" + Build.DEVICE + "]\nOS Version [" + Build.VERSION.RELEASE + "]";
                // Subscribers with a non-empty e-mail get an address tagged with it; everyone else
                // gets the plain support address.
                String address = null;
                if (!TextUtils.isEmpty(SubscriptionManager.instance.getEmail())) {
                	address = getSupportAddress();
                } else {
                	address = "android@support.example";
                }
                EmailHelper.sendEmail(this, address, subject, messageText);
			} 	
			// Closes whether or not anything was sent.
			finish();
	    	break;
	    case android.R.id.home:
	    case R.id.discardMenuId:
	    	exitFeedback();
	    	break;
		}
		return true;
	}

	// Builds a support address tagged with the subscriber's e-mail, with unsafe characters replaced
	private static String getSupportAddress() {
		String email = SubscriptionManager.instance.getEmail().toLowerCase();
		int length = email.length();
		for (int index = 0; index < length; index++) {
			char ch = email.charAt(index);
			if (!Character.isLetterOrDigit(ch) && !(ch == '_') && !(ch == '-') && !(ch == '.')) {
				email = email.replace(ch, '_');
			}
		}
		return String.format("android+gold_%s@support.example", email);
	}

    /**
     * Sets the logo and up navigation; the resulting android.R.id.home selection is routed to
     * exitFeedback.
     */
    @Override
    public final void setupActionBar(ActionBar actionBar) {
	    	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_color));
	    	actionBar.setDisplayShowHomeEnabled(true);
	    	actionBar.setHomeButtonEnabled(true);
	    	actionBar.setLogo(R.drawable.app_logo);
	    	actionBar.setDisplayUseLogoEnabled(true);
	    	actionBar.setDisplayHomeAsUpEnabled(true);
    }
	
    
	private void exitFeedback() {
		
		// The dialog ignores back and outside taps: discard finishes, and the other button only
		// closes the dialog and keeps the text.
		String messageText = getMessageText();
		if (!isDefaultMessage(messageText)) {
	    	AlertDialog.Builder adb=new AlertDialog.Builder(this);
    	    adb.setMessage(R.string.cancelSendFeedbackMessage);
    	    adb.setCancelable(false);
    	    adb.setPositiveButton(R.string.feedbackDiscardButtonLabel, new DialogInterface.OnClickListener() { 
                @Override
                public final void onClick(DialogInterface dialog, int id) {
        	    	finish();
                }
            });
    	    adb.setNegativeButton(R.string.feedbackCancelButton, null);
    	    adb.show();
		} else {
			finish();
		}
	}

	private String getMessageText() {
		return messageField.getText().toString();
	}

	private boolean isDefaultMessage(String messageText) {		
		return this.defaultMessage.equals(messageText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Sending needs a connection, so the screen closes whenever it resumes offline.
        if (NetworkUtils.isOffline(this))
        {
        	finish();
        }
        else
        {
        	AnalyticsLogger.instance.logEvent(getString(R.string.sendFeedbackMenuLabel));
        }
	}
}
