/*
 * Runs a search from MainActivity's toolbar SearchView and checks SearchActivity. Submitting the
 * query starts SearchActivity by intent, and its toolbar shows the query. Results arrive as a
 * first page of 50, then the rest once the last row binds. A new query retitles the screen and
 * replaces the rows, and Up finishes it.
 */
package com.obmefen.free.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.obmefen.free.video.activity.MainActivity;
import com.obmefen.free.video.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void theToolbarSearchShowsPagedResultsTakesNewQueriesAndUpCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.rows(main) > 0);
        Toolbar mainToolbar = main.findViewById(R.id.toolbar);
        ((SearchView) mainToolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("Live", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        assertEquals("Live", toolbar.getTitle().toString());
        // The first page holds 50 rows.
        StandIn.waitFor(() -> StandIn.rows(search) == 50);
        // Binding the last row loads the rest: 56 titles hold the word.
        StandIn.rowTitle(search, 49);
        StandIn.waitFor(() -> StandIn.rows(search) == 56);
        assertEquals("Volcano Lab Experiment Live", StandIn.rowTitle(search, 55));

        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        assertEquals("Live", box.getQuery().toString());
        // Submitting in the search screen's own box changes this activity's title and rows, and
        // the single match replaces the earlier 56.
        box.setQuery("puppy snow", true);
        assertEquals("puppy snow", toolbar.getTitle().toString());
        StandIn.waitFor(() -> StandIn.rows(search) == 1);
        assertEquals("Puppy First Snow Live", StandIn.rowTitle(search, 0));

        // android.R.id.home is the id that the Up arrow sends.
        search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(search.isFinishing());
    }
}
