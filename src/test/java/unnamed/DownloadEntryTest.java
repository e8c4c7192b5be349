/*
 * Checks how a download entry formats its byte size, quality and millisecond duration for display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DownloadEntryTest {

    private static DownloadEntry entry(String durationMillis, long size) {
        return new DownloadEntry("path", "thumb", "name", durationMillis, "mp4", "360p", size);
    }

    @Test
    public void sizesRoundToWholeMegabytes() {
        // The expectations fit bytes divided by 1048576 and rounded: 5242880 is exactly 5, 700000
        // is 0.67 so 1, and 500000 is 0.48 so 0.
        assertEquals("5Mb", entry(null, 5242880).getSize());
        assertEquals("1Mb", entry(null, 700000).getSize());
        assertEquals("0Mb", entry(null, 500000).getSize());
        assertEquals("360P", entry(null, 0).getQuality());
    }

    @Test
    public void durationsPadMinutesAfterHoursAndWrapAtADay() {
        assertEquals("1:05", entry("65000", 0).getDuration());
        assertEquals("0:00", entry("0", 0).getDuration());
        assertEquals("1:02:05", entry("3725000", 0).getDuration());
        assertEquals("2:00:05", entry("7205000", 0).getDuration());
        // 90000000 ms is 25 hours and shows as 1:00:00, so whole days drop away.
        assertEquals("1:00:00", entry("90000000", 0).getDuration());
        assertNull(entry(null, 0).getDuration());
    }
}
