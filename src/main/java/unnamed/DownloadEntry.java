/*
 * Holds a downloaded video's display fields, computed once in the constructor. The byte count
 * becomes a rounded megabyte label. The millisecond duration becomes a clock string. After
 * construction only the paths and the title can be changed.
 */
package unnamed;

public class DownloadEntry {

    private String videoPath;
    private String thumbPath;
    private String title;
    private String duration;
    private String extension;
    private String quality;
    private String size;

    public DownloadEntry(String videoPath, String thumbPath, String title, String duration, String extension, String quality, long size) {
        this.videoPath = videoPath;
        this.thumbPath = thumbPath;

        this.title = title;

        this.extension = extension;
        // The quality must be non-null, since it is upper-cased here.
        this.quality = quality.toUpperCase();

        // Uses float division, then rounding: 5,767,168 bytes is 5.5 MiB, which rounds to 6 and
        // gives "6Mb".
        this.size = String.valueOf(Math.round((size / 1024f) / 1024f)) + "Mb";

        // With a null duration the field stays null and getDuration returns null. Otherwise the
        // text must parse as a long, or construction throws NumberFormatException.
        if (duration != null) {
            long dur = Long.parseLong(duration);

            int seconds = (int) (dur / 1000) % 60;
            int minutes = (int) ((dur / (1000 * 60)) % 60);
            // Hours wrap at 24. For example, 90,000,000 ms is 25 hours, which shows as "1:00:00".
            int hours = (int) ((dur / (1000 * 60 * 60)) % 24);

            StringBuilder strBuilder = new StringBuilder();

            if (hours != 0) {
                strBuilder.append(hours);
                strBuilder.append(":");
            }

            if (minutes != 0) {
                // Minutes are zero-padded only when an hour part is present: 65,000 ms gives
                // "1:05", while 3,665,000 ms gives "1:01:05".
                if (hours != 0 && minutes < 10) strBuilder.append("0");
                strBuilder.append(minutes);
            }
            else
                // With hours shown, zero minutes are padded too: 7,205,000 ms gives "2:00:05".
                strBuilder.append(hours != 0 ? "00" : "0");

            strBuilder.append(":");

            // Seconds are always two digits: 4,000 ms gives "0:04".
            if (seconds != 0) {
                if (seconds < 10) strBuilder.append("0");
                strBuilder.append(seconds);
            }
            else
                strBuilder.append("00");

            this.duration = strBuilder.toString();
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public String getQuality() {
        return quality;
    }

    public String getSize() {
        return size;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
