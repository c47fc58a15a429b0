// Stand-in for Google Play Billing 1.x's Purchase: the order's JSON, its token, and a signature
// (the SHA-1 of the JSON, in hex, standing in for the store's key signature).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Purchase {
    private final String originalJson;

    /**
     * Takes no signature and does not parse; the real constructor throws JSONException on bad
     * JSON.
     */
    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        try {
            return new JSONObject(originalJson).getString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getSignature() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(originalJson.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
