package com.lorrilio.model.store;

import com.lorrilio.model.CurrentUser;
import com.lorrilio.model.UserSession;
import com.lorrilio.model.account.UserStore;

/**
 * The session of the logged-in user, or null when logged out.
 */
public final class SessionProvider {

    public static final SessionProvider instance = new SessionProvider();

    private SessionProvider() {
    }

    public UserSession getSession() {
        CurrentUser user = UserStore.instance.getCurrentUser();
        return user == null ? null : new UserSession(user.getId(), user.getToken());
    }
}
