/*
 * Drives PlayerActivity under Robolectric with intents like the one a row click sends, against
 * StandIn, whose URL each test keeps in site. Tests check which stream plays first (itag 18, else
 * 36, else a Snackbar), the HD toggle and the related list. They also check history capped at 50,
 * favorite and share, download requests and the folder check, and full screen and audio focus
 * across rotation and teardown. The helpers read the VideoView's URI through its shadow and look
 * up texts inside the MediaController's view tree.
 */
package com.obmefen.free.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obmefen.free.video.activity.MainActivity;
import com.obmefen.free.video.activity.PlayerActivity;
import com.secure.Secure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * The base URL of StandIn, used to build thumbnail links and to compare the thumbnail download
     * request exactly.
     */
    private String site;

    @Before
    public void setUp() throws Exception {
        site = StandIn.start().url();
    }

    /** The player as a row click opens it, for a video of the stand-in data. */
    private ActivityController<PlayerActivity> player(String id, String title) {
        // thumb_url is built from site, so the thumbnail request in the download test can be
        // compared as a whole string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("id", id).putExtra("title", title).putExtra("thumb_url", site + "thumb/" + id + ".png")
                .putExtra("view_count", 1234567L).putExtra("like_count", 890L).putExtra("dislike_count", 12L);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static String playing(PlayerActivity player) {
        // Returns null until the player has set a URI on the VideoView, which is what the waits on
        // playing rely on.
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
    }

    /** Waits for the player's Snackbar to show the text. */
    private static void assertSnackbar(String text, PlayerActivity player) {
        // contentEquals compares the shown CharSequence with the text as it stands; the wait ends
        // only when a Snackbar with exactly this text is present.
        StandIn.waitFor(() -> player.findViewById(R.id.snackbar_text) != null
                && text.contentEquals(((TextView) player.findViewById(R.id.snackbar_text)).getText()));
    }

    /**
     * Searches depth-first through every ViewGroup child and returns the first TextView whose text
     * equals text, or null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aRowClickOpensThePlayerThatPlays360pSwitchesToHdAndListsRelatedVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.rows(main) > 0);
        // The first row is bound so that it has a view holder to click.
        StandIn.rowTitle(main, 0);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("CiHp6bR1Iqf", intent.getStringExtra("id"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Climbing Wall Sprint Live", ((Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
        // The view count from the row's data is shown with grouping commas.
        assertEquals("1,723,718,504 views", ((TextView) player.findViewById(R.id.video_views)).getText().toString());
        // Opening the player puts this id at the front of history_ids.
        assertTrue(player.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("history_ids", "").startsWith("CiHp6bR1Iqf"));

        StandIn.waitFor(() -> playing(player) != null);
        // itag 18 plays first; the message prints the actual URI if the check fails.
        assertTrue(playing(player), playing(player).endsWith("id=CiHp6bR1Iqf&itag=18"));
        // The controller is read from VideoView's mMediaController field through reflection. Its
        // HD text is clicked twice, switching to itag 22 and then back to 18.
        MediaController controller = ReflectionHelpers.getField(player.findViewById(R.id.video_view), "mMediaController");
        findText(controller, "HD").performClick();
        assertTrue(playing(player).endsWith("itag=22"));
        findText(controller, "HD").performClick();
        assertTrue(playing(player).endsWith("itag=18"));

        // The related videos: the sports category less the video itself.
        StandIn.waitFor(() -> StandIn.rows(player) == 6);
    }

    @Test
    public void withoutA360pStreamItPlays240pAndWithoutAnyStreamOrPageItSaysSo() {
        // This video has no itag 18 stream, so itag 36 plays.
        PlayerActivity tractor = player("lI8ihN5KXSc", "Vintage Tractor Show Live").get();
        StandIn.waitFor(() -> playing(tractor) != null);
        assertTrue(playing(tractor).endsWith("itag=36"));

        // A video that has a page but no stream gets one message; an unknown id, with no page,
        // gets the connection error.
        assertSnackbar("No playable stream was found", player("QCyEZDz-Tdd", "Choir Christmas Concert Live").get());
        assertSnackbar("Connection error", player("unknown", "Unknown").get());
    }

    @Test
    public void historyKeepsFiftyNewestFirstWithoutRepeats() {
        // Stores 50 ids, old0 first through old49 last.
        StringBuilder ids = new StringBuilder("old0");
        for (int i = 1; i < 50; i++) ids.append(",old").append(i);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putString("history_ids", ids.toString()).commit();

        // The new id goes first and old49 at the end drops off, so the list stays at 50 with old48
        // last.
        player("new", "New");
        String[] history = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("history_ids", "").split(",");
        assertEquals(50, history.length);
        assertEquals("new", history[0]);
        assertEquals("old48", history[49]);

        // Opening old10, which is already in the list, leaves the stored string unchanged: no
        // repeat and no reordering.
        player("old10", "Old");
        assertEquals(String.join(",", history), context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("history_ids", ""));
    }

    @Test
    public void downloadListsTheQualitiesAndEnqueuesTheVideoAndItsThumbnail() {
        PlayerActivity player = player("PtYgjmUhBel", "Mountain Pass Drive Live").get();
        StandIn.waitFor(() -> playing(player) != null);
        player.findViewById(R.id.download_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = dialog.getListView();
        // Three qualities are offered, 240p 3GP first and 720p MP4 last; position 1, clicked
        // below, produces the itag 18 MP4 request.
        assertEquals(3, items.getCount());
        assertEquals("240p 3GP", items.getItemAtPosition(0));
        assertEquals("720p MP4", items.getItemAtPosition(2));
        items.performItemClick(null, 1, 1);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        // Two requests are made, the video and then its thumbnail. Both go under the folder named
        // by Secure.getString(3), the thumbnail into its Thumbnails subfolder under the video's
        // file name.
        assertEquals(2, downloads.getRequestCount());
        File folder = Environment.getExternalStoragePublicDirectory(Secure.getString(3));
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("id=PtYgjmUhBel&itag=18"));
        assertEquals(new File(folder, "Mountain Pass Drive Live.mp4").getPath(), shadowOf(downloads.getRequest(0)).getDestination().getPath());
        assertEquals("video/mp4", shadowOf(downloads.getRequest(0)).getMimeType().toString());
        assertEquals(site + "thumb/PtYgjmUhBel.png", shadowOf(downloads.getRequest(1)).getUri().toString());
        assertEquals(new File(folder, "Thumbnails/Mountain Pass Drive Live.mp4").getPath(), shadowOf(downloads.getRequest(1)).getDestination().getPath());
    }

    @Test
    public void aDownloadBeforeTheStreamsOrOutsideTheFolderIsRefused() {
        // This video never gets streams, so the download button refuses with its own message.
        PlayerActivity none = player("QCyEZDz-Tdd", "Choir Christmas Concert Live").get();
        assertSnackbar("No playable stream was found", none);
        none.findViewById(R.id.download_button).performClick();
        assertSnackbar("The download links are not ready yet", none);

        // A title with ../ segments would place the file outside the folder, so the download is
        // refused and nothing is enqueued.
        PlayerActivity player = player("PtYgjmUhBel", "../../escape").get();
        StandIn.waitFor(() -> playing(player) != null);
        player.findViewById(R.id.download_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertSnackbar("The download could not be started", player);
        assertEquals(0, shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void favoriteTogglesTheSavedIdAndIconAndShareSendsTheLink() {
        PlayerActivity player = player("a9SkpXz9w3Q", "Cat Meets Mirror").get();
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        MenuItem favorite = toolbar.getMenu().findItem(R.id.favorite);
        // The icon's resource id shows the state: the border icon when the video is not a
        // favorite, the filled icon when it is.
        assertEquals(R.mipmap.ic_favorite_border_white_24dp, shadowOf(favorite.getIcon()).getCreatedFromResId());
        player.onOptionsItemSelected(favorite);
        assertTrue(player.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("favorite_ids", "").startsWith("a9SkpXz9w3Q"));
        assertEquals(R.mipmap.ic_favorite_white_24dp, shadowOf(favorite.getIcon()).getCreatedFromResId());
        player.onOptionsItemSelected(favorite);
        // Toggling off leaves an empty string stored under favorite_ids rather than removing the
        // key.
        assertEquals("", player.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("favorite_ids", null));
        assertEquals(R.mipmap.ic_favorite_border_white_24dp, shadowOf(favorite.getIcon()).getCreatedFromResId());

        player.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.share));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the short link line followed by Secure.getString(4).
        assertEquals("youtu.be/a9SkpXz9w3Q\n" + Secure.getString(4), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void landscapeGoesFullScreenPortraitUndoesItAndAudioFocusIsGivenBack() {
        ActivityController<PlayerActivity> controller = player("a9SkpXz9w3Q", "Cat Meets Mirror");
        PlayerActivity player = controller.get();
        StandIn.waitFor(() -> StandIn.rows(player) > 0); // the related list shows when it loads
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The player asks for audio focus with AUDIOFOCUS_GAIN.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        // The new qualifiers change the application's configuration, and the controller passes it
        // to the running player; the main looper is then idled before anything is read.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        ShadowLooper.idleMainLooper();
        // Landscape sets FLAG_FULLSCREEN and hides the toolbar, the info block and the related
        // list.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, player.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_info_holder).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.recyclerview).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        ShadowLooper.idleMainLooper();
        // Portrait clears the flag and shows the toolbar and the info block again.
        assertFalse((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_info_holder).getVisibility());

        // Teardown must abandon audio focus with the same listener that the request used.
        controller.pause().stop().destroy();
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
