package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.secure.Secure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows an optional promotion read from a remote config. The fields are static, so each fetch
 * overwrites the previous values.
 */
public class PromoDialog {

    private static String promoTitle;
    private static String promoMessage;
    private static String promoPackage;
    private static String promoPositiveText;
    private static String promoNegativeText;


    /**
     * Each call starts a new fetch; nothing is cached between calls.
     */
    public static void showPromo(final Context context){


        final String packageName = context.getPackageName();


        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                return fetchPromo(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                showPromoDialog(aBoolean);
            }


            // Expected response lines: flag, title, message, promoted package name, positive
            // button text, negative button text.
            protected Boolean fetchPromo(Void...voids){

                try{

                    // The app's own package name is sent as the "pn" parameter.
                    URLConnection con = new URL(Secure.getString(7)+"?pn="+ packageName).openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    // The reader is closed on every way out, a failed read included.
                    try {
                        // read first line (the flag)
                        String flagMainLine = in.readLine();

                        // check if first line contains a true flag
                        if("true".equals(flagMainLine)){
                            // fill promo string variables;
                            // next line contains the title
                            promoTitle = in.readLine();
                            // now the message can be read
                            promoMessage = in.readLine();
                            // now read the promoted package name from the config;
                            // if there is no such line, a simple "OK" button will be shown
                            promoPackage = in.readLine();

                            // only if promoPackage is set, read further text
                            if(promoPackage != null){
                                // A response that ends after the package line leaves both button texts
                                // null.
                                promoPositiveText = in.readLine();
                                promoNegativeText = in.readLine();
                            }

                            return true;

                        }

                    } finally {
                        in.close();
                    }

                } catch(IOException e){
                    e.printStackTrace();
                }
                // Any flag other than "true", an empty body, or an IOException gives false, and no
                // dialog is shown.
                return false;
            }


            protected void showPromoDialog(Boolean show){

                // show is never null, because fetchPromo returns a boolean on every path.
                if(!show){
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(promoTitle);
                builder.setMessage(promoMessage);

                if(promoPackage != null){

                    // if there's a promoted package, the main button opens its store page
                    builder.setPositiveButton(promoPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + promoPackage));
                            context.startActivity(intent);

                        }
                    });
                    builder.setNegativeButton(promoNegativeText, null);

                } else {
                    // if no promoted package is set, only the OK button will be shown
                    builder.setNeutralButton("OK",null);
                }


                // now show everything
                builder.show();


            }


        }.execute();





    }


}
