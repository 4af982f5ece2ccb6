package edu.evbetra.host;

import edu.evbetra.ParentsApplication;
import edu.evbetra.library.utils.PreferencesUtils;

/**
 * The host's part under Robolectric: before the app starts, the device's server setting is
 * pointed at the stand-in server named by the system property stub.webserver (host:port), and the
 * app gets the native library folder a device gives every app (Robolectric leaves it null).
 */
public class HostApplication extends ParentsApplication {

    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getAbsolutePath();
        }
        String webServer = System.getProperty("stub.webserver");
        if (webServer != null) {
            PreferencesUtils.putString(this, PreferencesUtils.WEB_SERVER, webServer);
        }
        super.onCreate();
    }
}
