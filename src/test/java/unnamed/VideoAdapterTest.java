/*
 * Clicks the first row of MainActivity's list with ads off and on. With ads off, a click opens the
 * YouTube app or toasts that it is missing. With ads on, a filled interstitial swapped in by
 * reflection shows on every third click before the player starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obmefen.free.video.R;
import com.obmefen.free.video.StandIn;
import com.obmefen.free.video.activity.MainActivity;
import com.obmefen.free.video.activity.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * The "ad" setting is written before the activity is built, and then the test waits for rows
     * to load.
     */
    private void start(boolean ads) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("ad", ads).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.rows(main) > 0);
        // Lays the list out so that row 0 has a view holder for clickFirstRow to click.
        StandIn.rowTitle(main, 0);
    }

    private void clickFirstRow() {
        ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void withAdsOffARowOpensTheYoutubeAppOrToastsThatItIsMissing() {
        start(false);
        clickFirstRow();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeIntents.YOUTUBE_PACKAGE, intent.getPackage());
        assertEquals("vnd.youtube:CiHp6bR1Iqf", intent.getDataString());
        assertEquals("stand-in-secondary-key", intent.getStringExtra("developer_key"));

        // From here Robolectric throws ActivityNotFoundException for intents that no installed
        // activity can take, as when the YouTube app is absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickFirstRow();
        assertEquals("The YouTube app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilledInterstitialShowsOnEveryThirdClickThenThePlayerOpens() {
        start(true);
        final int[] shown = {0};
        // The fake ad reports itself loaded and, on show, counts the show and at once calls the
        // adapter's dismiss callback.
        ReflectionHelpers.setField(((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter(), "facebookAd",
                new InterstitialAd(main, "filled") {
                    private InterstitialAdListener listener;

                    @Override
                    public void setAdListener(InterstitialAdListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public boolean isAdLoaded() {
                        return true;
                    }

                    @Override
                    public boolean show() {
                        shown[0]++;
                        listener.onInterstitialDismissed(this);
                        return true;
                    }
                });
        // The first show can fall on any of the first three clicks, so the loop clicks until it
        // comes.
        for (int click = 0; click < 3 && shown[0] == 0; click++) clickFirstRow();
        assertEquals(1, shown[0]);
        clickFirstRow();
        clickFirstRow();
        assertEquals(1, shown[0]);
        clickFirstRow();
        assertEquals(2, shown[0]);
        // The first four activities that the clicks started are each PlayerActivity.
        for (int started = 0; started < 4; started++) {
            assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
