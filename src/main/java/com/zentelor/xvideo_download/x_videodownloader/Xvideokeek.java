/*
 * Implements a screen that turns a pasted, typed or shared link into download choices. Each entry
 * path stores the normalized link in url and calls asynReadyToRun. That method takes the part
 * after "/keek/" as an id and builds one video URL and one thumbnail URL. showResults then filters
 * the lists and hands them to XvideonewDownloadDialog in a Bundle. onCreate also sets up a banner
 * according to R.string.ads, and advances the interstitial counter kept in XvideoMainActivity's
 * static fields. The static active flag, set in onStart and onStop, decides whether results are
 * shown at once or deferred through resultsPending until onResume.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.UrlUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Xvideokeek extends AppCompatActivity {
	EditText textField;

	Button btnshow;


	TextView example;
	/**
	 * Static, so it persists across instances of this screen; asynReadyToRun raises it by one per
	 * lookup and stops at 5.
	 */
	static int counter=5;
	/**
	 * True between onStart and onStop. Being static, it is shared by every instance of this class.
	 */
	static boolean active = false;
	/**
	 * Set when results arrive while the screen is stopped, and cleared by onResume when it shows
	 * them.
	 */
	static boolean resultsPending = false;
	Button paste;

	ProgressDialog prgDialog;
	/**
	 * Cut to its first 200 characters before it is passed to the dialog.
	 */
	String desc=  "";
	String url = "";
	ArrayList<String> videolist = new ArrayList<>();
	ArrayList<String> imagelist = new ArrayList<>();
	ArrayList<String> m3u8list = new ArrayList<>();
	/**
	 * Shared by the paste and show buttons, so a click on either one blocks both for 2 seconds.
	 */
	private long mLastClickTime = 0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keek);
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mn_keek));
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable (new ColorDrawable(ContextCompat.getColor(this, R.color.k)));}
		/* Banner ads */
		if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
			try {
				Random random = new Random();
				// choice is 0 or 1 with equal odds. Case 0 always loads the banner, while case 1
				// may skip it depending on width.
				int choice=random.nextInt(2);
				switch (choice) {
					case 0: {
						AdLoader.load(Xvideokeek.this, (LinearLayout) findViewById(R.id.unitads));
						break;
					}
					case 1: {

						DisplayMetrics displayMetrics=new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						int widthPixels = displayMetrics.widthPixels;
						if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
							// Only narrow screens get a banner here
							if (!(AppHelper.toDp(widthPixels,Xvideokeek.this)-70>=280)) {
								AdLoader.load(Xvideokeek.this, (LinearLayout) findViewById(R.id.unitads));
							}
						} else {
							AdLoader.load(Xvideokeek.this, (LinearLayout) findViewById(R.id.unitads));
						}
						break;
					}

				}
			}catch (Exception ex){
				try{
					// If the first attempt throws, the banner load is tried once more. A second
					// failure is ignored.
					AdLoader.load(Xvideokeek.this, (LinearLayout) findViewById(R.id.unitads));
				}catch (Exception e){e.getStackTrace();}
			}
		}
		else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
			try {
				StartAppSDK.init(this, StartAppIds.appId,true);
				LinearLayout startapp=(LinearLayout)findViewById(R.id.unitads);
				Banner startAppBanner = new Banner(this);
				startapp.addView(startAppBanner);
			}catch (Exception e){e.getStackTrace();}
		} else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
			try {
				LinearLayout fbadLayout=(LinearLayout)findViewById(R.id.unitads);
				AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
				fbadLayout.addView(adView);
				adView.loadAd();
			}catch (Exception e){e.getStackTrace();}
		}

		example=(TextView)findViewById(R.id.example);
		// On API 24 and above the two-argument fromHtml is used; older releases only have the
		// one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.k.to/keek/XXXXX", Html.FROM_HTML_MODE_LEGACY));
		} else {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.k.to/keek/XXXXX"));
		}


		textField = (EditText)findViewById(R.id.webobo);
		paste=(Button)findViewById(R.id.btndl);

		btnshow= (Button) findViewById(R.id.btnshow);
		prgDialog = new ProgressDialog(this);
		// Set Cancelable as False
		prgDialog.setCancelable(false);
		// Unlike the buttons, this path has no click throttle. Returning false lets the editor's
		// default action handling still run.
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(v.getText().toString().isEmpty()){
				}
				else {
					url= UrlUtils.normalize(v.getText().toString());
					prgDialog.setMessage("Loading...");
					prgDialog.show();
					asynReadyToRun();

				}
				return false;
			}
		});

		/* Paste Button Listener */
		paste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 2 seconds
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();
				// The clipboard text is normalized into the field, and url is then read back from
				// the field so the two match.
				textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideokeek.this)));
				url=textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
			}
		});

		/* Show Button Listener */

		btnshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 2 seconds
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();
				url= UrlUtils.normalize(textField.getText().toString());
				prgDialog.setMessage("Loading...");
				prgDialog.show();


				asynReadyToRun();

			}

		});

		// Display Interstitial
		if(getResources().getString(R.string.ads).toLowerCase().equals("1")) {
			// The counter is shared with XvideoMainActivity. With adsInterDisplay = 3, openings at
			// counter 0, 1 and 2 only increment it. At 3 the ad shows if it is ready and the
			// counter resets to 0; otherwise a load is requested and the counter stays at 3 so the
			// next opening tries again.
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.mInterstitialAd.isLoaded()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.mInterstitialAd.show();
				} else {
					XvideoMainActivity.requestNewInterstitial();
				}
			}
			else {
			XvideoMainActivity.counter++;
			}
		}
		// Display Startapp Interstitial
		else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
			// Same counting as above, using the interstitial object for setting "2".
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.startAppAd.isReady()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.startAppAd.showAd();

				} else {

					XvideoMainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
				}
			}
			else {

				XvideoMainActivity.counter++;
			}
		}
		// Display Facebook Interstitial
		else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
			// Same counting as above, using the interstitial object for setting "3".
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.interstitialAdFB.isAdLoaded()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.interstitialAdFB.show();

				} else {

					XvideoMainActivity.interstitialAdFB.loadAd();
				}
			}
			else {

			XvideoMainActivity.counter++;
			}
		}
		// Handle a url shared to this activity
		if(getIntent().hasExtra("sharedurl")){
			textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
			url=textField.getText().toString();
			prgDialog.setMessage("Loading...");
			prgDialog.show();
			asynReadyToRun();
			getIntent().removeExtra("sharedurl");
		}
	}





	/**
	 * Must run after url is set. It hides the keyboard, checks for a link, and fills videolist and
	 * imagelist, leaving the progress dialog for showResults to dismiss.
	 */
	@SuppressWarnings("unchecked")
	void asynReadyToRun() {

		//force close soft Keypad
		View view = this.getCurrentFocus();
		if (view != null) {  
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

        // Matching uses the link each caller put in url (the field text, cleaned).

		if(AppHelper.firstMatch(url,  "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()){
			if (prgDialog != null  && prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
		}
		else {
			// Takes everything after "/keek/" up to the first '?'. For
			// ".../keek/abc123?x=1" the id is "abc123" and the video URL ends in
			// "abc123.mp4".
			String id = AppHelper.firstMatch(url, "/keek/([^\\?]+)");
			// Clearing first keeps results from an earlier link from piling up with the new ones.
			videolist.clear();
			imagelist.clear();


			// With no id both lists stay empty, and showResults then shows the no-result toast.
			if (!id.isEmpty()) {
				videolist.add("https://keekugc.cachefly.net/keek/video/" + id + ".mp4");
				imagelist.add("https://keekugc.cachefly.net/keek/thumbnail/" + id);
			}



			// Showing a dialog needs a started activity, so when it is not started this is
			// deferred to onResume through resultsPending.
			if (active) {
				// increment counter up to 5
				if (counter == 5) {
				} else {
					counter++;
				}
				showResults();
			} else {
				resultsPending = true;
			}
		}
	}
	//Available ui selected and ready to show in dialog view
	void showResults() {

		// Removes every empty string and null, so the checks below can call toLowerCase safely.
		imagelist.removeAll(Arrays.asList("", null));
		videolist.removeAll(Arrays.asList("", null));
		m3u8list.removeAll(Arrays.asList("", null));

		ArrayList<String> tmpimagelist =new ArrayList<>();
		if(imagelist.size()>0){
			for (int i=0;i<imagelist.size();i++){
				// Keeps only entries starting with "http" in any letter case. Image entries are
				// also passed through unescape.
				if (imagelist.get(i).toLowerCase().startsWith("http")) {
					String resolved = AppHelper.unescape(imagelist.get(i));
					tmpimagelist.add(resolved);
				}
			}
		}

		// The field is replaced with the filtered copy, so the earlier list object is no longer
		// used here.
		imagelist=tmpimagelist;

		ArrayList<String> tmpvideolist = new ArrayList<>();
		for (int i=0;i<videolist.size();i++){
				if (videolist.get(i).toLowerCase().startsWith("http")) {
					tmpvideolist.add(videolist.get(i));
				}
		}

		videolist=tmpvideolist;


		ArrayList<String> tmpm3u8list = new ArrayList<>();
		for (int i=0;i<m3u8list.size();i++){
			if (m3u8list.get(i).toLowerCase().startsWith("http")) {
				tmpm3u8list.add(m3u8list.get(i));
			}
		}

		m3u8list=tmpm3u8list;


		// Dismissed before either outcome, so the loading dialog never stays over the result
		// dialog or the toast.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
		}
		/* Show Dialog */
		if(videolist.size()>0 || imagelist.size() > 0 || m3u8list.size()>0){
			FragmentManager manager = getSupportFragmentManager();
			XvideonewDownloadDialog dialog =new XvideonewDownloadDialog();
			Bundle args = new Bundle();
			args.putStringArrayList("imagelist",imagelist);
			args.putStringArrayList("videolist",videolist);
			args.putStringArrayList("m3u8list",m3u8list);
			// For example, a 250-character desc becomes its first 200 characters.
			if (desc.length()>200){
				desc=desc.substring(0,200);
			}
			args.putString("desc", desc);
			dialog.setArguments(args);
			// Retry with state loss allowed if showing the dialog fails
			try {
				dialog.show(manager, "fragment_info");
			} catch (Exception ex) {
				try{
					// An empty transaction is committed with state loss allowed before the retry.
					// If the retry also throws, the user gets a toast.
					manager.beginTransaction().commitAllowingStateLoss();
					dialog.show(manager, "fragment_info");
				}catch (Exception e){
					Toast.makeText(Xvideokeek.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
				}
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any asynReadyToRun call from now until onStart defers its results.
		active = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Set before onResume, so the check there can show deferred results.
		active = true;
	}

	@Override
	public void onResume(){

		super.onResume();

		// Handle a url shared to this activity
		try {
			// Covers a link still present on the intent at resume; onCreate removes its own, so
			// each link is processed once.
			if (getIntent().hasExtra("sharedurl")) {
				textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
				url = textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
				getIntent().removeExtra("sharedurl");
			}
		}catch (Exception e){e.getStackTrace();}
		// Non-short-circuit &: both flags are read, with the same result as &&.
		if(active&resultsPending){
			resultsPending=false;
			showResults();

		}

	}


	@Override
	public void onPause(){
		super.onPause();
	}
	/*Options for keek*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.keek_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Hides the keyboard before finish so it does not stay open over the previous
				// screen.
				View view = this.getCurrentFocus();
				//force hide Keypad when back button in action bar pressed
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				return true;
			case R.id.go:
				// Opens the site in whatever app handles ACTION_VIEW for that address.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.k.to"));
				startActivity(i);
				return true;
		}
		// Items not handled above go to the default handling.
		return super.onOptionsItemSelected(item);
	}

}
