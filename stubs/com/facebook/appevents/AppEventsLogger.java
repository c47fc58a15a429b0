// Stand-in for the Facebook SDK's app events (analytics are not rebuilt): it keeps the purchases
// it is told of, as "amount currency".
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> loggedPurchases = new ArrayList<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        loggedPurchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
