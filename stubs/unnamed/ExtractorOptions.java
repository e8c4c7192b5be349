// Part of the small stand-in for the stream extractor library (see VideoExtractor): the options
// that extract and StreamInfo.create take. The stand-in has none to set.
package unnamed;

public class ExtractorOptions {
}
