/*
 * Shows a full-screen intro of three slides, each on a purple background, that walk through
 * logging in, picking a user and downloading. Skip and Done do the same thing: they record in
 * XvideoMainActivity's shared preferences that the intro was seen, close this screen and open
 * Xvideogetaway. Both handlers rely on XvideoMainActivity.sharedPref already being non-null when
 * they run.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class XvideoIntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from setting the window flags is swallowed, so the slides are still added
        // and shown.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        addSlide(AppIntroFragment.newInstance("Login to Instagram", "use your username and password", R.drawable.g1, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Choose User to display story ", "click on any user to show story", R.drawable.g2, ContextCompat.getColor(this,android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Download ", "click download button to start downloading", R.drawable.g3, ContextCompat.getColor(this,android.R.color.holo_purple)));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The "intro" flag is written with apply, which returns before the write reaches disk.
        XvideoMainActivity.sharedPref.edit().putBoolean("intro",true).apply();
        // finish only marks this activity to close, so starting the next screen afterwards still
        // works.
        finish();
       startActivity(new Intent(this,Xvideogetaway.class));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        XvideoMainActivity.sharedPref.edit().putBoolean("intro",true).apply();
        finish();
       startActivity(new Intent(this,Xvideogetaway.class));
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
