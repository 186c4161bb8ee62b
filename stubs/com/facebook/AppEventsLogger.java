// Stand-in for the Facebook SDK 3.x: AppEventsLogger. No Facebook events service is here, so activating
// the app reports nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
