/*
 * Checks the view-count, duration and publish-time texts that a video item builds from API values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.api.client.util.DateTime;

import org.junit.Test;

import java.math.BigInteger;

public class VideoItemTest {

    private static VideoItem item(long views, String duration, long publishedMillis) {
        return new VideoItem("id", "title", "thumb", new DateTime(publishedMillis), BigInteger.valueOf(views), null, null, duration);
    }

    @Test
    public void viewCountsShortenPastEachThreshold() {
        assertEquals("1000", item(1000, "PT1S", 0).getViewCountText());
        // Counts above 1000 shorten: 1001 gives 1K and 2345678 gives 2M, with no decimals below a
        // billion.
        assertEquals("1K", item(1001, "PT1S", 0).getViewCountText());
        assertEquals("2M", item(2345678, "PT1S", 0).getViewCountText());
        // The expected text is formatted the same way, so the decimal separator follows the
        // default locale.
        assertEquals(String.format("%.1f", 1.5f) + "B", item(1500000000L, "PT1S", 0).getViewCountText());
        assertEquals(0, item(5, "PT1S", 0).getLikeCount());
    }

    @Test
    public void durationsFoldDaysIntoHoursAndPadMinutesOnlyAfterHours() {
        assertEquals("4:05", item(1, "PT4M5S", 0).getDurationText());
        assertEquals("1:04:05", item(1, "PT1H4M5S", 0).getDurationText());
        // One day folds into 24 hours: 1 day and 2 hours gives 26.
        assertEquals("26:03:04", item(1, "P1DT2H3M4S", 0).getDurationText());
        assertEquals("0:45", item(1, "PT45S", 0).getDurationText());
        assertEquals("2:00:00", item(1, "PT2H", 0).getDurationText());
        // A duration with days and no time part gives an empty text.
        assertEquals("", item(1, "P1D", 0).getDurationText());
    }

    @Test
    public void publishTimesReadAsTimeAgo() {
        long threeDaysAgo = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
        assertEquals("3 days ago", item(1, "PT1S", threeDaysAgo).getPublishedText());
    }
}
