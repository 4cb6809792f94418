package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.lorrilio.free.lib.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Login screen of the older screens. It checks the user name and password at
 * Constants.LOGIN_URL (or registers a new user at Constants.REGISTER) and, when the server
 * accepts, leaves what every caller reads: "login" = "successful" in PrefFile and the one
 * (token, uid) row of tb_token in db_token. A refusal shows the server's message and changes
 * nothing.
 */
public class Login extends Activity
{
	Handler mHandler = new Handler();
	ProgressDialog pd;

	/** The form fields' names on the server, in the order the screens' fields are given. */
	private static final String[] FIELDS = { "username", "password", "email" };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showForm(R.layout.login_try, "Login", R.id.login_button, Constants.LOGIN_URL, R.id.txt_username, R.id.txt_password);
		findViewById(R.id.callregister).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				showForm(R.layout.register, "Register", R.id.register, Constants.REGISTER, R.id.txt_regusername,
						R.id.txt_regpassword, R.id.validEmail);
			}
		});
	}

	/** Shows the form; its button sends the fields (user name, password and e-mail, as given) to url. */
	private void showForm(int layout, String title, int button, final String url, final int... fields)
	{
		setContentView(layout);
		setTitle(title);
		findViewById(button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				String form = "";
				for(int i = 0; i < fields.length; i++)
					form += (i == 0 ? "" : "&") + FIELDS[i] + "=" + encode((EditText)findViewById(fields[i]));
				send(url, form);
			}
		});
	}

	private static String encode(EditText field)
	{
		try
		{
			return URLEncoder.encode(field.getText().toString().trim(), "UTF-8");
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/** Posts the form on a worker thread and handles the answer on the UI thread. */
	private void send(final String url, final String form)
	{
		pd = Util.getProgressDialog(this, "Loading...", null);
		new Thread(new Runnable()
		{
			public void run()
			{
				String response = null;
				try
				{
					response = ServerAPIhandler.fetch(url, null, form);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				final String answer = response;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						pd.dismiss();
						answered(answer);
					}
				});
			}
		}).start();
	}

	private void answered(String response)
	{
		String message = "Please check your internet connection and try again.";
		try
		{
			if(response != null)
			{
				JSONObject json = new JSONObject(response);
				if(json.optString("stat").equalsIgnoreCase("ok"))
				{
					JSONObject data = json.getJSONObject("data");
					store(data.getString("token"), data.getString("uid"));
					finish();
					return;
				}
				message = json.optString("message", "Login failed");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		new AlertDialog.Builder(this).setTitle("Login failed").setMessage(message)
				.setNeutralButton("Close", null).show();
	}

	/** Keeps the one token row and marks the user logged in. */
	private void store(String token, String uid)
	{
		SQLiteDatabase myDb = openOrCreateDatabase("db_token", MODE_PRIVATE, null);
		myDb.execSQL("create table if not exists tb_token (token CHAR(40), uid CHAR(40))");
		myDb.execSQL("delete from tb_token");
		myDb.execSQL("insert into tb_token (token, uid) values (?, ?)", new Object[] { token, uid });
		myDb.close();
		SharedPreferences.Editor editor = getSharedPreferences("PrefFile", MODE_PRIVATE).edit();
		editor.putString("login", "successful");
		editor.commit();
	}
}
