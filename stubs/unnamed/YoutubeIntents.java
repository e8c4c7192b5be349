// Stand-in for the YouTube app's player intent: builds an intent that only the YouTube app
// (absent here) answers, carrying the key, video id, start time, autoplay and lightbox flags.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YoutubeIntents {

    public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createPlayerIntent(Activity activity, String developerKey, String videoId,
                                            int startTimeMillis, boolean autoplay, boolean lightbox) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage(YOUTUBE_PACKAGE);
        intent.putExtra("developer_key", developerKey);
        intent.putExtra("video_id", videoId);
        intent.putExtra("start_time_millis", startTimeMillis);
        intent.putExtra("autoplay", autoplay);
        intent.putExtra("lightbox_mode", lightbox);
        return intent;
    }
}
