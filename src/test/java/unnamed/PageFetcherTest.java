package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmefen.free.video.StandIn;

import org.jsoup.nodes.Document;
import org.junit.Test;

public class PageFetcherTest {

    @Test
    public void fetchesTheResultsPageAndItsContinuations() throws Exception {
        String site = StandIn.start().url();
        Document first = PageFetcher.fetchPage("live", null);
        assertEquals(20, first.select(".result").size());
        assertEquals("Mountain Pass Drive Live", first.select(".result a").first().text());
        Document second = PageFetcher.fetchPage("live", first.getElementById("continuation").attr("data-token"));
        assertEquals(20, second.select(".result").size());
        Document last = PageFetcher.fetchPage("live", second.getElementById("continuation").attr("data-token"));
        // The data file's titles that hold "live" fill 20, 20 and 16 results, and the last page
        // carries no continuation.
        assertEquals(16, last.select(".result").size());
        assertNull(last.getElementById("continuation"));

        assertEquals(0, PageFetcher.fetchPage("no such words", null).select(".result").size());
        // The base now points at a path that the server answers with 404, and fetchPage gives
        // null.
        System.setProperty("youtube.web.base", site + "missing/");
        assertNull(PageFetcher.fetchPage("live", null));
    }
}
