/*
 * Downloads two keys from a remote text response into static fields and hands them to a callback.
 * loadApiKeys starts an AsyncTask: its background step reads the first two lines, and its
 * main-thread step passes both fields to KeysCallback. The getters return the same fields to other
 * code, such as VideoRepository's requests, so those need a load to have finished first.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.secure.Secure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ApiKeyLoader {


    /**
     * Both keys are null until a load succeeds. A one-line response leaves secondaryKey null, and
     * a failed read keeps whatever was read before the failure.
     */
    private static String apiKey;
    private static String secondaryKey;


    public static String getApiKey(){
        return apiKey;
    }


    public static String getSecondaryKey(){
        return secondaryKey;
    }


    public interface KeysCallback {
        void onKeysLoaded(String apiKey, String secondaryKey);
    }



    public static void loadApiKeys(final Context context, final KeysCallback callback) {

        class KeyFetchTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                return fetchKeys(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverKeys(aVoid);
            }

            protected Void fetchKeys(Void...voids){

                try {

                    URL url = new URL(Secure.getString(8));
                    URLConnection connection = url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    // first line is the api key, second line the secondary key; the reader is
                    // closed even when a read fails
                    try {
                        apiKey = in.readLine();
                        secondaryKey = in.readLine();
                    } finally {
                        in.close();
                    }

                } catch (IOException e) {
                }

                return null;
            }

            protected void deliverKeys(Void aVoid){
                // Runs even when the fetch failed, so the callback can receive null for either
                // key.
                callback.onKeysLoaded(apiKey, secondaryKey);
            }

        }
        // start the load process
        new KeyFetchTask().execute();

    }



}
