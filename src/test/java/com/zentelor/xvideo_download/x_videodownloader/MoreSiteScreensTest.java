/*
 * Drives the Tumblr, Vimeo, Vine and Keek screens the way a user reaches them: a card click on the
 * main screen, a link typed or pasted, then a tap on show or download. Each test fills TestWeb
 * with the pages a site would serve. It then checks either the arguments of the download dialog
 * tagged fragment_info or, when no dialog comes, the toast shown instead, together with the exact
 * requests the screen made. open() finds and clicks the card, show() and tap() press a button and
 * collect the outcome, and assertResult() compares the video, image and m3u8 lists and the
 * description.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15 (Tumblr, Vimeo, Vine, Keek) from the main screen's cards, and the parsing rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class MoreSiteScreensTest {
    /**
     * This is the toast a screen shows when a page yields no media. Tests compare it by equality,
     * so any change to the wording fails them.
     */
    static final String NO_RESULT = "There is No result to show. please try Other Link!";

    /** Starts the main screen, clicks the card with this title and builds the screen it starts from that Intent. */
    static <T extends Activity> T open(Class<T> screen, String title) {
        // Rows are bound only when laid out, so each position is scrolled to and the looper
        // advanced 50 ms before its holder is read. The first card whose title matches is clicked,
        // and the Intent it starts must name the expected screen class.
        XvideoMainActivity main = Robolectric.buildActivity(XvideoMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
            if (title.equals(((TextView) card.itemView.findViewById(R.id.title)).getText().toString())) {
                card.itemView.findViewById(R.id.card_view).performClick();
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screen.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(screen, started).setup().get();
            }
        }
        // Reached only when no card has this title.
        throw new AssertionError("no card " + title);
    }

    /** Types the link, taps "show" (past the 2 s guard); the download dialog's arguments, or null after a toast. */
    static Bundle show(AppCompatActivity a, String link) {
        ((EditText) a.findViewById(R.id.webobo)).setText(link);
        return tap(a, R.id.btnshow);
    }

    static Bundle tap(final AppCompatActivity a, int button) {
        // Clearing earlier toasts makes shownToastCount count only what this tap causes.
        ShadowToast.reset();
        // Three seconds of looper time put the click past the screen's 2 s guard between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(button).performClick();
        // The wait ends on either outcome: the dialog fragment appears or any toast is shown.
        TestWeb.await(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_info") != null || ShadowToast.shownToastCount() > 0);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("fragment_info");
        if (f == null) {
            return null;
        }
        ((DialogFragment) f).dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return f.getArguments();
    }

    static void assertResult(Bundle args, String desc, String[] videos, String... images) {
        // A null Bundle means no dialog came, and the failure message then carries the latest
        // toast text. For these sites the m3u8 list must always be empty.
        assertNotNull("no download dialog, toast: " + ShadowToast.getTextOfLatestToast(), args);
        assertEquals(Arrays.asList(videos), args.getStringArrayList("videolist"));
        assertEquals(Arrays.asList(images), args.getStringArrayList("imagelist"));
        assertEquals(Collections.emptyList(), args.getStringArrayList("m3u8list"));
        assertEquals(desc, args.getString("desc"));
    }

    /**
     * Wraps the video links in an array so assertResult can take the image links as its trailing
     * varargs.
     */
    static String[] v(String... links) {
        return links;
    }

    static String meta(String property, String content) {
        // Ends with a newline so that tags concatenated into one page sit on separate lines.
        return "<meta property=\"" + property + "\" content=\"" + content + "\">\n";
    }

    @Test
    public void tumblrVideoPostGoesThroughItsVideoPage() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/post/123", meta("og:type", "video") + meta("og:image", "https://66.media.tumblr.com/ab/tumblr_p.jpg")
                    + meta("og:description", "A clip") + "<iframe src=\"https://www.tumblr.com/video/blog/123/500/\"></iframe>");
            web.page("/video/blog/123/500/", "<source src=\"https://www.tumblr.com/video_file/t:x/123/tumblr_vid1\" type=\"video/mp4\">");
            Xvideotumblr a = open(Xvideotumblr.class, "Tumblr Downloader");
            assertResult(show(a, "https://www.tumblr.com/post/123"), "A clip",
                    v("https://vt.tumblr.com/tumblr_vid1.mp4"), "https://66.media.tumblr.com/ab/tumblr_p.jpg");
            // Exactly two requests, in order: the post first, then the page its iframe names.
            assertEquals(Arrays.asList("GET www.tumblr.com/post/123", "GET www.tumblr.com/video/blog/123/500/"), web.requests);
            assertFalse(a.prgDialog.isShowing());
        }
    }

    @Test
    public void vimeoPastedLinkReadsThePlayerConfig() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // The &amp; in og:image must come back as & in the image list. The script holds a
            // config whose request.files.progressive entries supply the video links in their
            // order, 360 then 720.
            web.page("/video/4711", meta("og:image", "https://i.vimeo.com/t.jpg?a=1&amp;b=2") + meta("og:description", "Vimeo clip")
                    + "<script>(function(e,a){var t={\"request\":{\"files\":{\"progressive\":[{\"url\":\"https://vod.vimeo.com/360.mp4\"},"
                    + "{\"url\":\"https://vod.vimeo.com/720.mp4\"}]}}};if(!t.request){}})</script>");
            Xvideovimeo a = open(Xvideovimeo.class, "Vimeo Downloader");
            ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", "https://vimeo.com/4711?utm=x"));
            assertResult(tap(a, R.id.btndl), "Vimeo clip", v("https://vod.vimeo.com/360.mp4", "https://vod.vimeo.com/720.mp4"),
                    "https://i.vimeo.com/t.jpg?a=1&b=2");
            assertEquals("https://vimeo.com/4711?utm=x", ((EditText) a.findViewById(R.id.webobo)).getText().toString());
            // The only request is for the player page of id 4711 with fixed query options; the
            // pasted utm query is not sent.
            assertEquals(Collections.singletonList("GET player.vimeo.com/video/4711?title=0&byline=0&portrait=0"), web.requests);
            // a typed link is used as the screen cleans it (URL-decoded)
            assertNotNull(show(a, "https%3A%2F%2Fvimeo.com%2F4711"));
            assertEquals(2, web.requests.size());
        }
    }

    /** The device turns while the page loads: the screen on show gets the result. */
    @Test
    public void vineResultAfterTheDeviceTurns() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/v/abc123/embed/simple", "{\"thumbnailUrl\":\"https:\\/\\/v.cdn.vine.co\\/t.jpg\",\"videoUrl\":\"https:\\/\\/v.cdn.vine.co\\/v.mp4\"}");
            // SiteScreensTest's helpers keep the ActivityController, so the screen can be taken
            // through a configuration change.
            ActivityController<Xvideovine> c = SiteScreensTest.start("Vine Downloader", Xvideovine.class);
            SiteScreensTest.show(c.get(), "https://vine.co/v/abc123");
            Configuration turned = new Configuration(c.get().getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // The activity is recreated while the page loads. The wait reads c.get(), the new
            // instance, so the result must reach the screen now shown, with its progress dialog
            // closed.
            c.configurationChange(turned);
            TestWeb.await(() -> c.get().getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
            assertFalse(c.get().prgDialog.isShowing());
        }
    }

    @Test
    public void vineReadsTheEmbedPageJson() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // Values use escaped slashes (\/), which must come back as plain / in the lists.
            web.page("/v/abc123/embed/simple", "{\"thumbnailUrl\":\"https:\\/\\/v.cdn.vine.co\\/t.jpg\",\"videoUrl\":\"https:\\/\\/v.cdn.vine.co\\/v.mp4\","
                    + "\"description\":\"Six seconds\"}");
            Xvideovine a = open(Xvideovine.class, "Vine Downloader");
            // The ?ref=x query is dropped: the only request is for the embed page of id abc123.
            assertResult(show(a, "https://vine.co/v/abc123?ref=x"), "Six seconds", v("https://v.cdn.vine.co/v.mp4"),
                    "https://v.cdn.vine.co/t.jpg");
            assertEquals(1, web.requests.size());
            assertTrue(web.requests.get(0), web.requests.get(0).endsWith("/v/abc123/embed/simple"));
        }
    }

    @Test
    public void keekBuildsItsLinksWithoutFetching() throws Exception {
        try (TestWeb web = new TestWeb()) {
            Xvideokeek a = open(Xvideokeek.class, "Keek Downloader");
            // Text around the link is ignored. The id k9Z after /keek/ is taken and the query
            // dropped, then the video and thumbnail links are built from that id. The description
            // is empty.
            assertResult(show(a, "Look https://www.k.to/keek/k9Z?x=1"), "", v("https://keekugc.cachefly.net/keek/video/k9Z.mp4"),
                    "https://keekugc.cachefly.net/keek/thumbnail/k9Z");
            // a typed link is used as the screen cleans it (URL-decoded)
            assertResult(show(a, "https%3A%2F%2Fwww.k.to%2Fkeek%2Fk9Z"), "", v("https://keekugc.cachefly.net/keek/video/k9Z.mp4"),
                    "https://keekugc.cachefly.net/keek/thumbnail/k9Z");
            // Keek makes no request at all, for either link.
            assertEquals(Collections.emptyList(), web.requests);
        }
    }

    /** Tumblr posts that embed another site's player are routed to that site's parser. */
    @Test
    public void tumblrEmbedsReachTheOtherSitesParsers() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // Post 1 only links to an Instagram post. The result takes that page's og:video,
            // og:image and JSON caption.
            web.page("/post/1", "<a href=\"https://www.instagram.com/p/BQx1/\">insta</a>");
            web.page("/p/BQx1/", meta("og:video", "https://scontent.instagram.com/v.mp4") + meta("og:image", "https://scontent.instagram.com/i.jpg")
                    + "{\"caption\": \"from insta\"}");
            // Post 2 keeps its own Tumblr og:image, while the video and the description come from
            // the embedded Vimeo player page, whose quoted mp4 link in the script is used.
            web.page("/post/2", meta("og:image", "https://66.media.tumblr.com/p2.jpg") + "<iframe src=\"https://player.vimeo.com/video/77\">");
            web.page("/video/77", meta("og:description", "vimeo inside") + "<script>\"https://vod.vimeo.com/77.mp4\"</script>");
            // a video post whose thumbnail is not Tumblr's own: its embedded player decides
            web.page("/post/3", meta("og:type", "video") + meta("og:image", "https://s1.dailymotion.com/x9.jpg")
                    + "<iframe src=\"https://www.dailymotion.com/embed/video/x9\">");
            // Only the mp4 quality is kept. The auto entry of type application/x-mpegURL appears
            // in neither the video list nor, as assertResult checks, the m3u8 list.
            web.page("/embed/video/x9", meta("og:description", "daily inside") + "\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\","
                    + "\"url\":\"https://www.dailymotion.com/x9.m3u8\"}],\"380\":[{\"type\":\"video/mp4\",\"url\":\"https://www.dailymotion.com/x9-380.mp4\"}]}");
            Xvideotumblr a = open(Xvideotumblr.class, "Tumblr Downloader");
            assertResult(show(a, "https://www.tumblr.com/post/1"), "from insta", v("https://scontent.instagram.com/v.mp4"),
                    "https://scontent.instagram.com/i.jpg");
            assertResult(show(a, "https://www.tumblr.com/post/2"), "vimeo inside", v("https://vod.vimeo.com/77.mp4"),
                    "https://66.media.tumblr.com/p2.jpg");
            assertResult(show(a, "https://www.tumblr.com/post/3"), "daily inside", v("https://www.dailymotion.com/x9-380.mp4"),
                    "https://s1.dailymotion.com/x9.jpg");
            // containsAll only checks that each embedded page was fetched, not the order or any
            // further requests.
            assertTrue(web.requests.toString(), web.requests.containsAll(Arrays.asList("GET www.instagram.com/p/BQx1/",
                    "GET player.vimeo.com/video/77", "GET www.dailymotion.com/embed/video/x9")));
            assertFalse(a.prgDialog.isShowing());
        }
    }

    /** Where the structured data is missing or broken, each parser's fallback (or none) decides. */
    @Test
    public void jsonAndFallbackBranches() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // Vimeo: a config that does not parse falls back to the quoted, escaped mp4 links of the page
            web.page("/video/5", "<script>(function(e,a){var t={\"request\":{broken;if(1){}var c=\"https:\\/\\/vod.vimeo.com\\/5.mp4?s=1\"</script>");
            assertResult(show(open(Xvideovimeo.class, "Vimeo Downloader"), "https://vimeo.com/5"), "", v("https://vod.vimeo.com/5.mp4?s=1"));
            // Vine: one value that breaks the JSON (a trailing backslash) loses both links, and no dialog
            web.page("/v/bad/embed/simple", "\"thumbnailUrl\":\"https:\\/\\/t.jpg\",\"videoUrl\":\"https:\\/\\/v.mp4\\\"");
            Xvideovine vine = open(Xvideovine.class, "Vine Downloader");
            assertNull(show(vine, "https://vine.co/v/bad"));
            assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
            // Tumblr's own post without og:video: twitter:player:stream and twitter:image:src
            web.page("/post/9", "<meta property=\"twitter:player:stream\" content=\"https://vt.tumblr.com/s9.mp4\">\n"
                    + "<meta name=\"twitter:image:src\" content=\"https://66.media.tumblr.com/s9.jpg\">");
            assertResult(show(open(Xvideotumblr.class, "Tumblr Downloader"), "https://www.tumblr.com/post/9"), "",
                    v("https://vt.tumblr.com/s9.mp4"), "https://66.media.tumblr.com/s9.jpg");
        }
    }

    /** Text without a link, a page without media and a page that is not there end in a toast, never a dialog. */
    @Test
    public void noLinkAndNoMediaEndInAToast() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/post/empty", "<html><title>nothing here</title></html>");
            Xvideotumblr tumblr = open(Xvideotumblr.class, "Tumblr Downloader");
            // Text without a scheme is not taken as a link, and it gets a different toast from the
            // no-result one.
            assertNull(show(tumblr, "www.tumblr.com/post/empty"));
            assertEquals("Please Check your URL if Correct!", ShadowToast.getTextOfLatestToast());
            // The same address with a scheme is fetched, but the page holds no media.
            assertNull(show(tumblr, "https://www.tumblr.com/post/empty"));
            assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
            assertFalse(tumblr.prgDialog.isShowing());
            Xvideovimeo vimeo = open(Xvideovimeo.class, "Vimeo Downloader");
            // No page is registered for this id, and the screen must still end in the no-result
            // toast with its progress dialog closed.
            assertNull(show(vimeo, "https://vimeo.com/404"));
            assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
            assertFalse(vimeo.prgDialog.isShowing());
            // A k.to link without /keek/ has no id for Keek to build links from.
            assertNull(show(open(Xvideokeek.class, "Keek Downloader"), "https://www.k.to/someone"));
            assertEquals(NO_RESULT, ShadowToast.getTextOfLatestToast());
        }
    }
}
