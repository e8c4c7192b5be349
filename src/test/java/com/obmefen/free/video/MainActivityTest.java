package com.obmefen.free.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmefen.free.video.activity.MainActivity;
import com.startapp.android.publish.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavigationView nav;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Starts the app as the launcher does and waits for the drawer menu and the first list. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nav = activity.findViewById(R.id.nav_view);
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

    private void select(int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(itemId, 0);
        StandIn.drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void startsWithThePopularChartToolbarAndDrawerAndBackClosesTheDrawer() {
        start();
        assertEquals("Popular", title());
        assertTrue(nav.getMenu().findItem(R.id.nav_category_popular).isChecked());
        assertEquals(50, rows());
        assertEquals("Climbing Wall Sprint Live", rowTitle(0));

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
        assertNotNull(nav.getMenu().findItem(R.id.nav_downloads));
        TextView header = nav.getHeaderView(0).findViewById(R.id.nav_header_text);
        assertEquals(com.secure.Secure.getString(1), header.getText().toString());
        header.performClick();
        assertEquals(com.secure.Secure.getString(2), shadowOf(activity).getNextStartedActivity().getDataString());
        // A true flag is stored and wins over the server's later answer.
        StandIn.setRow("ad", "false");
        start();
        assertNotNull(nav.getMenu().findItem(R.id.nav_downloads));

        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        assertNull(nav.getMenu().findItem(R.id.nav_downloads));
        assertNotNull(nav.getMenu().findItem(R.id.nav_history));
        assertEquals("Obmefen Video", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_text)).getText().toString());
    }

    @Test
    public void theBannerFallsBackToStartAppAndShowsOnlyWhileResumed() throws Exception {
        StandIn.setRow("adconfig");
        start();
        final FrameLayout banner = activity.findViewById(R.id.banner_container);
        StandIn.waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof Banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.pause();
        assertEquals(View.GONE, banner.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void thePromoShowsWithAStoreButtonOrAPlainOk() throws Exception {
        start();
        assertNull(ShadowDialog.getLatestDialog());

        StandIn.setRow("promo", "true", "New app", "Try our new app", "com.example.promoted", "Install", "Later");
        start();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try our new app", ((TextView) promo.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Later", promo.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        promo.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.promoted", shadowOf(activity).getNextStartedActivity().getDataString());

        StandIn.setRow("promo", "true", "Hello", "A plain message");
        start();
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
        activity.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                .putString("favorite_ids", "s8phP9nhFyJ,Jr3J1TWDtkw").putString("history_ids", "cDkdfrUnW5g").commit();
        select(R.id.nav_favorite);
        assertEquals("Favorites", title());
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
        byte[] data = Files.readAllBytes(StandIn.data());
        Files.delete(StandIn.data());
        select(R.id.nav_category_gaming);
        StandIn.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);
        assertEquals("Connection error", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(0, rows());

        Files.write(StandIn.data(), data);
        activity.findViewById(R.id.snackbar_action).performClick();
        StandIn.waitFor(() -> rows() == 7);
        assertEquals("Racing Game Championship Live", rowTitle(0));
    }

    @Test
    public void aRejectedKeyLeavesTheListEmptyWithoutRetry() throws Exception {
        start();
        StandIn.setRow("keys", "rotated-key");
        select(R.id.nav_category_sports);
        final View progress = activity.findViewById(R.id.progress_bar);
        StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, rows());
        assertNull(activity.findViewById(R.id.snackbar_action));
    }
}
