/*
 * One listener serves both the plan rows and their radio buttons. A row tap checks the row's
 * button, and the resulting check event updates the screen's selectedButton and selectedPlan
 * together.
 */
package com.lorrilio.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorrilio.free.app.R;
import com.lorrilio.model.PlanOption;

/**
 * Keeps one plan chosen: a tap on a plan checks its button, and a checked button unchecks the
 * one before it.
 */
class PlanClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final SelectSubscriptionActivity activity;

    PlanClickListener(SelectSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A row without a plan_selected button does nothing on tap.
        RadioButton button = (RadioButton) v.findViewById(R.id.plan_selected);
        if (button != null) {
            button.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Unchecking the previous button calls this method again with isChecked false, and
            // that call changes nothing.
            if (activity.selectedButton != null && activity.selectedButton != button) {
                activity.selectedButton.setChecked(false);
            }
            activity.selectedButton = button;
            // Each button's tag must hold its PlanOption, or this cast fails.
            activity.selectedPlan = (PlanOption) button.getTag();
        }
    }
}
