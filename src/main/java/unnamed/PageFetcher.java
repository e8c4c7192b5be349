package unnamed;

public class PageFetcher {

    /**
     * Passes keyword and continuation to PageParser.parsePage unchanged.
     */
    public static org.jsoup.nodes.f fetchPage(String keyword, String continuation) {

        return PageParser.parsePage(keyword, continuation);
    }

}
