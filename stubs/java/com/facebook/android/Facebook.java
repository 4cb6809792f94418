// Stand-in for the old Facebook Android SDK (not served). It signs in no one and posts nothing anywhere:
// authorize completes at once with a local session token, and a dialog completes as if the user had
// closed it without posting (no "post_id").
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

    private String accessToken;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
        accessToken = "local-" + applicationId;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (accessToken == null) {
            listener.onFacebookError(new FacebookError("not signed in"));
            return;
        }
        listener.onComplete(new Bundle());
    }
}
