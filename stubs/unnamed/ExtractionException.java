// Part of the small stand-in for the stream extractor library (see VideoExtractor): a page that
// holds no stream list.
package unnamed;

public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }
}
