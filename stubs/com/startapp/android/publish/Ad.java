// Plain stand-in for the StartApp SDK, which is not had here: no ad is ever filled.
package com.startapp.android.publish;

public interface Ad {
}
