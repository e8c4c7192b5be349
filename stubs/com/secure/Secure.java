// Stand-in for the string-protection kit's Secure class, which hands the app its hidden strings.
// It decodes nothing and holds none of them: indexes 5 to 8 answer the addresses of the stand-in
// config server under the "secure.server" setting (a JVM system property), and every other index,
// or any index while that setting is absent, answers a placeholder that names the index.
package com.secure;

public class Secure {

    private static final String[] SERVER_PATHS = {"config/ads", "config/ad", "config/promo", "config/keys"};

    public static String getString(int index) {
        String server = System.getProperty("secure.server");
        if (server != null && index >= 5 && index <= 8) {
            return server + SERVER_PATHS[index - 5];
        }
        return "secure-string-" + index;
    }
}
