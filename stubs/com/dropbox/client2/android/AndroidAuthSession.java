// Stand-in for the Dropbox Android SDK (com.dropbox.client2), written for this project.
package com.dropbox.client2.android;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * A session whose sign-in goes through AuthActivity: startAuthentication starts that screen, and
 * once it has returned, finishAuthentication links the session with freshly generated tokens.
 */
public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        if (appKeyPair == null || accessType == null) {
            throw new IllegalArgumentException("appKeyPair and accessType must not be null");
        }
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void startAuthentication(Context context) {
        AuthActivity.signedIn = false;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.signedIn;
    }

    /** Links the session with a new token pair; IllegalStateException if sign-in did not succeed. */
    public void finishAuthentication() {
        if (!AuthActivity.signedIn) {
            throw new IllegalStateException("authentication was not completed");
        }
        AuthActivity.signedIn = false;
        // The tokens are random here; the SDK takes the pair that its sign-in screen got back from
        // Dropbox.
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
