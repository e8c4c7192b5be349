package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shares the app as a store link when the store page answers, otherwise as the installed APK file.
 */
public class ShareHelper {

    public static void share(final Context context){

        final String packageName = context.getPackageName();

        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... voids) {
                return fetchStoreStatus(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                sendShare(aBoolean);
            }


            // Runs in the background; any failure counts as unreachable.
            protected Boolean fetchStoreStatus(Void...voids){

                Boolean storeStatusOk = false;

                try{

                    // The store page's address is a setting, so that a run can point it at a
                    // stand-in server; the shared link below stays the store's.
                    String urlString = System.getProperty("store.page", "https://play.google.com/store/apps/details?id=")+ packageName;

                    URLConnection con = new URL(urlString).openConnection();

                    // Connect and read are each capped at 2000 ms, so an offline device falls back
                    // to the APK quickly.
                    con.setConnectTimeout(2000);
                    con.setReadTimeout(2000);
                    con.connect();

                    // -1 remains for a non-HTTP connection and is treated as unreachable.
                    int responseCode = -1;
                    if(con instanceof HttpURLConnection){
                        responseCode = ((HttpURLConnection) con).getResponseCode();
                    }


                    // Only HTTP 200 selects the link share; any other code selects the APK share.
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        storeStatusOk = true;
                    }


                } catch(IOException e){
                    e.printStackTrace();
                }
                return storeStatusOk;
            }


            protected void sendShare(Boolean storeStatusOk){

                String shareText;

                if(storeStatusOk){

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    shareText = "https://play.google.com/store/apps/details?id="+ packageName;


                    // add subject for choices like Gmail
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Obmefen app");

                    // add the share text
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);

                } else{

                    // share the app file (apk) itself if the store page cannot be reached
                    PackageManager apkPackageManager = context.getPackageManager();
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = apkPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        // publicSourceDir is the path of the installed APK that other apps may
                        // read.
                        String appFile = appInfo.publicSourceDir;

                        File inFile = new File(appFile);
                        // copy the apk to the app's external files directory
                        final File outFile = new File(context.getExternalFilesDir(null),"Obmefen.apk");

                        // don't copy again if the file is already there and not older than the
                        // installed APK
                        if(!(outFile.exists()) || outFile.lastModified() < inFile.lastModified()) {
                            try {

                                copyFile(inFile, outFile);

                            } catch (IOException ioe) {
                                // a partial copy is removed and not shared
                                outFile.delete();
                                return;
                            }
                        }


                        // create an intent to share the extracted file;
                        // this is only possible by a content uri, so the file will be sent already converted to uri
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);

                        // An APK is a ZIP archive, so it is sent with the zip MIME type.
                        sendIntent.setType("application/zip");

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Obmefen app");
                        // The authority must match a provider declared in the manifest whose paths
                        // cover the external files directory. Otherwise getUriForFile throws
                        // IllegalArgumentException, which is caught below.
                        Uri outUri = FileProvider.getUriForFile(context, "com.obmefen.free.video.fileprovider", outFile);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, outUri);


                        final Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareIntent);


                    } catch (PackageManager.NameNotFoundException e) {
                        // occurs when the own package name cannot be found
                    } catch(IllegalArgumentException iae) {
                        // illegal argument exception can occur when the file provider is not configured for the file
                    }

                }

            }


        }.execute();

    }




    /**
     * Copies in 1024-byte chunks and overwrites dst if it exists. Both files are closed even when
     * the copy fails.
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }




}
