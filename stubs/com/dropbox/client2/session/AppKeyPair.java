// Stand-in for the Dropbox Android SDK (com.dropbox.client2), written for this project.
package com.dropbox.client2.session;

/** The app's key and secret. */
public class AppKeyPair extends TokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
