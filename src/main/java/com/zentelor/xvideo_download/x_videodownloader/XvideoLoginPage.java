/*
 * Signs the user in to Instagram with two chained background tasks. initInsta fetches cookies from
 * the Instagram home page and stores them in Xvideoinstagram. Its onPostExecute then starts login,
 * which posts the entered username and password together with those cookies to the login endpoint.
 * The click handler shows a progress dialog and disables the button and both fields. When login
 * finishes, its onPostExecute enables them again and either opens Xvideouserlist or shows an error
 * dialog. The dialog and the button are static so that the static task classes can reach them, and
 * each onCreate replaces them.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.lang.ref.WeakReference;

public class XvideoLoginPage extends AppCompatActivity {

    /**
     * Read only through weak references by the tasks, so a pending task does not keep a closed
     * screen's views alive.
     */
    EditText editUsername, editPassword;
    static ActionProcessButton btnSignIn;


    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        // The dialog is created again on every onCreate, so the tasks always use the newest
        // screen's dialog.
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);
        editUsername = (EditText) findViewById(R.id.username);
        editPassword = (EditText) findViewById(R.id.password);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);


        // PROGRESS mode draws the value set with setProgress. Here 0 is the idle look, and the
        // click sets 70 to show that work is under way.
        btnSignIn.setMode(ActionProcessButton.Mode.PROGRESS);
        btnSignIn.setProgress(0);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prgDialog.setMessage("preparing ...");
                prgDialog.show();
                btnSignIn.setProgress(70);
                // Input stays locked until login.onPostExecute enables it again, so the
                // credentials cannot change while the two tasks run.
                btnSignIn.setEnabled(false);
                editUsername.setEnabled(false);
                editPassword.setEnabled(false);

                // Only initInsta is started here, and login is chained from its onPostExecute so
                // that the cookies exist before the credentials are posted.
                new initInsta(new WeakReference<Activity>(XvideoLoginPage.this), new WeakReference<EditText>(editUsername), new WeakReference<>(editPassword)).execute();


            }

        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Ignores its params and the result of the cookie fetch: it always returns true, and
     * onPostExecute always goes on to login.
     */
    public static class initInsta extends AsyncTask<String, String, Boolean> {
        private WeakReference<EditText> editusers, editpassw;

        private WeakReference<Activity> mWeakContext;

        initInsta(WeakReference<Activity> context, WeakReference<EditText> editu, WeakReference<EditText> editpa) {
            mWeakContext = context;
            editusers = editu;
            editpassw = editpa;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The cookies are kept as shared state in Xvideoinstagram, where login reads them back
            // through getCookiesManagers.
            Xvideoinstagram.setCookiesManagers(Xvideoinstagram.initInstagramCookies("https://www.instagram.com/"));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            super.onPostExecute(r);

            // The message changes only while the dialog is still shown.
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.setMessage("Loading ...");
            }
            // Each get() is wrapped in a fresh weak reference. If a view or the activity was
            // already collected, login receives a reference to null and stops in its own null
            // checks.
            new login(new WeakReference<Activity>(mWeakContext.get()), new WeakReference<EditText>(editusers.get()), new WeakReference<EditText>(editpassw.get())).execute();

        }
    }

    public static class login extends AsyncTask<String, String, Boolean> {
        private final WeakReference<EditText> editusers, editpassw;

        private final WeakReference<Activity> mWeakContext;

        login(WeakReference<Activity> context, WeakReference<EditText> editu, WeakReference<EditText> editpa) {
            mWeakContext = context;
            editusers = editu;
            editpassw = editpa;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // An empty username or password returns false without sending a request. The user then
            // sees the same dialog as for a rejected login. Fields of a collected screen send nothing.
            EditText user = editusers.get(), password = editpassw.get();
            if (user != null && password != null && !user.getText().toString().isEmpty() && !password.getText().toString().isEmpty())
                return Xvideoinstagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", Xvideoinstagram.getCookiesManagers(), user.getText().toString(), password.getText().toString());
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            super.onPostExecute(r);
            // A screen that was left or collected meanwhile shows nothing more.
            Activity activity = mWeakContext.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (r) {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("get user info ...");
                    prgDialog.dismiss();
                }
                // Resets the button and the fields so the screen is usable again. This screen is
                // not finished on success, so it stays in place behind the user list.
                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);
                Intent i = new Intent(mWeakContext.get(), Xvideouserlist.class);
                // NEW_TASK is added to the intent before the user list is started from the
                // activity held by the weak reference.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWeakContext.get().startActivity(i);
            } else {
                if (prgDialog != null && prgDialog.isShowing())
                    prgDialog.dismiss();
                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);
                // The error dialog is attached to the activity that was checked above, and its OK
                // button only closes it, leaving the fields editable for another try.
                new AlertDialog.Builder(mWeakContext.get()).setCancelable(true).setMessage("Please check your username & password.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }
}
