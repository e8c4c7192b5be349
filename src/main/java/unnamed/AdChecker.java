/*
 * Decides whether ads are shown and reports the answer through AdCallback. A stored "ad"
 * preference answers at once on the calling thread. Without one, an AsyncTask reads the first line
 * of a remote response, treats exactly "true" as enabled, and calls back on the main thread. The
 * static adEnabled flag is shared by the stored-preference path, the fetch and getAdEnabled, and
 * the fetch only ever sets it to true.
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
import java.util.Locale;

public class AdChecker {


    public interface AdCallback {
        void onAdResult(Boolean adsEnabled);
    }



    /**
     * Stays false until loadAdSetting sets it, so getAdEnabled returns false before any load has
     * finished.
     */
    private static boolean adEnabled = false;


    public static boolean getAdEnabled(){
        return adEnabled;
    }


    public static void loadAdSetting(final Context context, final AdCallback callback){

        // Any stored value, true or false, skips the network. The fetch below writes the key only
        // while adEnabled is true, so a failed or negative fetch is tried again on the next call.
        if(context.getSharedPreferences("settings",Context.MODE_PRIVATE).contains("ad")){

            adEnabled = context.getSharedPreferences("settings",Context.MODE_PRIVATE).getBoolean("ad",false);
            callback.onAdResult(adEnabled);

        } else{

            class AdFetchTask extends AsyncTask<Void, Void, Boolean> {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return fetchAdFlag(voids);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    applyAdResult(aBoolean);
                }


                protected Boolean fetchAdFlag(Void...voids){

                    try{

                        URLConnection connection = new URL(Secure.getString(6)+"?id=" + context.getPackageName()).openConnection();

                        // send the device language with the request
                        connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        // read first line; the reader is closed even when the read fails
                        String adEnabledStr;
                        try {
                            adEnabledStr = in.readLine();
                        } finally {
                            in.close();
                        }

                        // check if the read value is true
                        if("true".equals(adEnabledStr)){

                            adEnabled = true;
                            return true;

                        }

                    } catch(IOException e){
                        e.printStackTrace();
                    }
                    return false;
                }


                protected void applyAdResult(Boolean adResult){

                    // save result to preferences; don't save false ad flag
                    if(adEnabled){
                        context.getSharedPreferences("settings",Context.MODE_PRIVATE).edit().putBoolean("ad", adResult).apply();
                    }
                    // The callback gets the fetched result whether or not it was saved.
                    callback.onAdResult(adResult);
                }
            }

            // start the load process
            new AdFetchTask().execute();
        }

    }

}
