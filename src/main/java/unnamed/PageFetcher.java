/*
 * Forwards keyword and continuation unchanged to PageParser.parsePage and returns its document.
 */
package unnamed;

public class PageFetcher {

    public static org.jsoup.nodes.Document fetchPage(String keyword, String continuation) {

        return PageParser.parsePage(keyword, continuation);
    }

}
