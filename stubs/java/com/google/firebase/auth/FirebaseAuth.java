// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here): a sign-in
// service, so a plain stand-in. signInWithCustomToken signs in any non-empty token; the user's uid
// is the "uid" claim when the token is a custom token in the SDK's form (a JWT:
// header.payload.signature, base64url, payload {"uid": ...}), else the token itself. An empty token
// throws, as the SDK does. The task completes on the main looper. One instance, whatever the app.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance();
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        FirebaseUser user = new StandInUser(uidOf(token));
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUser = user;
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uidOf(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
                if (claims.has("uid")) {
                    return claims.get("uid").getAsString();
                }
            } catch (RuntimeException notAJwt) {
                // Not a custom token in the SDK's form: the token itself names the user.
            }
        }
        return token;
    }

    private static final class StandInUser extends FirebaseUser {
        private final String uid;

        StandInUser(String uid) {
            this.uid = uid;
        }

        @Override
        public String getUid() {
            return uid;
        }
    }
}
