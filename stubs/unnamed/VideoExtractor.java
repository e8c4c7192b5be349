// Small working stand-in for the stream extractor library: fetches a video's watch page under the
// "youtube.web.base" setting (default YouTube's site) for StreamInfo.create to read its stream
// links. Service 0, YouTube, is the only service.
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;

public class VideoExtractor {

    private static final String SITE = "youtube.com/";

    public static VideoExtractor getService(int serviceId) {
        return new VideoExtractor();
    }

    /**
     * url is a watch address such as "youtube.com/watch?v=ID"; its part after the site is read
     * from the web base.
     */
    public Document extract(String url, ExtractorOptions options) throws IOException {
        String base = System.getProperty("youtube.web.base", "https://www.youtube.com/");
        return Jsoup.connect(base + url.substring(url.indexOf(SITE) + SITE.length())).get();
    }
}
