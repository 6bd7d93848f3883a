package util;

/**
 * File names taken from links.
 */
public class FileHelper {

    /**
     * The last path segment of the link, without its query or fragment.
     * Example: "https://host/a/clip.mp4?x=1" gives "clip.mp4".
     */
    public static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
