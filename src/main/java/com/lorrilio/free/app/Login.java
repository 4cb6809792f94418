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
import android.widget.Button;
import android.widget.EditText;

import com.lorrilio.free.lib.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showLogin();
	}

	private void showLogin()
	{
		setContentView(R.layout.login_try);
		setTitle("Login");
		final EditText name = (EditText)findViewById(R.id.txt_username);
		final EditText password = (EditText)findViewById(R.id.txt_password);
		((Button)findViewById(R.id.login_button)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				send(Constants.LOGIN_URL, "username=" + encode(name) + "&password=" + encode(password));
			}
		});
		findViewById(R.id.callregister).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				showRegister();
			}
		});
	}

	private void showRegister()
	{
		setContentView(R.layout.register);
		setTitle("Register");
		final EditText name = (EditText)findViewById(R.id.txt_regusername);
		final EditText password = (EditText)findViewById(R.id.txt_regpassword);
		final EditText email = (EditText)findViewById(R.id.validEmail);
		((Button)findViewById(R.id.register)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				send(Constants.REGISTER, "username=" + encode(name) + "&password=" + encode(password)
						+ "&email=" + encode(email));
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
					response = post(url, form);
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

	private static String post(String url, String form) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
		conn.setReadTimeout(Constants.READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int read;
		while((read = in.read(b)) != -1)
			body.write(b, 0, read);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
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
