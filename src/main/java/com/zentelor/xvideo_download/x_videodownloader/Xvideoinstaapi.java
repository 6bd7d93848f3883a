/*
 * Lets the user give a post link (typed, pasted from the clipboard or shared from another app),
 * downloads that page's HTML in the background and pulls out its og:video and og:image links and
 * its caption, then hands them to a download dialog. Each of the three entry points normalizes the
 * text into url, shows the progress dialog and calls asynReadyToRun, which starts ReadPageTask.
 * The task's onPostExecute fills the shared lists and calls showResults, or, if the activity is
 * stopped, sets resultsPending so that onResume shows the results later. onCreate also sets up a
 * banner and counts toward an interstitial ad, chosen by the ads string resource.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.UrlUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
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

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Xvideoinstaapi extends AppCompatActivity {
	/**
	 * Static, so counter, active and resultsPending are shared by every instance of this activity
	 * rather than kept per screen.
	 */
	static int counter = 5;
	/**
	 * active follows onStart/onStop, and resultsPending marks a finished fetch that arrived while
	 * the screen was stopped.
	 */
	static boolean active = false, resultsPending = false;
	TextView example;
	Button paste, btnshow;
	EditText textField;
	ProgressDialog prgDialog;
	/**
	 * html holds the last fetched page, desc its caption (at most 200 chars once shown), and url
	 * the link most recently read from the text field or intent.
	 */
	String html = "", desc = "", url = "";
	ArrayList<String> videolist = new ArrayList<>(), imagelist = new ArrayList<>(),
			m3u8list = new ArrayList<>();
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insta);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mn_instaapi));
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(
							new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
		}

		// The ads resource picks the banner network: "1" uses AdLoader, "2" a StartApp banner and
		// "3" a Facebook banner; any other value adds no banner.
		if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
			try {
				Random rand = new Random();
				// nextInt(2) returns 0 or 1, so each of the two branches is taken about half the
				// time.
				int randomNum = rand.nextInt(2);
				switch (randomNum) {
					case 0:
						AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
						break;
					case 1:
						DisplayMetrics outMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
						int widthPixels = outMetrics.widthPixels;
						if (getResources().getString(R.string.admobNative)
										.toLowerCase().equals("on")) {
							float widthDp = AppHelper.toDp(widthPixels, this);
							// With admobNative "on", the banner loads only on narrow screens: a
							// 320dp-wide screen gives 250 < 280 and loads it, while a 360dp screen
							// gives 290 >= 280 and loads nothing into unitads here.
							if (!(widthDp - 70 >= 280)) {
								AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
							}
						} else {
							AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
						}
						break;
				}
			} catch (Exception e) {
				// If anything in the random branch throws, a plain AdLoader load into unitads is
				// tried as a fallback.
				try {
					AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
		} else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
			try {
				StartAppSDK.init(this, StartAppIds.appId, true);
				LinearLayout startAppBanner = (LinearLayout) findViewById(R.id.unitads);
				Banner banner = new Banner(this);
				startAppBanner.addView(banner);
			} catch (Exception e) {
				e.getStackTrace();
			}
		} else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
			try {
				LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
				AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
				adContainer.addView(adView);
				adView.loadAd();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		example = (TextView) findViewById(R.id.example);
		// From API 24 (N) fromHtml needs a mode flag; older versions only have the one-argument
		// form.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> " +
							"https://www.instagram.com/p/XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));
		} else {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> " +
							"https://www.instagram.com/p/XXXXXXXX"));
		}
		textField = (EditText) findViewById(R.id.webobo);
		paste = (Button) findViewById(R.id.btndl);
		btnshow = (Button) findViewById(R.id.btnshow);

		prgDialog = new ProgressDialog(this);
		prgDialog.setCancelable(false);

		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty field starts nothing, and returning false leaves the editor's default
				// action handling in place.
				if (!v.getText().toString().isEmpty()) {
					url = UrlUtils.normalize(v.getText().toString());
					// start task
					prgDialog.setMessage("Loading...");
					prgDialog.show();
					asynReadyToRun();
				}
				return false;
			}
		});

		paste.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons share mLastClickTime, so a tap within 2000 ms of the last accepted
				// tap on either button is ignored: taps at 1000 ms and 2500 ms start only one
				// load.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The clipboard text is normalized before being put in the field, and url is then
				// read back from the field.
				textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideoinstaapi.this)));
				url = textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
			}
		});

		btnshow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				url = UrlUtils.normalize(textField.getText().toString());
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
			}
		});

		if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
			// Each visit to this screen moves the shared counter toward adsInterDisplay; at the
			// threshold the interstitial is shown and the count reset, or a new load is requested
			// while counter stays at the threshold. For example, with a threshold of 3, the visits
			// at counts 0, 1 and 2 only increment it.
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.mInterstitialAd.isLoaded()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.mInterstitialAd.show();
				} else {
					XvideoMainActivity.requestNewInterstitial();
				}
			} else {
				XvideoMainActivity.counter++;
			}
		} else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.startAppAd.isReady()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.startAppAd.showAd();
				} else {
					XvideoMainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
				}
			} else {
				XvideoMainActivity.counter++;
			}
		} else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
			if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
				if (XvideoMainActivity.interstitialAdFB.isAdLoaded()) {
					XvideoMainActivity.counter = 0;
					XvideoMainActivity.interstitialAdFB.show();
				} else {
					XvideoMainActivity.interstitialAdFB.loadAd();
				}
			} else {
				XvideoMainActivity.counter++;
			}
		}

		// The extra is removed after starting the load, because onResume runs right after onCreate
		// and checks the same extra; otherwise the shared link would be fetched twice.
		if (getIntent().hasExtra("sharedurl")) {
			textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
			url = textField.getText().toString();
			prgDialog.setMessage("Loading...");
			prgDialog.show();
			asynReadyToRun();
			getIntent().removeExtra("sharedurl");
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.instagram_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				View currentFocus = getCurrentFocus();
				if (currentFocus != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}
				this.finish();
				return true;
			case R.id.go:
				// Opens the app page for the given package name through AppHelper.
				AppHelper.openAppPage("com.instagram.android", getApplicationContext());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	void asynReadyToRun() {
		videolist.clear();
		imagelist.clear();
		m3u8list.clear();
		desc = "";

		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		String link = AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");
		// No URL found means no task starts, so the progress dialog shown by the caller must be
		// dismissed here.
		if (link.isEmpty()) {
			if ((prgDialog != null) && prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
							"Please Check Url. if correct!", Toast.LENGTH_LONG).show();
		} else {
			url = AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");
			// The task arguments are the URL, the HTTP method and the request body, in that order.
			new ReadPageTask().execute(url, "get", "");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (getIntent().hasExtra("sharedurl")) {
				textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
				url = textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
				getIntent().removeExtra("sharedurl");
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		// Shows results that arrived while the screen was stopped. onStart has already set active
		// by the time onResume runs.
		if (active & resultsPending) {
			resultsPending = false;
			showResults();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class ReadPageTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			StrictMode.ThreadPolicy policy =
							new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			HttpURLConnection urlConnection;
			StringBuilder result = new StringBuilder("");

			try {
				URL url = new URL(args[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(5500);
				urlConnection.setConnectTimeout(5500);
				urlConnection.setRequestMethod(args[1].toUpperCase());
				String userAgent =
								"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36" +
												" (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
				urlConnection.setRequestProperty("User-Agent", userAgent);
				urlConnection.setUseCaches(false);
				urlConnection.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);
				int statusCode = urlConnection.getResponseCode();
				// Only 301, 302 and 303 count as redirects, and only one hop is followed by hand:
				// the connection is reopened on the Location URL with the same method, timeouts
				// and user agent.
				boolean redirect = (statusCode != HttpURLConnection.HTTP_OK &&
								(statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
												statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
												statusCode == HttpURLConnection.HTTP_SEE_OTHER));
				if (redirect) {
					// get redirect url from "location" header field
					String newUrl = urlConnection.getHeaderField("Location");
					// open the new connection again
					urlConnection.disconnect();
					urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
					urlConnection.setRequestMethod(args[1].toUpperCase());
					urlConnection.setReadTimeout(5500);
					urlConnection.setConnectTimeout(5500);
					userAgent =
									"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 " +
													"(KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
					urlConnection.setRequestProperty("User-Agent", userAgent);
					urlConnection.setUseCaches(false);
					urlConnection.setInstanceFollowRedirects(true);
					HttpURLConnection.setFollowRedirects(true);
				}

				// A POST writes args[2] as the body before reading, and its lines are joined with
				// no separator. A GET keeps a newline after each line.
				if (args[1].toLowerCase().equals("post")) {
					try {
						urlConnection.setDoOutput(true);
						DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
						wr.writeBytes(args[2]);
						wr.flush();
						wr.close();
						BufferedReader reader = new BufferedReader(
										new InputStreamReader(urlConnection.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							result.append(line);
						}
						reader.close();
					} catch (Exception e) {
						result = new StringBuilder("");
					} finally {
						urlConnection.disconnect();
					}
				} else {
					try {
						BufferedReader reader = new BufferedReader(
										new InputStreamReader(urlConnection.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							result.append(line).append("\n");
						}
						reader.close();
					} catch (Exception e) {
						result = new StringBuilder("");
					} finally {
						urlConnection.disconnect();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result.toString();
		}

		@Override
		protected void onPostExecute(String html) {
			super.onPostExecute(html);
			// The page is stored on the outer activity and scanned with regexes for every og:video
			// and og:image meta content value and for the first "caption" JSON string.
			Xvideoinstaapi.this.html = html;
			videolist = AppHelper.allMatches(Xvideoinstaapi.this.html, "property=\"og:video\" content=\"([^\"]+)\"");
			imagelist = AppHelper.allMatches(Xvideoinstaapi.this.html, "property=\"og:image\" content=\"([^\"]+)\"");
			desc = AppHelper.firstMatch(Xvideoinstaapi.this.html, "\"caption\": \"([^\"]+)\"");
			// If the activity is not started, the results wait in the fields until onResume calls
			// showResults.
			if (active) {
				if (counter != 5) {
					counter++;
				}
				showResults();
			} else {
				resultsPending = true;
			}
		}
	}

	/**
	 * Drops null and empty entries and keeps only those starting with "http" in any case. Image
	 * and video links are unescaped; m3u8 links are kept as they are. Each list is replaced by a
	 * new ArrayList, and the progress dialog is always dismissed before the outcome is shown.
	 */
	void showResults() {
		imagelist.removeAll(Arrays.asList(null, ""));
		videolist.removeAll(Arrays.asList(null, ""));
		m3u8list.removeAll(Arrays.asList(null, ""));

		ArrayList<String> list = new ArrayList<>();
		if (imagelist.size() > 0) {
			for (int i = 0; i < imagelist.size(); i++) {
				if (imagelist.get(i).toLowerCase().startsWith("http")) {
					list.add(AppHelper.unescape(imagelist.get(i)));
				}
			}
		}

		imagelist = list;
		list = new ArrayList<>();
		for (int i = 0; i < videolist.size(); i++) {
			if (videolist.get(i).toLowerCase().startsWith("http")) {
				list.add(AppHelper.unescape(videolist.get(i)));
			}
		}
		videolist = list;
		list = new ArrayList<>();
		for (int i = 0; i < m3u8list.size(); i++) {
			if (m3u8list.get(i).toLowerCase().startsWith("http")) {
				list.add(m3u8list.get(i));
			}
		}
		m3u8list = list;

		if ((prgDialog != null) && prgDialog.isShowing()) {
			prgDialog.dismiss();
		}

		if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
			FragmentManager fm = getSupportFragmentManager();
			XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
			Bundle args = new Bundle();
			args.putStringArrayList("imagelist", imagelist);
			args.putStringArrayList("videolist", videolist);
			args.putStringArrayList("m3u8list", m3u8list);
			// The caption is cut to its first 200 characters before it is passed to the dialog.
			if (desc.length() > 200) {
				desc = desc.substring(0, 200);
			}
			args.putString("desc", desc);
			dialog.setArguments(args);
			// Showing the dialog can fail once the activity's state is saved. The retry commits an
			// empty transaction allowing state loss and shows the dialog again, and only a second
			// failure gives the error toast.
			try {
				dialog.show(fm, "fragment_info");
			} catch (Exception e) {
				try {
					fm.beginTransaction().commitAllowingStateLoss();
					dialog.show(fm, "fragment_info");
				} catch (Exception ex) {
					Toast.makeText(this, "something going wrong. please try again!",
									Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
							"There is No result to show. please try Other Link!",
							Toast.LENGTH_LONG).show();
		}
	}

}
