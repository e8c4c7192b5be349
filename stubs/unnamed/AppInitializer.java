// Stand-in for the string-protection kit's initializer. The kit is not had here and Secure's
// stand-in needs no set-up, so this does nothing.
package unnamed;

import android.app.Application;

public class AppInitializer {

    public static void init(Application application) {
    }
}
