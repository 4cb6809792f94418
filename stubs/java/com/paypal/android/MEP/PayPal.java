// Stand-in for PayPal's Mobile Express Payment library (not served). It never completes a payment: its
// button opens PayPalActivity, which always answers "cancelled".
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {

    private String language;

    public static PayPal initWithAppID(Context context, String appId, int server) {
        return new PayPal();
    }

    public void setLang(String language) {
        this.language = language;
    }

    public CheckoutButton getPaymentButton(int style, Context context, int type) {
        CheckoutButton button = new CheckoutButton(context);
        button.setText("Pay with PayPal");
        return button;
    }
}
