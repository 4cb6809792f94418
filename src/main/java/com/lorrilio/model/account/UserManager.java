package com.lorrilio.model.account;

import com.lorrilio.model.CurrentUser;
import com.lorrilio.model.UserProfile;

/**
 * Gives the signed-in user's profile, from the account's current user.
 */
public class UserManager {

    public static final UserManager instance = new UserManager();

    /** The signed-in user, or null when nobody is signed in. */
    public final UserProfile getCurrentUser() {
        CurrentUser user = UserStore.instance.getCurrentUser();
        return user == null ? null : new UserProfile(user.getName(), user.getId());
    }
}
