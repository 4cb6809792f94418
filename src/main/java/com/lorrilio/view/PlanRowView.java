package com.lorrilio.view;

import android.content.Context;
import android.widget.TableRow;

/**
 * One row of plans on the plan screen.
 */
public class PlanRowView extends TableRow {

    public PlanRowView(Context context) {
        super(context);
    }
}
