package com.lorrilio.activity;

import android.view.View;

import com.lorrilio.free.app.R;

/**
 * The plan screen's buttons: proceed buys the chosen plan, cancel ends a top-up and resumes the
 * downloads.
 */
class ActionClickListener implements View.OnClickListener {

    private final SelectSubscriptionActivity activity;

    ActionClickListener(SelectSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.proceed_with_subscription:
            activity.purchaseSelectedPlan();
            break;
        case R.id.cancel_subscription:
            activity.resumeDownloadAndFinish();
            break;
        }
    }
}
