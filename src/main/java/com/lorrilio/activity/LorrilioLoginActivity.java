/*
 * Runs the email and password login screen and hands the Facebook choice back to the caller.
 * attemptLogin checks that the username looks like an email, hides the keyboard, sends message 1
 * to a LoginHandler, then passes that handler to AuthManager.login. The screen closes itself on
 * resume once AuthManager reports a login, and reapplies the orientation rule on create, resume
 * and configuration change. Session tracking starts in onStart and ends in onStop.
 */
package com.lorrilio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.util.SessionTracker;

public class LorrilioLoginActivity extends BaseDelegatingActivity implements View.OnClickListener, ActionBarOwner
{

    private Button facebookConnectButton;

    private EditText usernameText;
    private EditText passwordText;
    private Button loginButton;

    private Handler loginHandler;
    /**
     * Package-private so hideLoading can reach it; it stays null until hideLoading looks it up.
     */
    RelativeLayout loadingLayout;
    ImageView logoImage;
    AnimationDrawable loadingAnimation;

    // Hides the loading overlay, looking it up first if needed
    static void hideLoading(LorrilioLoginActivity activity)
    {
        // The lazy lookup lets callers hide the overlay even if the field was never set; if the
        // layout has no fb_loading view the field stays null and the call does nothing.
        if (activity.loadingLayout == null)
        {
            activity.loadingLayout = (RelativeLayout)activity.findViewById(R.id.fb_loading);
        }
        if (activity.loadingLayout != null)
        {
            activity.loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        

        setContentView(R.layout.activity_lorrilio_login);
        updateOrientation();

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_color));
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setLogo(R.drawable.app_logo);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.loginToLorrilioTitle);

        TextView formHeading = (TextView)findViewById(R.id.form_heading);
        formHeading.setText(Html.fromHtml("<b>Login</b> to access playlists and start rating!"));

        facebookConnectButton = (Button)findViewById(R.id.facebook_connect);
        facebookConnectButton.setText(Html.fromHtml("Connect with <b>Facebook</b>"));
        
        facebookConnectButton.setOnClickListener(this);

        usernameText = (EditText)findViewById(R.id.txtLoginUsername);
        passwordText = (EditText)findViewById(R.id.txtLoginPassword);    

        loginButton = (Button)findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        passwordText.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter on the password field submits; only ACTION_DOWN counts, so the matching
                // key-up does not start a second login.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Created last in onCreate; attemptLogin sends to it and hands it to AuthManager, so no
        // login can start before it exists.
        loginHandler = new LoginHandler(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        SessionTracker.startSession(this);
    }

    @Override
    protected void onStop()
    {
        SessionTracker.endSession(this);
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateOrientation();
        // Opening the screen while already logged in, or returning to it after a login, closes it
        // at once.
        if (AuthManager.instance.isLoggedIn())
        {
            finish();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding items, so the options menu is shown with no entries.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        // Reports every item as handled, home or not.
        return true;
    }

    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.facebook_connect:
                // Returns result code 1001 to the caller and closes; no Facebook login happens in
                // this activity.
                setResult(1001);
                finish();
                break;
            case R.id.btnLogin:
                attemptLogin();
                break;
        }
    }

    final void attemptLogin()
    {
        String username = usernameText.getText().toString();
        boolean emailCheck = true;
        if (username != null 
                && username.length() > 0 
                && -1 == username.indexOf(' ')
                && -1 == username.indexOf('\t')
                && -1 == username.indexOf('\n')
                && -1 != username.indexOf('@')
                && -1 != username.indexOf('.'))
        {
            emailCheck = true;
        } else {
            emailCheck = false;
        }
        
        if(emailCheck)
        {                	
            final InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(passwordText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Message 1 is queued before login starts, so it reaches the handler ahead of any
            // reply AuthManager posts to the same handler.
            loginHandler.sendEmptyMessage(1);
            AuthManager.instance.login(usernameText.getText().toString(), passwordText.getText().toString(), loginHandler);

        } else {
            new AlertDialog.Builder(LorrilioLoginActivity.this).setMessage("User name must be a valid email address")
                .setNeutralButton(R.string.ok, null).show();
        }
    }

    private void updateOrientation()
    {

        // Free rotation is allowed only when both landscape flags are set; otherwise the screen is
        // locked to portrait.
        setRequestedOrientation(LorrilioApplication.isLandscapeForAllActivities() && LorrilioApplication.isAllowLandscapeOrientation() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
