/*
 * Turns one API video into display-ready text, all computed in the constructor. It builds a short
 * view-count label, a clock-style duration from an ISO 8601 duration string, and a relative
 * publish time from PrettyTime. The getters return 0 or an empty string for counts and labels that
 * are missing.
 */
package unnamed;

import com.google.api.client.util.DateTime;

import org.ocpsoft.prettytime.PrettyTime;

import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoItem {

    private String id;
    private String title;
    private String thumbUrl;
    private BigInteger likeCount;
    private BigInteger dislikeCount;
    private BigInteger viewCount;
    private String publishedText;
    private String viewCountText;
    private String durationText;

    /**
     * Shared by every instance, using the default locale at the time the class loads.
     */
    private static PrettyTime dateFormatter = new PrettyTime(Locale.getDefault());
    /**
     * Group 1 captures days, 2 hours, 3 minutes and 4 seconds. Years and months are matched but
     * dropped. The pattern requires a "T", so a string like "P1D" does not match.
     */
    private static Pattern durationPattern = Pattern.compile("P(?:\\d*Y)?(?:\\d*M)?(?:(\\d*)D)?T(?:(\\d*)H)?(?:(\\d*)M)?(?:(\\d*)S)?");

    public VideoItem(String id, String title, String thumbUrl, DateTime published, BigInteger viewCount, BigInteger likeCount, BigInteger dislikeCount, String duration) {
        this.id = id;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;

        if (this.viewCount != null) {
            // Thresholds are strictly greater-than, and the M and K cases truncate. For example,
            // 2,500,000,000 gives "2.5B", 1,500,000 gives "1M", and exactly 1,000,000 gives
            // "1000K".
            if (viewCount.longValue() > 1000000000)
                viewCountText = String.format("%.1f", (viewCount.longValue() / 1000000000f)) + "B";
            else if (viewCount.longValue() > 1000000)
                viewCountText = ((int) (viewCount.longValue() / 1000000)) + "M";
            else if (viewCount.longValue() > 1000)
                viewCountText = ((int) (viewCount.longValue() / 1000)) + "K";
            else
                viewCountText = String.valueOf(viewCount);
        }

        // The duration must be non-null. A string that does not match leaves durationText empty.
        Matcher durationMatcher = durationPattern.matcher(duration);

        if (durationMatcher.matches()) {

            StringBuilder strBuilder = new StringBuilder();
            int hours = 0;

            // Days are folded into hours: "P1DT2H3M4S" is 26 hours.
            if (durationMatcher.group(1) != null) hours += Integer.parseInt(durationMatcher.group(1)) * 24;
            if (durationMatcher.group(2) != null) hours += Integer.parseInt(durationMatcher.group(2));

            if (hours != 0) {
                strBuilder.append(hours);
                strBuilder.append(":");
            }

            if (durationMatcher.group(3) != null) {
                // Continuing that example, minutes "3" become "03" because hours are shown, giving
                // "26:03:04".
                if (hours != 0 && Integer.parseInt(durationMatcher.group(3)) < 10) strBuilder.append("0");
                strBuilder.append(durationMatcher.group(3));
            }
            else {
                // With hours shown, absent minutes are padded too: "PT2H" gives "2:00:00".
                strBuilder.append(hours != 0 ? "00" : "0");
            }

            strBuilder.append(":");

            // Seconds are always two digits: "PT45S" gives "0:45".
            if (durationMatcher.group(4) != null) {
                if (Integer.parseInt(durationMatcher.group(4)) < 10) strBuilder.append("0");
                strBuilder.append(durationMatcher.group(4));
            }
            else
                strBuilder.append("00");

            this.durationText = strBuilder.toString();
        }
        else
            this.durationText = "";

        // The publish time must be non-null. PrettyTime renders it relative to now, for example as
        // some days ago.
        Date date = new Date(published.getValue());
        this.publishedText = dateFormatter.format(date);
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * These count getters give 0 when the API omitted the count.
     */
    public long getLikeCount() {
        return likeCount != null ? likeCount.longValue() : 0;
    }

    public long getDislikeCount() {
        return dislikeCount != null ? dislikeCount.longValue() : 0;
    }

    public long getViewCount() {
        return viewCount != null ? viewCount.longValue() : 0;
    }

    public String getViewCountText() {
        return viewCountText != null ? viewCountText : "";
    }

    public String getDurationText() {
        return durationText != null ? durationText : "";
    }

    public String getPublishedText() {
        return publishedText != null ? publishedText : "";
    }
}
