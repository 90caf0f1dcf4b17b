/*
 * Wraps a Dropbox API session for an activity. Attaching an activity builds an app-folder session,
 * which is already linked if an access token pair is stored in the private "prefs" file, and then
 * checks the manifest setup. link starts the Dropbox login when the session is not linked.
 * finishAuth, called when the activity comes back, completes the login and saves the new token
 * pair, so later attachments skip the login. Every helper that needs the activity checks it first:
 * toasts, preference reads and writes and the config check are skipped while it is null.
 */
package com.fenvania.tempnfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;
import com.dropbox.client2.session.TokenPair;

public class DropboxHelper {
    /**
     * App-folder access confines the session to the app's own Dropbox folder.
     */
    private static final AccessType accessType = AccessType.APP_FOLDER;

    /**
     * Null until attachActivity runs; before that, getDropboxApi returns null and finishAuth does
     * nothing.
     */
    private DropboxAPI api = null;
    private Activity activity = null;

    /**
     * Uses a long toast; nothing shows while no activity is attached.
     */
    private void showToast(String msg) {
        if (activity != null) {
            Toast error = Toast.makeText(activity, msg, Toast.LENGTH_LONG);

            error.show();
        }
    }

    /**
     * Writes both token parts under fixed keys in the private "prefs" file. commit writes
     * synchronously, so the pair is stored before finishAuth returns.
     */
    private void saveTokens(String token, String tokenSecret) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();

            editor.putString("ACCESS_KEY", token);
            editor.putString("ACCESS_SECRET", tokenSecret);

            editor.commit();
        }
    }

    /**
     * Returns {key, secret} only when both entries are present. A half-written pair or a missing
     * activity yields null, which makes buildSession create an unlinked session.
     */
    private String[] loadTokens() {
        String[] ret = null;

        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String accessToken = prefs.getString("ACCESS_KEY", null);
            String accessTokenSecret = prefs.getString("ACCESS_SECRET", null);

            if (accessToken != null && accessTokenSecret != null) {
                ret = new String[]{accessToken, accessTokenSecret};
            }
        }

        return ret;
    }

    /**
     * A stored pair makes the session linked at once, so link then skips startAuthentication.
     */
    private AndroidAuthSession buildSession() {
        // Reuse stored access tokens if the user has already authenticated with Dropbox.
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session;

        String[] stored = loadTokens();

        if (stored != null) {
            AccessTokenPair storedToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeys, accessType, storedToken);
        } else {
            session = new AndroidAuthSession(appKeys, accessType);
        }

        return session;
    }

    /**
     * Problems are reported as toasts rather than exceptions, so the app keeps running.
     */
    private void checkConfig() {
        if (activity == null) {
            return;
        }
        if ("YOUR_DROPBOX_APP_KEY".startsWith("CHANGE") || "YOUR_DROPBOX_APP_SECRET".startsWith("CHANGE")) {
            showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");
        } else {
            // Check if the app has set up its manifest properly.
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            String scheme = "db-YOUR_DROPBOX_APP_KEY";
            String uri = scheme + "://" + 1 + "/test";
            testIntent.setData(Uri.parse(uri));
            PackageManager pm = activity.getPackageManager();
            // Asks the package manager whether any activity resolves a VIEW intent with the db-
            // scheme. Zero matches means no installed activity handles that scheme, and the toast
            // names the activity and scheme to declare.
            if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
                showToast("URL scheme in your app's manifest is not set up correctly. You should have a " + "com.dropbox.client2.android.AuthActivity with the " + "scheme: " + scheme);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must run before link, finishAuth or getDropboxApi do anything useful. Each call builds a new
     * session, so calling it again after a login picks up the saved tokens.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;

        AndroidAuthSession session = buildSession();
        api = new DropboxAPI(session);

        // Display the proper error message if there's any configuration issues
        checkConfig();
    }

    /**
     * Attaches the activity and starts the Dropbox login unless stored tokens link the session;
     * the activity finishes the login with finishAuth when it resumes.
     */
    public void link(Activity activity) {
        // attachActivity replaces api, so the cast below always sees a freshly built
        // AndroidAuthSession.
        attachActivity(activity);
        AndroidAuthSession session = (AndroidAuthSession) api.getSession();
        if (!session.isLinked()) {
            session.startAuthentication(activity);
        }
    }

    /**
     * Meant for the activity's resume after link. When the session reports no successful
     * authentication, nothing happens, so calling it on every resume changes nothing.
     */
    public void finishAuth() {
        if (api != null) {
            AndroidAuthSession session = (AndroidAuthSession) api.getSession();
            if (session.authenticationSuccessful()) {
                try {
                    // Complete the authentication
                    session.finishAuthentication();

                    // Store the tokens locally for later use
                    TokenPair tokens = session.getAccessTokenPair();
                    // Persisting the pair here lets the next attachActivity build an already
                    // linked session.
                    saveTokens(tokens.key, tokens.secret);
                } catch (IllegalStateException e) {
                    // A failed completion is reported in a toast, and no tokens are saved.
                    showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                }
            }
        }
    }

    public DropboxAPI getDropboxApi() {
        return api;
    }
}
