/*
 * Keeps one Instagram session in static fields and uses it for the story screens. Cookies fetched
 * by initInstagramCookies are passed to getLoginInstagram, which sets sessionID and userID and
 * stores them; setSessionID and setUserID set them without a login. Later calls
 * (checkLoginUserSessionID, getUserList, getUserData) go through openSession, which sends those
 * two ids as cookies, and parse the JSON answer with org.json. Failures are printed and reported
 * as false.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Instagram client behind the story downloader. Login goes through the web login (csrftoken cookie,
 * then a form POST with the X-CSRFToken header); the story calls send the session id as a cookie.
 * Results land in the static lists the screens read: userList (followed users) and userResults
 * (the stories of one user).
 */
public class Xvideoinstagram {

    /**
     * Filled by getUserList and read by the screens.
     */
    static ArrayList<usermap> userList = new ArrayList<usermap>();
    static ArrayList<usermapdata> userResults = new ArrayList<usermapdata>();

    /**
     * Cookies of the login page, kept between initInstagramCookies and getLoginInstagram. Starts
     * empty, so a login without a fetched page goes out without a CSRF token.
     */
    private static CookieManager cookiesManagers = new CookieManager();
    /**
     * Empty until a login or setSessionID; openSession sends it as it is.
     */
    private static String sessionID = "";
    private static String userID = "";

