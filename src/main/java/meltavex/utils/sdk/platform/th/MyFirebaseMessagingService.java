/*
 * Firebase messaging service that hands each new registration token to the base class without
 * storing it.
 */
package meltavex.utils.sdk.platform.th;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }



}
