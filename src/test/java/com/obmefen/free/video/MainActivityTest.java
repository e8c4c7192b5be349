package com.obmefen.free.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.obmefen.free.video.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void startsWithToolbarDrawerAndBackClosesTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        final NavigationView nav = activity.findViewById(R.id.nav_view);
        StandIn.waitFor(() -> "Popular".contentEquals(toolbar.getTitle()) && nav.getMenu().size() > 0);
        assertTrue(nav.getMenu().findItem(R.id.nav_category_popular).isChecked());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        StandIn.drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(50, list.getAdapter().getItemCount());
    }
}
