/*
 * Chooses the first real screen: the intro, the login page or the user list. onCreate checks the
 * "intro" flag and the stored "user_id" and "sessionID", hands the session values to
 * Xvideoinstagram and shows a shared static progress dialog. onPostResume then runs checkLogin in
 * the background. If the session check passes it opens Xvideouserlist; otherwise giveATry logs in
 * with the stored "uname" and "passwd". giveATry then opens Xvideouserlist, or clears those values
 * and opens XvideoLoginPage. Both tasks hold the activity only through a WeakReference and reach
 * the dialog through the static field, so onCreate must create the dialog first.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class Xvideogetaway extends AppCompatActivity {
    /**
     * Static so the nested static task classes can change and dismiss it. It is set in onCreate
     * only when the intro check passes.
     */
    static ProgressDialog prgDialog;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gataway);
        // Only a stored false for "intro" opens the intro screen. A missing key falls through to
        // the connection and session checks.
        if (!XvideoMainActivity.sharedPref.getBoolean("intro", true)) {
            startActivity(new Intent(this, XvideoIntroActivity.class));
            finish();
        } else {
            prgDialog = new ProgressDialog(this);
            prgDialog.setCancelable(false);
            if (Xvideoinstagram.isNetworkConnected(getApplicationContext())) {
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                // If either value is empty, the login page opens without any network call.
                if (XvideoMainActivity.sharedPref.getString("user_id", "").isEmpty() || XvideoMainActivity.sharedPref.getString("sessionID", "").isEmpty()) {
                    prgDialog.dismiss();
                    startActivity(new Intent(this, XvideoLoginPage.class));
                    finish();
                } else {
                    // The stored session values go to Xvideoinstagram here, before onPostResume
                    // starts checkLogin.
                    Xvideoinstagram.setSessionID(XvideoMainActivity.sharedPref.getString("sessionID", ""));
                    Xvideoinstagram.setUserID(XvideoMainActivity.sharedPref.getString("user_id", ""));
                }
            } else {
                // Offline, the non-cancelable dialog stays up with this message. onPostResume
                // tests the connection again, so it starts no check.
                prgDialog.setMessage("NO CONNEXTION SERVICE");
                prgDialog.show();
            }
        }
    }

    protected void onPostResume() {
        super.onPostResume();
        // Here a missing "intro" key counts as false, unlike in onCreate. This also runs after
        // onCreate on first start and makes the session check that onCreate prepared.
        if (Xvideoinstagram.isNetworkConnected(getApplicationContext()) && XvideoMainActivity.sharedPref.getBoolean("intro", false)) {
            prgDialog.setMessage("Loading...");
            // Shows the dialog only if it exists and is not already showing.
            if (!(prgDialog == null || prgDialog.isShowing())) {
                prgDialog.show();
            }
            Log.e("sf", "op");
            // The WeakReference keeps the task from holding the activity alive.
            new checkLogin(new WeakReference<Activity>(this)).execute();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fallback login with the stored credentials, started by checkLogin when the session check
     * returns false.
     */
    static class giveATry extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakActivity;

        giveATry(WeakReference<Activity> weakActivity) {
            mWeakActivity = weakActivity;
        }

        /**
         * On true the user list opens; on false the stored "uname" and "passwd" are cleared and
         * the login page opens. Either way the activity is finished.
         */
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Intent i = new Intent(mWeakActivity.get(), Xvideouserlist.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakActivity.get().startActivity(i);
                mWeakActivity.get().finish();
                return;
            }
            // Each value is cleared with its own edit; doInBackground treats the empty strings as
            // absent on a later try.
            XvideoMainActivity.sharedPref.edit().putString("uname", "").apply();
            XvideoMainActivity.sharedPref.edit().putString("passwd", "").apply();
            Intent i = new Intent(mWeakActivity.get(), XvideoLoginPage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWeakActivity.get().startActivity(i);
            mWeakActivity.get().finish();
        }

        protected Boolean doInBackground(String... strings) {
            // Short-circuits: if either stored value is empty, no request is made and the result
            // is false. Otherwise the result of Xvideoinstagram.getLoginInstagram, called with the
            // cookie manager, decides.
            return !XvideoMainActivity.sharedPref.getString("uname", "").isEmpty() && !XvideoMainActivity.sharedPref.getString("passwd", "").isEmpty() && Xvideoinstagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", Xvideoinstagram.getCookiesManagers(), XvideoMainActivity.sharedPref.getString("uname", ""), XvideoMainActivity.sharedPref.getString("passwd", ""));
        }
    }

    /**
     * Checks the session that onCreate handed over, on a background thread. Its result opens the
     * user list or starts giveATry.
     */
    static class checkLogin extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        checkLogin(WeakReference<Activity> weakContext) {
            this.mWeakContext = weakContext;
        }

        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // The double negation means the dialog is touched only when it exists and is
                // showing.
                if (!(Xvideogetaway.prgDialog == null || !Xvideogetaway.prgDialog.isShowing())) {
                    Xvideogetaway.prgDialog.setMessage("Success");
                    Xvideogetaway.prgDialog.dismiss();
                }
                Intent i = new Intent(this.mWeakContext.get(), Xvideouserlist.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mWeakContext.get().startActivity(i);
                this.mWeakContext.get().finish();
                return;
            }
            if (!(Xvideogetaway.prgDialog == null || !Xvideogetaway.prgDialog.isShowing())) {
                Xvideogetaway.prgDialog.dismiss();
            }
            // The same activity goes on in a new WeakReference so that giveATry can finish it.
            new giveATry(new WeakReference<Activity>(this.mWeakContext.get())).execute();
        }

        protected Boolean doInBackground(String... strings) {
            // Runs off the main thread, so this session check does not block the UI.
            return Xvideoinstagram.checkLoginUserSessionID();
        }
    }
}
