// Stand-in for the Dropbox Android SDK (com.dropbox.client2), written for this project.
package com.dropbox.client2.android;

import java.util.UUID;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * A session whose sign-in succeeds at once: startAuthentication marks it successful and
 * finishAuthentication links it with freshly generated tokens.
 */
public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;
    private boolean authenticated;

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
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    /** Links the session with a new token pair; IllegalStateException if sign-in did not succeed. */
    public void finishAuthentication() {
        if (!authenticated) {
            throw new IllegalStateException("authentication was not completed");
        }
        authenticated = false;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
