package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches and parses the site's search results page for a keyword, or the continuation of one.
 * The site's address is the "youtube.web.base" setting, by default YouTube's.
 */
public class PageParser {

    /**
     * Returns null when the page cannot be fetched.
     */
    public static Document parsePage(String keyword, String continuation) {
        try {
            String url = System.getProperty("youtube.web.base", "https://www.youtube.com/")
                    + "results?search_query=" + URLEncoder.encode(keyword, "UTF-8");
            if (continuation != null) {
                url += "&continuation=" + URLEncoder.encode(continuation, "UTF-8");
            }
            return Jsoup.connect(url).get();
        } catch (IOException e) {
            return null;
        }
    }
}
