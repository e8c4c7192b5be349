/*
 * Drives MainActivity's launch-time prompts through the launch count and first-launch time in the
 * "settings" preferences. Each launch writes both values, builds the activity and reads back the
 * dialogs it showed. Button clicks are then checked against the "rated" and "shared" flags they
 * leave.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obmefen.free.video.R;
import com.obmefen.free.video.StandIn;
import com.obmefen.free.video.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTrackerTest {

    private static final long HOUR = 60 * 60 * 1000;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Launches the app after the given launches, the first that many hours ago; the prompts shown. */
    private List<AlertDialog> launch(long launches, long hoursAgo) {
        // Clears the dialogs recorded by earlier launches, so the list holds only this launch's
        // prompts.
        ShadowDialog.reset();
        // commit writes at once, so the activity sees these values when it is built on the next
        // line.
        settings.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - hoursAgo * HOUR).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) prompts.add((AlertDialog) dialog);
        return prompts;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theRatePromptComesAtThreeLaunchesAndADayTheShareAtFourAndTwoDays() {
        assertEquals(0, launch(0, 0).size());
        // The launch itself adds one to the stored count, so a stored 2 is the third launch.
        assertEquals(1, settings.getLong("launch_count", 0));
        assertEquals(0, launch(1, 30).size());
        // 23 hours is short of the day that the rate prompt needs.
        assertEquals(0, launch(2, 23).size());
        List<AlertDialog> prompts = launch(2, 25);
        assertEquals(1, prompts.size());
        assertEquals("Rate this app", title(prompts.get(0)));
        // 47 hours is short of the two days that the share prompt needs, so only the rate prompt
        // shows.
        assertEquals(1, launch(3, 47).size());

        prompts = launch(3, 49);
        assertEquals(2, prompts.size());
        assertEquals("Share this app", title(prompts.get(1)));
        prompts.get(0).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        prompts.get(1).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the handlers that the clicks posted before the flags are read.
        ShadowLooper.idleMainLooper();
        assertFalse(settings.contains("rated"));
        assertTrue(settings.getBoolean("shared", false));

        // With "shared" set and "rated" not, only the rate prompt comes back.
        prompts = launch(5, 100);
        assertEquals(1, prompts.size());
        assertEquals("Rate this app", title(prompts.get(0)));
        prompts.get(0).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getBoolean("rated", false));
        assertEquals(0, launch(6, 100).size());
    }
}
