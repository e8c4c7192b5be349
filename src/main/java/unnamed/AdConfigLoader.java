package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.secure.Secure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the ad ids in the background and caches them in static fields for the whole process.
 */
public class AdConfigLoader {

    /**
     * Both fields are shared by every caller and are overwritten by each fetch.
     */
    private static String bannerId;
    private static String interstitialId;

    public static String getInterstitialId() {
        return interstitialId;
    }

    public interface AdConfigCallback {
        void onConfigReady(String bannerId, String interstitialId);
    }

    // Reads the first two lines of the remote config and reports them on the main thread
    public static void fetchAdConfig(final Context context, final AdConfigCallback callback) {

        AsyncTask<Void, Void, Void> adTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // The package name is appended as the "pn" query parameter to the base address
                    // returned by Secure.getString(5).
                    URL url = new URL(Secure.getString(5) + "?pn=" + context.getPackageName());
                    URLConnection urlConnection = url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    // Line one is the banner's ad unit id and line two the interstitial's. A missing
                    // line reads as null. The reader is closed even when a read fails.
                    try {
                        bannerId = reader.readLine();
                        interstitialId = reader.readLine();
                    } finally {
                        reader.close();
                    }

                } catch (IOException exception) {}

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread. After an IOException the callback still
                // fires, with whatever values were cached before, which are null on the first try.
                callback.onConfigReady(bannerId, interstitialId);
            }
        };

        adTask.execute();
    }
}
