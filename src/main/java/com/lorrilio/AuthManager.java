/*
 * Keeps one shared login state for the app. Both login paths post to the server's user/login on a
 * new thread. loggedIn turns a 200 answer with a positive id into the CurrentUser held by
 * UserStore, which isLoggedIn, getUserToken and getUserServerId then read. The Facebook path runs
 * authorize, then loginWithFacebook, then endFacebookLogin on the main handler, which tells the
 * LoginFlowListeners and then the EntityChangeListeners. The e-mail path reports to the caller's
 * handler first, then clears loginInProgress on the main thread. init must run before any login,
 * since the Facebook client is built from the stored application context.
 */
package com.lorrilio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorrilio.api.ApiResponse;
import com.lorrilio.facebook.FacebookCallback;
import com.lorrilio.facebook.FacebookCancel;
import com.lorrilio.facebook.FacebookClient;
import com.lorrilio.facebook.FacebookError;
import com.lorrilio.j.ApiClient;
import com.lorrilio.login.LoginCallback;
import com.lorrilio.model.CurrentUser;
import com.lorrilio.model.account.UserStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's login state for the newer screens. A login is an answer of the /v2/ server's
 * user/login, reached with an e-mail and password or with a Facebook access token; the user it
 * names is kept by UserStore. Listeners hear of logins and logouts on the main thread.
 */
public final class AuthManager {

    /**
     * Created eagerly when the class loads; it holds no context or client until init is called.
     */
    public static final AuthManager instance = new AuthManager();

    /** LoginHandler messages: 1 = request started (sent by the screen), 2 = logged in, 3 = refused. */
    public static final int MSG_LOGGED_IN = 2;
    public static final int MSG_LOGIN_FAILED = 3;

    /**
     * Bound to the main looper so the worker threads' results reach loginInProgress, the callbacks
     * and the listeners on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener be added or removed while a notification loop is
     * iterating without a ConcurrentModificationException; the add methods skip duplicates, so a
     * listener hears each change once.
     */
    private final List<EntityChangeListener> listeners = new CopyOnWriteArrayList<EntityChangeListener>();
    private final List<LoginFlowListener> loginFlowListeners = new CopyOnWriteArrayList<LoginFlowListener>();
    private final LoginFlow loginFlow = new LoginFlow();

    private Context context;
    private FacebookClient facebookClient;
    /**
     * Volatile because worker threads and the main thread both write it; it is set at the start of
     * each login and cleared by endFacebookLogin or by the e-mail path's main-thread post.
     */
    private volatile boolean loginInProgress;

    private AuthManager() {
    }

    /** Restores a saved login and a still valid Facebook session. */
    public void init(Context application) {
        // The application context is kept rather than the caller's, so this long-lived singleton
        // does not hold a screen alive.
        context = application.getApplicationContext();
        UserStore.instance.init(context);
        FacebookClient client = new FacebookClient(context);
        // A client whose session is no longer valid is dropped here; login(Activity) builds a new
        // one on demand.
        facebookClient = client.isSessionValid() ? client : null;
        loginInProgress = false;
    }

