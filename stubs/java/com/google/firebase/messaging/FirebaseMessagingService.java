// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not served
// here): the service the SDK hands new tokens and incoming messages to. Nothing is pushed here; a
// test or the start command calls onNewToken / onMessageReceived as the SDK would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
