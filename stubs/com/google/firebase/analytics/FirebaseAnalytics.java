// Stand-in for Firebase Analytics (analytics are not rebuilt): it keeps the events it is told of.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String PAYMENT_TYPE = "payment_type";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
    }

    /** Every event logged, as "name params", oldest first. */
    public static final List<String> loggedEvents = new ArrayList<String>();

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        // A null params throws here in this stub, unlike Firebase, whose logEvent accepts null;
        // events are only added to loggedEvents, not sent anywhere.
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        loggedEvents.add(line.toString());
    }
}
