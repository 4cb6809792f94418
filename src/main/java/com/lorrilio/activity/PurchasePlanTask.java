/*
 * Sends the chosen plan's id and the user's server id as a form on a background thread. The
 * response data reaches the subscription screen on the main thread.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;

import com.lorrilio.AuthManager;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.PlanOption;
import com.lorrilio.util.PurchaseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server's billing (subscription/purchase) to buy the chosen plan; its answer goes to
 * SelectSubscriptionActivity.handleResult (null when there was none).
 */
class PurchasePlanTask extends AsyncTask<PlanOption, Void, PurchaseResult> {

    private final SelectSubscriptionActivity activity;

    PurchasePlanTask(SelectSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected PurchaseResult doInBackground(PlanOption... plans) {
        Map<String, String> form = new HashMap<String, String>();
        // Only the first plan passed to execute is used, so at least one must be given.
        form.put("plan_id", String.valueOf(plans[0].id));
        form.put("user_id", String.valueOf(AuthManager.instance.getUserServerId()));
        // The status code is not checked here; only the response data is passed on.
        return ApiClient.<PurchaseResult>post("subscription/purchase", form, PurchaseResult.class).getData();
    }

    @Override
    protected void onPostExecute(PurchaseResult result) {
        activity.handleResult(result);
    }
}