    public boolean isLoggedIn() {
        return UserStore.instance.getCurrentUser() != null;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /** This version has no way to skip the login or to use the app as a guest. */
    public boolean isLoginSkipped() {
        return false;
    }

    public boolean isGuest() {
        return false;
    }

    /** Logged in through Facebook with the permission to share. */
    public boolean isAuthorized() {
        // isFacebookAuthorized is evaluated first, so facebookClient is non-null whenever
        // hasPermissions is called.
        return isFacebookAuthorized() && facebookClient.hasPermissions(
            com.lorrilio.social.facebook.FacebookPermissions.SHARE);
    }

    /** Logged in through Facebook. */
    public boolean isFacebookAuthorized() {
        return isLoggedIn() && facebookClient != null && facebookClient.isSessionValid();
    }

    public FacebookClient getFacebookClient() {
        return facebookClient;
    }

    public long getUserServerId() {
        CurrentUser user = UserStore.instance.getCurrentUser();
        // -1 means no logged-in user; loggedIn only stores users with an id above 0, so a real id
        // cannot be mistaken for it.
        return user == null ? -1 : user.getId();
    }

    public String getUserToken() {
        CurrentUser user = UserStore.instance.getCurrentUser();
        return user == null ? null : user.getToken();
    }

    public LoginFlow getLoginFlow() {
        return loginFlow;
    }

    /** Facebook login: the client's authorization, then the server's login with its token. */
    public void login(Activity activity) {
        // Set before authorization so LoginFlow.startLogin does nothing while this login runs.
        loginInProgress = true;
        if (facebookClient == null) {
            facebookClient = new FacebookClient(context);
        }
        // Asks for no extra permissions; on success the returned bundle's access token goes to the
        // server, while an error or a cancel ends the flow as failed.
        facebookClient.authorize(activity, new String[0], 10000, new FacebookCallback() {
            @Override
            public void onPublishResult(Bundle response) {
                loginWithFacebook(response, null);
            }

            @Override
            public void onFacebookError(FacebookError error) {
                endFacebookLogin(false);
            }

            @Override
            public void onFacebookCancel(FacebookCancel cancel) {
                endFacebookLogin(false);
            }

            @Override
            public void onFacebookDone() {
            }
        });
    }

    /** E-mail login; the outcome goes to the handler (MSG_LOGGED_IN, or MSG_LOGIN_FAILED with the reason). */
    public void login(final String email, final String password, final Handler handler) {
        loginInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("email", email);
                form.put("password", password);
                // Runs on its own thread because ApiClient.post waits on the network.
                ApiResponse<LoginAnswer> response = ApiClient.post("user/login", form, LoginAnswer.class);
                final boolean ok = loggedIn(response);
                // The caller's handler hears first, on that handler's thread; obj is the answer's
                // message text, or null when the response carried no body.
                handler.sendMessage(handler.obtainMessage(ok ? MSG_LOGGED_IN : MSG_LOGIN_FAILED,
                    response.getData() == null ? null : response.getData().message));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only after the result is posted, and only a successful login
                        // notifies listeners, so a refused e-mail login changes nothing they can
                        // see.
                        loginInProgress = false;
                        if (ok) {
                            notifyListeners(true);
                        }
                    }
                });
            }
        }).start();
    }

    public void logout(Context context) {
        // Clearing the stored user first makes isLoggedIn false before the listeners are told.
        UserStore.instance.setCurrentUser(null);
        if (facebookClient != null) {
            facebookClient.logout();
            facebookClient = null;
        }
        // Runs on the caller's thread, unlike the login notifications, which are posted to the
        // main handler.
        notifyListeners(false);
    }

    public void addEntityChangeListener(EntityChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEntityChangeListener(EntityChangeListener listener) {
        listeners.remove(listener);
    }

    public void addLoginFlowListener(LoginFlowListener listener) {
        if (!loginFlowListeners.contains(listener)) {
            loginFlowListeners.add(listener);
        }
    }

    public void removeLoginFlowListener(LoginFlowListener listener) {
        loginFlowListeners.remove(listener);
    }

    /**
     * Shared by login(Activity) and LoginFlow.startLogin; the bundle must hold an access_token
     * string. The callback, when given, hears only of success, so it can store the session's
     * expiry.
     */
    void loginWithFacebook(final Bundle session, final LoginCallback callback) {
        loginInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("facebook_token", session.getString("access_token"));
                final boolean ok = loggedIn(ApiClient.<LoginAnswer>post("user/login", form, LoginAnswer.class));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && callback != null) {
                            // Runs before endFacebookLogin, so the expiry is stored before the
                            // listeners react to the new login.
                            callback.storeFacebookSessionExpiry(session);
                        }
                        endFacebookLogin(ok);
                    }
                });
            }
        }).start();
    }

    void endFacebookLogin(boolean ok) {
        loginInProgress = false;
        // A failed attempt drops the Facebook session only when no user is logged in; a user who
        // is already logged in keeps their client. For example, a failed re-login from a saved
        // session while logged out clears facebookClient, so LoginFlow does not try that session
        // again.
        if (!ok && !isLoggedIn() && facebookClient != null) {
            facebookClient.logout();
            facebookClient = null;
        }
        // The flow listeners hear the end of every attempt, success or not, before the login-state
        // listeners.
        for (LoginFlowListener listener : loginFlowListeners) {
            listener.onLoginDismissed();
        }
        notifyListeners(ok);
    }

    private boolean loggedIn(ApiResponse<LoginAnswer> response) {
        LoginAnswer answer = response.getData();
        // A response counts as a login only with status 200, a body and an id above 0; an answer
        // with id 0 is refused even at status 200.
        if (response.getStatusCode() != 200 || answer == null || answer.id <= 0) {
            return false;
        }
        // The new user replaces any stored one; this is what makes isLoggedIn true.
        UserStore.instance.setCurrentUser(new CurrentUser(answer.id, answer.name, answer.photoUrl, answer.token));
        return true;
    }

    private void notifyListeners(boolean sessionExists) {
        for (EntityChangeListener listener : listeners) {
            listener.onLoginStateChanged(sessionExists);
        }
    }

    /** The server's answer to user/login. */
    static class LoginAnswer {
        /**
         * Read by loggedIn to build the CurrentUser; message is what the e-mail path hands to its
         * handler as obj.
         */
        long id;
        String name;
        String photoUrl;
        String token;
        String message;
    }

    /** Started by each screen's delegate: signs a saved Facebook session in again when logged out. */
    public final class LoginFlow {

        public void startLogin(Activity activity, LoginCallback callback) {
            // Returns early when a user is logged in, a login is already running, or no valid
            // Facebook session is held, so each screen can call it on start without beginning a
            // second login in those cases.
            if (isLoggedIn() || loginInProgress || facebookClient == null || !facebookClient.isSessionValid()) {
                return;
            }
            Bundle session = new Bundle();
            // The saved token is wrapped in the same access_token bundle key that
            // loginWithFacebook reads from the Facebook callback's result.
            session.putString("access_token", facebookClient.getAccessToken());
            loginWithFacebook(session, callback);
        }
    }
}
