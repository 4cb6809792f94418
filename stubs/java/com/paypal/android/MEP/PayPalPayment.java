// Stand-in for PayPal's Mobile Express Payment library (not served): the payment the app asks for.
package com.paypal.android.MEP;

import java.io.Serializable;

public class PayPalPayment implements Serializable {

    public void setAmount(float amount) {
    }

    public void setCurrency(String currency) {
    }

    public void setRecipient(String recipient) {
    }

    public void setMerchantName(String merchantName) {
    }

    public void setItemDescription(String itemDescription) {
    }
}
