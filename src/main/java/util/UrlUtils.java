package util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Helpers for links typed, pasted or shared into the app.
 */
public class UrlUtils {

    /**
     * URL-decodes (UTF-8) and trims the text. Text with a bad escape is returned as it was given.
     */
    public static String normalize(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8").trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * The first http or https link in the text, "" when there is none.
     */
    public static String extractUrl(String text) {
        return AppHelper.firstMatch(text, "(http(s)?:\\/\\/[^\\s\"']+)");
    }

    /**
     * The extension, with its dot, of the last segment of the link's path (".mp4"), "" when it
     * has none. The query and fragment are dropped first.
     */
    public static String fileExtension(String url) {
        String name = FileHelper.getFileName(url);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot);
    }
}
