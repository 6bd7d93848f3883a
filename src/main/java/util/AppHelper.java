package util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.zentelor.xvideo_download.x_videodownloader.Xvideoimageview;
import com.zentelor.xvideo_download.x_videodownloader.XvideovideoPlayer;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, clipboard, store, notification and file helpers shared by the screens.
 */
public class AppHelper {

    private static final List<String> VIDEO = Arrays.asList(".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov", ".m4v", ".flv", ".ts");
    private static final List<String> IMAGE = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp");
    private static final List<String> AUDIO = Arrays.asList(".mp3", ".m4a", ".aac", ".wav", ".ogg", ".amr", ".flac");

    // regex

    /**
     * Group 1 of the first match of regex in text, "" when nothing matches.
     */
    public static String firstMatch(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Group 1 of every match of regex in text, in order.
     */
    public static ArrayList<String> allMatches(String text, String regex) {
        ArrayList<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    /**
     * Decodes HTML entities, e.g. "a.jpg?x=1&amp;y=2" gives "a.jpg?x=1&y=2".
     */
    public static String unescape(String s) {
        return StringEscapeUtils.unescapeHtml4(s);
    }

    // screen and clipboard

    /**
     * Pixels divided by the display density.
     */
    public static float toDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Text of the primary clip, "" when there is none.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                return clip.getItemAt(0).getText().toString();
            }
        }
        return "";
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // other apps

    /**
     * Starts the app when it is installed, else opens its store page (market://, then the web
     * page). Callers pass the application context, so the activities start in a new task.
     */
    public static void openAppPage(String packageName, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return;
        }
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    public static void shareText(String text, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, "Share via"));
    }

    /**
     * Shows a notification that opens target when tapped.
     */
    public static void showNotification(String title, String text, int icon, Context context, Class<?> target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(1, builder.build());
    }

    // files

    /**
     * A time stamp that starts the names of saved files, e.g. "20240131_235959_".
     */
    public static String generatePrefix() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US).format(new Date());
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isPdf(String path) {
        return extension(path).equals(".pdf");
    }

    /**
     * Opens the file or http(s) link in another app with ACTION_VIEW and its mime type. A file is
     * handed over through this app's FileProvider with read permission.
     */
    public static void openMedia(String pathOrUrl, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = mimeType(pathOrUrl);
        if (isLink(pathOrUrl)) {
            intent.setDataAndType(Uri.parse(pathOrUrl), type);
        } else {
            intent.setDataAndType(providerUri(new File(pathOrUrl), activity), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the file in the app's own viewers: images in Xvideoimageview ("src"), videos in
     * XvideovideoPlayer ("vid"), anything else through openMedia.
     */
    public static void viewFile(String path, Activity activity) {
        if (isImage(path)) {
            Intent intent = new Intent(activity, Xvideoimageview.class);
            intent.putExtra("src", Uri.fromFile(new File(path)).toString());
            activity.startActivity(intent);
        } else if (isVideo(path)) {
            Intent intent = new Intent(activity, XvideovideoPlayer.class);
            intent.putExtra("vid", Uri.fromFile(new File(path)).toString());
            activity.startActivity(intent);
        } else {
            openMedia(path, activity);
        }
    }

    /**
     * Shares the file with ACTION_SEND through this app's FileProvider.
     */
    public static void shareFile(String path, Activity activity) {
        String type = mimeType(path);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type != null ? type : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, providerUri(new File(path), activity));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "Share via"));
    }

    /**
     * Copies file into toDir under its own name. With move, the source is deleted afterwards.
     */
    public static void copyFile(File file, File toDir, boolean move) throws IOException {
        // into its own folder: writing would empty the file before it is read
        if (new File(toDir, file.getName()).getCanonicalPath().equals(file.getCanonicalPath())) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new FileOutputStream(new File(toDir, file.getName()));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (move) {
            file.delete();
        }
    }

    /**
     * Hands the file to the media scanner, so the gallery and other apps see it.
     */
    public static void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Drops the file's MediaStore entry: the media scanner, handed a path that no longer exists, removes it.
     */
    public static void removeFromGallery(File file, Context context) {
        scanFile(file, context);
    }

    /**
     * "done / total" in readable sizes for a download that is percent done of totalBytes,
     * e.g. 25 of 4194304 gives "1.00 MB / 4.00 MB".
     */
    public static String formatSize(int percent, long totalBytes) {
        long done = totalBytes * percent / 100;
        return readableSize(done) + " / " + readableSize(totalBytes);
    }

    private static String readableSize(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
        } else if (bytes >= 1024L * 1024L) {
            return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
        } else if (bytes >= 1024L) {
            return String.format(Locale.US, "%.2f KB", bytes / 1024f);
        }
        return bytes + " B";
    }

    /**
     * Lower-case extension with its dot of the last path segment, "" when it has none.
     */
    private static String extension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot).toLowerCase(Locale.US);
    }

    private static String mimeType(String path) {
        String extension = extension(isLink(path) ? FileHelper.getFileName(path) : path);
        if (extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
    }

    private static boolean isLink(String path) {
        return path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://");
    }

    private static Uri providerUri(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