    /**
     * Fetches the page and returns a cookie manager holding the cookies it sets (csrftoken).
     */
    static CookieManager initInstagramCookies(String url) {
        // A new manager on each call, so cookies from earlier calls are not merged in.
        CookieManager manager = new CookieManager();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setReadTimeout(5500);
            con.setConnectTimeout(5500);
            con.setUseCaches(false);
            // getResponseCode sends the request; the response headers, Set-Cookie included, are
            // then copied into the manager.
            con.getResponseCode();
            manager.put(con.getURL().toURI(), con.getHeaderFields());
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

    static void setCookiesManagers(CookieManager manager) {
        cookiesManagers = manager;
    }

    static CookieManager getCookiesManagers() {
        return cookiesManagers;
    }

    static void setSessionID(String id) {
        sessionID = id;
    }

    static void setUserID(String id) {
        userID = id;
    }

    /**
     * Posts the credentials with the csrftoken of the given cookies. On "authenticated": true it
     * keeps the session and user id, stores them with the cookies and credentials in
     * XvideoMainActivity.sharedPref and returns true; any other answer or error returns false.
     */
    static boolean getLoginInstagram(String url, CookieManager cookies, String user, String pass) {
        try {
            // cookieValue gives "" when no csrftoken cookie is present, and the header is then
            // sent empty.
            String csrf = cookieValue(cookies, "csrftoken");
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setReadTimeout(5500);
            con.setConnectTimeout(5500);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Cookie", cookieHeader(cookies));
            con.setRequestProperty("X-CSRFToken", csrf);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            // URL-encoding keeps the body ASCII, which writeBytes needs since it writes one byte
            // per char; a&b is sent as a%26b.
            wr.writeBytes("username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8"));
            wr.flush();
            wr.close();
            // Any status but 200 is a failed login.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return false;
            }
            // Merges the response cookies into the same manager so sessionid can be read below.
            cookies.put(con.getURL().toURI(), con.getHeaderFields());
            // readBody also disconnects the connection.
            JSONObject result = new JSONObject(readBody(con));
            // A missing authenticated field counts as false.
            if (!result.optBoolean("authenticated", false)) {
                return false;
            }
            sessionID = cookieValue(cookies, "sessionid");
            // getString throws when userId is absent, and the catch turns that into false.
            userID = result.getString("userId");
            // apply writes the preferences in the background.
            XvideoMainActivity.sharedPref.edit()
                    .putString("user_id", userID)
                    .putString("sessionID", sessionID)
                    .putString("cookies", cookieHeader(cookies))
                    .putString("csrf", csrf)
                    .putString("uname", user)
                    .putString("passwd", pass)
                    .apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the current user page answers 200 to the kept session.
     */
    static boolean checkLoginUserSessionID() {
        try {
            // Only the status decides; the body is not read.
            HttpURLConnection con = openSession("https://i.instagram.com/api/v1/accounts/current_user/");
            int status = con.getResponseCode();
            con.disconnect();
            return status == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the "tray" of the reels tray into userList; false when the request fails.
     */
    static boolean getUserList(String url) {
        try {
            HttpURLConnection con = openSession(url);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return false;
            }
            // Parsing happens before userList is cleared, so a body without tray leaves the old
            // list; an item without user, pk or username throws mid-loop, leaving a partly filled
            // list and false.
            JSONArray tray = new JSONObject(readBody(con)).getJSONArray("tray");
            userList.clear();
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                // Optional fields default to empty text and false.
                userList.add(new usermap(user.getString("pk"), user.getString("username"),
                        user.optString("full_name", ""), user.optString("profile_pic_url", ""),
                        user.optBoolean("is_verified", false)));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the "items" of the user's reel into userResults; media_type 2 is a video.
     */
    static boolean getUserData(String userId) {
        try {
            // userId is put into the path as it is, unencoded.
            HttpURLConnection con = openSession("https://i.instagram.com/api/v1/feed/user/" + userId + "/reel_media/");
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return false;
            }
            JSONArray items = new JSONObject(readBody(con)).getJSONArray("items");
            userResults.clear();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A missing media_type reads as 0, a picture.
                boolean isVideo = item.optInt("media_type") == 2;
                String video = "";
                if (isVideo) {
                    // Only the first video version and the first image candidate are kept.
                    video = item.getJSONArray("video_versions").getJSONObject(0).getString("url");
                }
                String picture = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                userResults.add(new usermapdata(item.getJSONObject("user").getString("username"), isVideo, video, picture));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False when there is no active network at all.
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A GET that carries the kept user and session ids as cookies.
     */
    private static HttpURLConnection openSession(String url) throws Exception {
        // No method is set, so it is a GET; userID 42 and sessionID s1 give the header
        // ds_user_id=42; sessionid=s1.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setReadTimeout(5500);
        con.setConnectTimeout(5500);
        con.setUseCaches(false);
        con.setRequestProperty("Cookie", "ds_user_id=" + userID + "; sessionid=" + sessionID);
        return con;
    }

    private static String readBody(HttpURLConnection con) throws Exception {
        StringBuilder body = new StringBuilder();
        // Decoded as UTF-8, with each line ended by a newline.
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            body.append(line).append("\n");
        }
        in.close();
        // Disconnects here so callers need not.
        con.disconnect();
        return body.toString();
    }

    private static String cookieValue(CookieManager cookies, String name) {
        // Takes the first cookie with that name in the whole store, for any domain; "" when there
        // is none.
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return "";
    }

    /**
     * Cookies a=1 and b=2 give a=1; b=2, and an empty store gives empty text.
     */
    private static String cookieHeader(CookieManager cookies) {
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getName()).append("=").append(cookie.getValue());
        }
        return header.toString();
    }

    /**
     * A followed user in the reels tray.
     */
    static class usermap {
        /**
         * Taken from the tray user's pk, username, full_name, profile_pic_url and is_verified.
         */
        private String id, username, fullname, profile_pic;
        private boolean verify;

        usermap(String id, String username, String fullname, String profile_pic, boolean verify) {
            this.id = id;
            this.username = username;
            this.fullname = fullname;
            this.profile_pic = profile_pic;
            this.verify = verify;
        }

        String getId() {
            return id;
        }

        String getUsername() {
            return username;
        }

        String getFullname() {
            return fullname;
        }

        String getProfile_pic() {
            return profile_pic;
        }

        boolean getVerify() {
            return verify;
        }
    }

    /**
     * One story item; video is "" for a picture.
     */
    static class usermapdata {
        private String username, video, picture;
        private boolean isVideo;

        /**
         * isVideo comes from media_type 2; video is "" when it is false.
         */
        usermapdata(String username, boolean isVideo, String video, String picture) {
            this.username = username;
            this.isVideo = isVideo;
            this.video = video;
            this.picture = picture;
        }

        String getUsername() {
            return username;
        }

        boolean getIsVideo() {
            return isVideo;
        }

        String getVideo() {
            return video;
        }

        String getPicture() {
            return picture;
        }
    }
}
