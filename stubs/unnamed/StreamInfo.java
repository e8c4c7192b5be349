// Part of the small stand-in for the stream extractor library (see VideoExtractor): the stream
// links that a watch page lists in its "streams" element.
package unnamed;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class StreamInfo {

    public static class StreamFormat {
        public String url;
    }

    public List<StreamFormat> formats = new ArrayList<>();

    public static StreamInfo create(Document page, ExtractorOptions options) throws ExtractionException {
        Element streams = page.getElementById("streams");
        if (streams == null) {
            throw new ExtractionException("no stream list on " + page.location());
        }
        StreamInfo info = new StreamInfo();
        for (Element link : streams.select("a[href]")) {
            StreamFormat format = new StreamFormat();
            format.url = link.absUrl("href");
            info.formats.add(format);
        }
        return info;
    }
}
