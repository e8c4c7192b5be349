// Stand-in for the string-protection kit's application base class: a plain Application.
package unnamed;

import android.app.Application;

public class BaseApplication extends Application {
}
