/*
 * Fetches the plans on a background thread and hands them to the subscription screen on the main
 * thread. There the screen shows either the plans or its empty state.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;

import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.PlanOption;

/**
 * Loads the plans of the screen's type (502 upgrade, 503 top-up, else subscription) from the
 * server's subscription/plans.
 */
class LoadPlansTask extends AsyncTask<Void, Void, PlanOption[]> {

    private final SelectSubscriptionActivity activity;
    private final int type;

    LoadPlansTask(SelectSubscriptionActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected PlanOption[] doInBackground(Void... params) {
        // For example, type 503 gives "subscription/plans?type=topup", and any number other than
        // 502 or 503 gives "subscription".
        String planType = type == 502 ? "upgrade" : type == 503 ? "topup" : "subscription";
        ApiResponse<PlanOption[]> response = ApiClient.get("subscription/plans?type=" + planType,
            PlanOption[].class);
        // Any status other than 200 yields null, which onPostExecute handles exactly like an empty
        // array.
        return response.getStatusCode() == 200 ? response.getData() : null;
    }

    @Override
    protected void onPostExecute(PlanOption[] plans) {
        if (plans == null || plans.length == 0) {
            activity.showNoPlansFound();
        } else {
            activity.showPlans(plans);
        }
    }
}
