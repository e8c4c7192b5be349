/*
 * Drives MainActivity under Robolectric against StandIn, which setUp starts before each test. The
 * start helper builds the activity and waits for the drawer menu and the first rows; the other
 * helpers read the toolbar title and rows and pick drawer items. Tests change what StandIn serves
 * through setRow or by deleting its data file, then start again or pick an item. They check the
 * chart, favorites, history, downloads, banner, promo dialog, retry Snackbar and share. The
 * downloads test writes files into the public download folder and registers their metadata with
 * the media retriever shadow.
 */
package com.obmefen.free.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmefen.free.video.activity.MainActivity;
import com.obmefen.free.video.activity.PlayerActivity;
import com.startapp.android.publish.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import unnamed.LocalVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These three are replaced on every start call, so a test that starts twice works with the
     * newest activity from then on.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavigationView nav;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Starts the app as the launcher does and waits for the drawer menu and the first list. */
    private void start() {
        // setup takes the activity through create, start, resume and making it visible before
        // anything is read from it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nav = activity.findViewById(R.id.nav_view);
        // Both parts of the condition are needed: the menu and the first rows can each be filled
        // in after setup returns.
        StandIn.waitFor(() -> nav.getMenu().size() > 0 && rows() > 0);
    }

    private int rows() {
        return StandIn.rows(activity);
    }

    private String rowTitle(int position) {
        return StandIn.rowTitle(activity, position);
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Opens the drawer without animation first, so that the final assertion shows the item's own
     * action closed it; performIdentifierAction runs the handler that a tap on the item would.
     */
    private void select(int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The drawer's state is checked only after drawFrames, so the close has taken effect.
        StandIn.drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void startsWithThePopularChartToolbarAndDrawerAndBackClosesTheDrawer() {
        start();
        // The default screen is the popular chart: its title, its checked drawer item, its 50 rows
        // and its first row's title.
        assertEquals("Popular", title());
        assertTrue(nav.getMenu().findItem(R.id.nav_category_popular).isChecked());
        assertEquals(50, rows());
        assertEquals("Climbing Wall Sprint Live", rowTitle(0));

        // The first back press only closes the open drawer and leaves the activity running; the
        // second, with the drawer closed, finishes it.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        StandIn.drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdFlagPicksTheDrawerMenu() throws Exception {
        start();
        // With the default data the drawer offers the downloads item, and the header shows
        // Secure.getString(1) and opens Secure.getString(2) when clicked.
        assertNotNull(nav.getMenu().findItem(R.id.nav_downloads));
        TextView header = nav.getHeaderView(0).findViewById(R.id.nav_header_text);
        assertEquals(com.secure.Secure.getString(1), header.getText().toString());
        header.performClick();
        assertEquals(com.secure.Secure.getString(2), shadowOf(activity).getNextStartedActivity().getDataString());
        // A true flag is stored and wins over the server's later answer.
        StandIn.setRow("ad", "false");
        // Started again while StandIn answers false, the downloads item stays, because the stored
        // true flag is read first.
        start();
        assertNotNull(nav.getMenu().findItem(R.id.nav_downloads));

        // Clearing the settings store removes that flag, so this start follows the false answer:
        // no downloads item, a history item, and the app's name in the header.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        assertNull(nav.getMenu().findItem(R.id.nav_downloads));
        assertNotNull(nav.getMenu().findItem(R.id.nav_history));
        assertEquals("Obmefen Video", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_text)).getText().toString());
    }

    @Test
    public void theBannerFallsBackToStartAppAndShowsOnlyWhileResumed() throws Exception {
        // With the adconfig row set this way, the banner container is expected to end up with
        // exactly one child, a Banner from the imported ad library.
        StandIn.setRow("adconfig");
        start();
        final FrameLayout banner = activity.findViewById(R.id.banner_container);
        StandIn.waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof Banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        StandIn.drawFrames(activity);
        // The heights are compared only after drawFrames has laid out the screen; the main
        // container must stay taller than the banner strip.
        assertTrue(activity.findViewById(R.id.main_container).getHeight() > banner.getHeight());
        // Pausing hides the banner with GONE, and resuming shows it again.
        controller.pause();
        assertEquals(View.GONE, banner.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void thePromoShowsWithAStoreButtonOrAPlainOk() throws Exception {
        start();
        // With the default data no promo dialog appears at all.
        assertNull(ShadowDialog.getLatestDialog());

        // The row carries an enabled flag, a title, a message, a package, a positive text and a
        // negative text; the checks below read the message, the negative text and the package.
        StandIn.setRow("promo", "true", "New app", "Try our new app", "com.example.promoted", "Install", "Later");
        start();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try our new app", ((TextView) promo.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Later", promo.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        promo.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the started activity is
        // read; the package goes into a market details URI.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.promoted", shadowOf(activity).getNextStartedActivity().getDataString());

        // Given only a title and a message, the promo falls back to a neutral OK button and hides
        // the positive button.
        StandIn.setRow("promo", "true", "Hello", "A plain message");
        start();
        // getLatestDialog keeps returning the first promo until the new one shows, so the wait is
        // for a different dialog.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != promo);
        AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", plain.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(View.GONE, plain.getButton(Dialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void aCategoryShowsItsChart() {
        start();
        select(R.id.nav_category_music);
        assertEquals("Music", title());
        StandIn.waitFor(() -> rows() == 7);
        assertEquals("Symphony in the Park Live", rowTitle(0));
    }

    @Test
    public void favoritesAndHistoryListTheSavedVideos() {
        start();
        // The lists are comma-separated ids, written directly into user_data before the drawer
        // items are picked.
        activity.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                .putString("favorite_ids", "s8phP9nhFyJ,Jr3J1TWDtkw").putString("history_ids", "cDkdfrUnW5g").commit();
        select(R.id.nav_favorite);
        assertEquals("Favorites", title());
        // The two favorite ids give two rows in the order they were written.
        StandIn.waitFor(() -> rows() == 2);
        assertEquals("Otters Holding Hands Live", rowTitle(0));
        assertEquals("Acoustic Session", rowTitle(1));

        select(R.id.nav_history);
        assertEquals("History", title());
        StandIn.waitFor(() -> rows() == 1);
        assertEquals("Island Ferry Crossing Live", rowTitle(0));
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        start();
        // The data file's bytes are kept so that they can be written back for the retry; deleting
        // the file makes the next load fail.
        byte[] data = Files.readAllBytes(StandIn.data());
        Files.delete(StandIn.data());
        select(R.id.nav_category_gaming);
        StandIn.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);
        assertEquals("Connection error", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // A failed load leaves no rows behind from the earlier chart.
        assertEquals(0, rows());

        Files.write(StandIn.data(), data);
        // The Snackbar's action runs the gaming load again, now that the data is back, and the
        // list fills with that chart's seven rows.
        activity.findViewById(R.id.snackbar_action).performClick();
        StandIn.waitFor(() -> rows() == 7);
        assertEquals("Racing Game Championship Live", rowTitle(0));
    }

    @Test
    public void aRejectedKeyLeavesTheListEmptyWithoutRetry() throws Exception {
        start();
        // After the keys row is set to a different key, the sports load leaves the list empty. The
        // wait ends when the progress bar goes GONE, and unlike a connection error no retry action
        // appears.
        StandIn.setRow("keys", "rotated-key");
        select(R.id.nav_category_sports);
        final View progress = activity.findViewById(R.id.progress_bar);
        StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, rows());
        assertNull(activity.findViewById(R.id.snackbar_action));
    }

    /**
     * Creates the directory if needed, sizes the file with setLength without writing any data, and
     * sets its modified time in milliseconds.
     */
    private static File file(File dir, String name, long size, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Registers a duration in milliseconds, a has-video flag, a width and a height for the file's
     * Uri with the retriever shadow, so the app reads these values for that file.
     */
    private static void metadata(File video, String duration, String width, String height) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
    }

    private String rowText(int position, int viewId) {
        // rowTitle is called first and its result dropped, so that the row has a view holder
        // before it is looked up below.
        rowTitle(position);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private void rowMenu(int position, int itemId) {
        rowTitle(position);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((LocalVideoAdapter.VideoHolder) list.findViewHolderForAdapterPosition(position)).onMenuItemClick(new RoboMenuItem(itemId));
    }

    @Test
    public void downloadsListNewestFirstAndOpenRenameAndDelete() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(PlayerActivity.DOWNLOAD_DIR_NAME);
        File thumbs = new File(dir, "Thumbnails");
        // The modified times make the mp4 newer than the 3gp, so it should list first; notes.txt
        // is the newest file but does not appear among the two rows.
        File older = file(dir, "Older clip.3gp", 700000, 1000000000L);
        file(thumbs, "Older clip.3gp", 100, 1000000000L);
        File newer = file(dir, "Newer clip.mp4", 5242880, 2000000000L);
        file(thumbs, "Newer clip.mp4", 100, 2000000000L);
        file(dir, "notes.txt", 10, 3000000000L);
        // 65000 ms shows as 1:05, and 3725000 ms, which is 3725 s or 1 h 2 min 5 s, shows as
        // 1:02:05; 5242880 bytes is 5 MiB and shows as 5Mb.
        metadata(newer, "65000", "640", "360");
        metadata(older, "3725000", "320", "180");

        // Rows join the list on the main thread with their refresh, never from the loader thread.
        LocalVideoAdapter loading = new LocalVideoAdapter(RuntimeEnvironment.getApplication());
        // Sleeps in steps of 5 ms, at most 1000 times, while the main looper has nothing queued.
        // The count is still zero afterwards because the looper is never idled here, so rows
        // posted from the loader thread have not joined yet.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
        assertEquals(0, loading.getItemCount());

        start();
        select(R.id.nav_downloads);
        assertEquals("Downloads", title());
        StandIn.waitFor(() -> rows() == 2);
        assertEquals("Newer clip", rowTitle(0));
        assertEquals("mp4 • 360P • 5Mb", rowText(0, R.id.video_info));
        assertEquals("1:05", rowText(0, R.id.video_duration));
        assertEquals("3gp • 240P • 1Mb", rowText(1, R.id.video_info));
        assertEquals("1:02:05", rowText(1, R.id.video_duration));

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A row click opens the file with its video MIME type. After checkActivities(true) makes
        // starts fail when no activity resolves, the same click shows the no-player Snackbar
        // instead.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(newer), open.getData());
        assertEquals("video/mp4", open.getType());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("No video player app is installed", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        rowMenu(0, R.id.menu_local_video_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0)).setText("Renamed");
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the rename's queued work before the files are checked.
        ShadowLooper.idleMainLooper();
        // The rename moves both the video and its thumbnail, keeps the extension, and leaves the
        // row's info line unchanged.
        assertFalse(newer.exists());
        assertTrue(new File(dir, "Renamed.mp4").exists());
        assertTrue(new File(thumbs, "Renamed.mp4").exists());
        assertEquals("Renamed", rowTitle(0));
        assertEquals("mp4 • 360P • 5Mb", rowText(0, R.id.video_info));

        // Deleting the second row, confirmed with the positive button, removes the older file and
        // its thumbnail and leaves one row.
        rowMenu(1, R.id.menu_local_video_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertFalse(new File(thumbs, "Older clip.3gp").exists());
        assertEquals(1, rows());
    }

    /** The intent sent through the share chooser that the app starts next. */
    private static Intent shared() {
        // The chooser can start after select returns, so the wait is on the application's started
        // activities; the array lets the lambda store what it finds.
        final Intent[] chooser = new Intent[1];
        StandIn.waitFor(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheStoreLinkOrElseTheInstalledApk() throws Exception {
        start();
        select(R.id.nav_share);
        // With the default data, share sends the store link as text.
        assertEquals("https://play.google.com/store/apps/details?id=com.obmefen.free.video", shared().getStringExtra(Intent.EXTRA_TEXT));

        // With the store row set, share sends the app's own APK instead. It is copied into the
        // external files folder, offered through the file provider and typed application/zip.
        StandIn.setRow("store");
        select(R.id.nav_share);
        Intent send = shared();
        assertEquals("application/zip", send.getType());
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.obmefen.free.video.fileprovider/files/Obmefen.apk", apk.toString());
        assertTrue(new File(activity.getExternalFilesDir(null), "Obmefen.apk").exists());
    }
}
