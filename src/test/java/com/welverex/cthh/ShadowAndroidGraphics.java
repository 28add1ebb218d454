package com.welverex.cthh;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test device: libGDX's Android backend asks EGL whether the device has OpenGL ES 2.0 before it
 * builds its surface view; Robolectric has no EGL, so this device answers yes.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
