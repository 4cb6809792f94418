/*
 * Turns incoming view intents into screens of the app. A link intent goes through extractUrl,
 * which pulls a URL out of a custom-scheme, direct-site or query-wrapped URI. On a background
 * thread, parseEntityInfo then maps that URL to an entity name, a server id and a target activity.
 * Player targets go through startEntityOrConfirm, which asks on the UI thread before interrupting
 * active playback; the playlist, album and radio screens are started directly. Notification
 * intents instead build an explicit launcher intent from their pushAction extra. Other activities
 * can reach the same link path through handleIntent.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.free.app.R;
import com.lorrilio.j.EntityUrlDecoder;
import com.lorrilio.model.EntityInfo;
import com.lorrilio.util.AnalyticsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class IntentUriHandlerActivity extends Activity implements ActionBarOwner {

	private static final String LOG_TAG = IntentUriHandlerActivity.class.getSimpleName();

	private static String extractUrl(Intent intent) {
		String urlText = null;
		if (intent != null) {
			final Uri uri = intent.getData();
			if (uri != null) {
				if ("lorrilio".equals(uri.getScheme())) {
					try {
						final String uriText = uri.toString();
						if (uriText.startsWith("lorrilio://resource/")) {
							final String data = uriText.substring(20);
							urlText = URLDecoder.decode(data, "UTF-8");
						} else if (uriText.startsWith("lorrilio:resource/")) {
							// Drop the 18-character "lorrilio:resource/" prefix, the form without
							// "//". Any other lorrilio URI leaves urlText null.
							final String data = uriText.substring(18);
							urlText = URLDecoder.decode(data, "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						// can't happen
					}
				} else {
					final String host = uri.getHost();
					// If the intent is directly sent to the site, the URL is used as is
					if (host != null && host.toLowerCase().indexOf("tune.example") > 0){
						urlText = uri.toString();
					} else {
						final List<String> urls = uri.getQueryParameters("u");
						if (urls != null && urls.size() > 0) {
							urlText = urls.get(0);
							final int quest = urlText.indexOf('?');
							if (-1 != quest) {
								urlText = urlText.substring(0, quest);
							}
						}
						if (urlText == null) {
							// Handles a link wrapped one level deeper: the url parameter holds
							// another URI, and that URI's own u parameter is the target.
							final List<String> nestedUrls = uri.getQueryParameters("url");
							if (nestedUrls != null && nestedUrls.size() > 0) {
								final Uri remoteUrl = Uri.parse(nestedUrls.get(0));
								final List<String> targetUrls = remoteUrl.getQueryParameters("u");
								if (targetUrls != null && targetUrls.size() > 0) {
									urlText = targetUrls.get(0);
									final int question = urlText.indexOf('?');
									if (-1 != question) {
										urlText = urlText.substring(0, question);
									}
								}
							}
						}
					}
				}
			}
		}
		return urlText;
	}

	private static EntityInfo parseEntityInfo(final String urlText) {
		EntityInfo info = null;
		if (urlText != null) {
			try {
				// The path structure forward slash separated
				if (urlText.startsWith("http://www.tune.example/a/")) {
					info = new EntityInfo("album", urlText.substring(26));
					info.entityClass = AlbumActivity.class;
				} else if (urlText.startsWith("http://www.tune.example/s/")) {
					info = new EntityInfo("playlist", urlText.substring(26));
					info.entityClass = PlaylistActivity.class;
				} else if (urlText.startsWith("http://www.tune.example/r/")) {
					info = new EntityInfo("radiostation", urlText.substring(26));
					info.entityClass = RadioStationsActivity.class;
				} else {
					// Opaque encoded link: strip any query before decoding it
					int end = urlText.indexOf('?');
					// The query is dropped only when '?' is past index 0. A decoded name other
					// than album, playlist, radiostation or song keeps whatever entityClass the
					// decoder set.
					EntityInfo entityInfo = EntityUrlDecoder.decode(((end > 0) ? urlText.substring(0, end) : urlText));
					if (entityInfo != null) {
						final String name = entityInfo.getName();
						if ("album".equals(name)) {
							entityInfo.entityClass = AlbumActivity.class;
						} else if ("playlist".equals(name)) {
							entityInfo.entityClass = PlaylistActivity.class;
						} else if ("radiostation".equals(name)) {
							entityInfo.entityClass = RadioStationsActivity.class;
						} else if ("song".equals(name)) {
							entityInfo.entityClass = PlayerActivity.class;
						}
					}
					info = entityInfo;
				}
			} catch (final NumberFormatException e) {
				info = null;
			}
		}
		return info;
	}

	/**
	 * Replaces rather than appends to the player queue; the flag only takes effect for
	 * PlayerActivity.
	 */
	static void startEntityActivity(final Activity activity, final Class<?> targetClass, final EntityInfo info) {
		startEntityActivityAppending(activity, targetClass, info, false);
	}

	/**
	 * PlayerActivity gets playNow, the entity's own name as entityType, the server id and the
	 * append flag, plus isUserPlaylist false for playlists. REORDER_TO_FRONT brings an already
	 * running player instance forward. The playlist, album and radio screens get a fixed
	 * entityType, the server id and startPlayingIfQuiet. Any other class starts nothing. Finishing
	 * the calling activity is left to the caller.
	 */
	static void startEntityActivityAppending(final Activity activity, final Class<?> targetClass, final EntityInfo info, final boolean append) {
		final Intent myIntent = new Intent(activity, targetClass);
		if (PlayerActivity.class == targetClass) {
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			myIntent.putExtra("lorrilioAction", "playNow");
			myIntent.putExtra("entityType", info.getName());
			if ("playlist".equals(info.getName())) {
				myIntent.putExtra("isUserPlaylist", false);
			}
			myIntent.putExtra("serverId", info.getValue());
			myIntent.putExtra("appendToExistingPlayerQueue", append);
			activity.startActivity(myIntent);
		} else if (PlaylistActivity.class == targetClass) {
			myIntent.putExtra("entityType", "playlist");
			myIntent.putExtra("serverId", info.getValue());
			myIntent.putExtra("startPlayingIfQuiet", true);
			activity.startActivity(myIntent);
		} else if (AlbumActivity.class == targetClass) {
			myIntent.putExtra("entityType", "album");
			myIntent.putExtra("serverId", info.getValue());
			myIntent.putExtra("startPlayingIfQuiet", true);
			activity.startActivity(myIntent);
		} else if (RadioStationsActivity.class == targetClass) {
			myIntent.putExtra("entityType", "radiostation");
			myIntent.putExtra("serverId", info.getValue());
			myIntent.putExtra("startPlayingIfQuiet", true);
			activity.startActivity(myIntent);
		}
	}

	/**
	 * When nothing is playing, this starts the target at once and finishes the activity. Otherwise
	 * it chooses one of four dialogs from the current mode (radio or on-demand) and whether the
	 * new entity is a radio station. Every button and list item handled below finishes the
	 * activity, and only the confirming ones start the target.
	 */
	static void startEntityOrConfirm(final Activity activity, final Class<?> targetClass, final EntityInfo info) {
		if (!PlaybackController.instance.hasActivePlayback()) {
			startEntityActivity(activity, targetClass, info);
			activity.finish();
		} else {
			// Triggered the activity from an external link, need to ensure dialog on main thread
			activity.runOnUiThread(
				new Runnable() {
					public void run() {
						// The new entity's type and the current playback mode together pick the
						// dialog.
						final boolean isRadioStation = "radiostation".equals(info.getName());
						if (PlaybackController.instance.isRadioMode()) {
							// Radio currently playing
							if (isRadioStation) {
								// Radio interrupting radio
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(R.string.confirm_switch_radio_station).setCancelable(true).setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											startEntityActivity(activity, targetClass, info);
											activity.finish();
										}
									}
								);
								builder.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											activity.finish();
										}
									}
								);
								builder.show();
							} else {
								// Interrupting radio with on-demand
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(R.string.confirm_stop_radio_station).setCancelable(true).setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											// Only this path clears radio mode, and it does so
											// before the target is started.
											PlaybackController.instance.setRadioMode(false);
											startEntityActivity(activity, targetClass, info);
											activity.finish();
										}
									}
								);
								builder.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											activity.finish();
										}
									}
								);
								builder.show();
							}
						} else {
							if (isRadioStation) {
								// Play is on demand and playing a radio station
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(R.string.start_listening_to_radio_station).setCancelable(true).setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											startEntityActivity(activity, targetClass, info);
											activity.finish();
										}
									}
								);
								builder.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											activity.finish();
										}
								});
								builder.show();
							} else {
								// On demand playing on demand
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(R.string.confirm_switch_content).setCancelable(true);
								// The order of the items in append_or_replace must match these
								// indices. Index 0 appends and index 1 replaces; any other index
								// neither starts the target nor finishes the activity.
								builder.setItems(R.array.append_or_replace,
									new DialogInterface.OnClickListener() {
										// The 'which' argument contains the index position of the selected item
										public void onClick(DialogInterface dialog, int which) {
											if (which == 0) {
												// Append to the existing queue
												dialog.dismiss();
												startEntityActivityAppending(activity, targetClass, info, true);
												activity.finish();
											} else if (which == 1) {
												// Replace the existing queue (and don't append)
												dialog.dismiss();
												startEntityActivity(activity, targetClass, info);
												activity.finish();
											}
										}
									}
								);
								builder.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											activity.finish();
										}
									}
								);
								builder.show();
							}
						}
					}
				}
			);
		}
	}


	/**
	 * Opens nothing when no URL can be extracted or it maps to no valid id, and then closes the
	 * link screen. Parsing runs on a new thread, so startActivity and finish are called from that
	 * thread, except for the dialogs.
	 */
	private static void resolveInBackground(final Activity activity, final Intent intent) {
		// A null URL closes the link screen at once on the calling thread. Otherwise parsing runs
		// on a worker thread at background priority.
		final String urlText = extractUrl(intent);
		if (null != urlText) {
			// Resolve the link off the UI thread
			(new Thread(
				new Runnable() {
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						EntityInfo info = parseEntityInfo(urlText);
						if (info == null) {
							// Link could not be resolved; nothing to open
							closeLinkScreen(activity);
						} else {
							// Ignore links without a valid server id
							if (info.getValue() > 0) {
								// Ids of zero or below never reach this point. If the entity has
								// no entityClass, the player is the default target. Only player
								// targets go through the confirm dialogs; the other screens open
								// directly and start playing if nothing is playing.
								Class<?> targetClass = info.entityClass;
								if (targetClass == null) {
									targetClass = PlayerActivity.class;
								}
								if (targetClass.equals(PlayerActivity.class)) {
									startEntityOrConfirm(activity, targetClass, info);
								} else {
									startEntityActivity(activity, targetClass, info);
									// Here finish is called on whatever activity was passed in,
									// including one that handed on a link through handleIntent,
									// which closeLinkScreen would have left open.
									activity.finish();
								}
							} else {
								closeLinkScreen(activity);
							}
						}
					}
				}
			)).start();
		} else {
			closeLinkScreen(activity);
		}
	}

	/** The link screen has nothing to show; another screen handing on a link stays open. */
	private static void closeLinkScreen(Activity activity) {
		if (activity instanceof IntentUriHandlerActivity) {
			activity.finish();
		}
	}

	/**
	 * A null intent is ignored. The notification scheme is not checked here, so any data URI is
	 * treated as a link.
	 */
	public static void handleIntent(Activity activity, Intent intent) {
		if (intent != null) {
			resolveInBackground(activity, intent);
		}
	}

	/**
	 * Notification URIs (scheme starting with "com.lorrilio.notification") are turned into an
	 * explicit launcher intent. Any other URI is treated as an external link. An intent without
	 * data does nothing.
	 */
	private void handleLaunchIntent(Intent intent) {
		// eventLabel stays null for the tab, radio, subscribe and unknown actions, so only app
		// update, message, album and playlist pushes are tracked.
		String eventLabel = null;
		if (intent != null) {
			Uri intentData = intent.getData();
			if (intentData != null) {
				String scheme = intentData.getScheme();
				if (scheme != null && scheme.startsWith("com.lorrilio.notification")) {
					// PopularActivity is the default target. The three tab actions keep it and
					// only add a currentTab title from resources, and so does any unknown or
					// missing pushAction.
					String clsName = "com.lorrilio.activity.PopularActivity";
					Intent startIntent = new Intent(Intent.ACTION_MAIN, null);
					startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					// setFlags replaces any earlier flags, leaving only NEW_TASK.
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// -1 marks a missing serverId. Album and playlist pushes finish without
					// starting anything unless the id is positive, while RadioStation passes the
					// value on as is.
					long serverId = intent.getLongExtra("serverId", -1L);
					String action = intent.getStringExtra("pushAction");
					if ("com.lorrilio.action.VersionUpdate".equals(action)) {
						clsName = "com.lorrilio.free.app.FrontPage";
						// Update and message pushes store their header and message in
						// LorrilioApplication and then start FrontPage; the flag is true only for
						// an update.
						LorrilioApplication.setPushIsAppUpdate(true);
						LorrilioApplication.setPushNotificationHeader(intent.getStringExtra("pushNotificationHeader"));
						LorrilioApplication.setPushNotificationMessage(intent.getStringExtra("pushNotificationMessage"));
						eventLabel = "app_update";
					} else if ("com.lorrilio.action.MessageDialog".equals(action)) {
						clsName = "com.lorrilio.free.app.FrontPage";
						LorrilioApplication.setPushIsAppUpdate(false);
						LorrilioApplication.setPushNotificationHeader(intent.getStringExtra("pushNotificationHeader"));
						LorrilioApplication.setPushNotificationMessage(intent.getStringExtra("pushNotificationMessage"));
						eventLabel = "message";
					} else if ("com.lorrilio.action.Album".equals(action)) {
						if (serverId <= 0L) {
							finish();
							return;
						}
						clsName = "com.lorrilio.activity.AlbumActivity";
						startIntent.putExtra("entityType", "album");
						startIntent.putExtra("serverId", serverId);
						startIntent.putExtra("startPlayingIfQuiet", true);
						eventLabel = "album";
					} else if ("com.lorrilio.action.Playlist".equals(action)) {
						if (serverId <= 0L) {
							finish();
							return;
						}
						clsName = "com.lorrilio.activity.PlaylistActivity";
						startIntent.putExtra("entityType", "playlist");
						startIntent.putExtra("serverId", serverId);
						startIntent.putExtra("startPlayingIfQuiet", true);
						eventLabel = "playlist";
					} else if ("com.lorrilio.action.NewReleases".equals(action)) {
						startIntent.putExtra("currentTab", this.getResources().getString(R.string.newRelease));
					} else if ("com.lorrilio.action.PopularPlaylist".equals(action)) {
						startIntent.putExtra("currentTab", this.getResources().getString(R.string.top_playlist));
					} else if ("com.lorrilio.action.TopSongs".equals(action)) {
						startIntent.putExtra("currentTab", this.getResources().getString(R.string.top_songs));
					} else if ("com.lorrilio.action.RadioStation".equals(action)) {
						clsName = "com.lorrilio.activity.RadioStationsActivity";
						startIntent.putExtra("entityType", "radiostation");
						startIntent.putExtra("serverId", serverId);
						startIntent.putExtra("startPlayingIfQuiet", true);
						startIntent.putExtra("entityType", "radiostation");
						startIntent.putExtra("serverId", serverId);
						startIntent.putExtra("lorrilioAction", "playNow");
					} else if ("com.lorrilio.action.RadioStations".equals(action)) {
						clsName = "com.lorrilio.activity.RadioStationsActivity";
					} else if ("com.lorrilio.action.Subscribe".equals(action)) {
						clsName = "com.lorrilio.activity.SelectSubscriptionActivity";
						startIntent.putExtra("com.lorrilio.subscription.type", "com.lorrilio.subscription.type.default");
						startIntent.putExtra("com.lorrilio.subscripion.source", "pushNotification");
					}
					if (eventLabel != null) {
						// serverId is -1 here when the push carried none, for example for an
						// update or message push without an id.
						AnalyticsLogger.instance.trackPushNotification(eventLabel, serverId);
					}
					// The component is set in the "com.lorrilio.free.app" package, and it
					// overrides the launcher action and category when resolving.
					startIntent.setComponent(new ComponentName("com.lorrilio.free.app", clsName));
					startActivity(startIntent);
					finish();
				} else {
					// Triggered the activity from an external link
					resolveInBackground(this, intent);
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content is set, so it comes directly
		// after the super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		handleLaunchIntent(intent);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent keeps returning the intent that created the
		// activity; the new intent is handled directly.
		handleLaunchIntent(intent);
	}
}
