// Stand-in for PayPal's Mobile Express Payment library (not served): the pay button.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

    public CheckoutButton(Context context) {
        super(context);
    }
}
