/*
 * Counts app launches and, once enough launches and time have passed, asks the user to rate the
 * app and later to share it. The count, the first-launch time and the rated and shared flags all
 * live in the "settings" preferences. One editor gathers the count and time and is applied at the
 * end of trackLaunch. The same editor is handed to each dialog, whose positive button writes its
 * flag and applies it again.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.obmefen.free.video.R;

public class LaunchTracker {


    public static void trackLaunch(final Context context){

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();


        // Every call counts as one launch, and the count is saved together with the first-launch
        // time in the single apply below.
        final long launches = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count",launches);


        long firstLaunchTime = prefs.getLong("date_firstlaunch", 0);
        // check if time of first launch has been saved
        // if not, save it now
        if(firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunchTime);
        }


        // if launch count >= 3 and not yet rated and at least 24 hours since first launch,
        // show rate dialog
        if( launches >= 3
                && !prefs.getBoolean("rated",false)
                && System.currentTimeMillis() >= firstLaunchTime + 86400000 ){  // 24 hours

            // Example: on the third launch 30 hours after the first, 3 >= 3 and 30 h >= 24 h show
            // this dialog, while the share check below fails because 3 < 4. From the fourth
            // launch, 48 hours on, both dialogs can open in one call.
            showRateDialog(context,editor);

        }

        // if launch count >= 4 and not yet shared and at least 48 hours since first launch,
        // show share dialog
        if( launches >= 4
                && !prefs.getBoolean("shared", false)
                && System.currentTimeMillis() >= firstLaunchTime + 172800000 ) {  // 48 hours

            showShareDialog(context,editor);

        }

        editor.apply();

    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        // The negative button only closes the dialog and stores no flag, so the prompt comes back
        // on each later launch that meets the conditions.
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName()))
                        );
                        if (editor != null) {
                            editor.putBoolean("rated", true);
                            editor.apply();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .show();

    }



    private static void showShareDialog(final Context context, final SharedPreferences.Editor editor){

        new AlertDialog.Builder(context)
                .setTitle(R.string.share_title)
                .setMessage(R.string.share_message)
                .setPositiveButton(R.string.share_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // shared is set right after the share task starts, before that task knows
                        // whether a chooser will open.
                        ShareHelper.share(context);

                        if (editor != null) {
                            editor.putBoolean("shared", true);
                            editor.apply();
                        }

                    }
                })
                .setNegativeButton(R.string.share_no, null)
                .show();

    }


}
