// Stand-in for the Dropbox Android SDK (com.dropbox.client2), written for this project.
package com.dropbox.client2.session;

/** The access token and secret of a linked account. */
public class AccessTokenPair extends TokenPair {
    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
