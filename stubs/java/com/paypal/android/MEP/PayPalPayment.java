// Stand-in for PayPal's Mobile Express Payment library (not served): the payment the app asks for.
package com.paypal.android.MEP;

import java.io.Serializable;

public class PayPalPayment implements Serializable {

    private float amount;

    private String currency, recipient, merchantName, itemDescription;

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }
}
