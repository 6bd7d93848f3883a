package util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager.
 */
public class DownloadHelper {

    /**
     * Enqueues the link for download into path, titled with the file name. The notification is
     * shown while and after the download when notify is true, else it is hidden (this needs the
     * DOWNLOAD_WITHOUT_NOTIFICATION permission). Returns the DownloadManager id.
     */
    public static Long startDownload(Context context, String url, String path, boolean notify) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        if (notify) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
