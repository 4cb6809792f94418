// Stand-in for PayPal's Mobile Express Payment library (not served): the payment screen. No payment can
// be made here, so it always returns RESULT_CANCELED.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
