/*
 * Prints the app's main screen as text after starting it under Robolectric. It starts StandIn and
 * prints its URL, then builds MainActivity through Robolectric's full setup. It waits until the
 * drawer menu and the list adapter both hold items, and lets frames draw. It then reads the
 * toolbar title, the drawer header text and menu, and the rows laid out on screen.
 */
package com.obmefen.free.video;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.obmefen.free.video.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not part of the test suite: starts the stand-in server, then the app under
 * Robolectric as Android does (MyApplication, then MainActivity), and prints its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + StandIn.start().url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter can still be null right after setup, so the null check must come before
        // getItemCount; the condition holds only once the menu has an item and the list has at
        // least one row.
        StandIn.waitFor(() -> nav.getMenu().size() > 0 && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        StandIn.drawFrames(activity);

        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Drawer: " + ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_text)).getText());
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // A star marks the checked menu item and a dash marks each of the others.
            System.out.println("  " + (menu.getItem(i).isChecked() ? "* " : "- ") + menu.getItem(i).getTitle());
        }
        System.out.println("List (" + list.getAdapter().getItemCount() + " rows, the first on screen):");
        // getChildCount counts only the row views laid out by the frames drawn above, which can be
        // fewer than the adapter's count printed just before.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.video_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.video_published)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.video_duration)).getText());
        }
    }
}
