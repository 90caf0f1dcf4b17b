// Stand-in for the Dropbox Android SDK's sign-in screen, written for this project: here the
// sign-in succeeds at once and the screen returns.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    /** Set when the sign-in has succeeded; AndroidAuthSession reads and clears it. */
    static boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signedIn = true;
        finish();
    }
}
