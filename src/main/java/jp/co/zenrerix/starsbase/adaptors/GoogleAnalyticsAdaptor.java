/*
 * Thin static wrappers that send screen views, events and user properties to Firebase Analytics
 * through one shared instance.
 */
package jp.co.zenrerix.starsbase.adaptors;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.zenrerix.starsbase.StarsMainActivity;

public class GoogleAnalyticsAdaptor {

    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * setup must run before any send method, since mFirebaseAnalytics stays null until then.
     */
    public static void setup() {
        Activity activity = (Activity)StarsMainActivity.getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public static void sendScreen( String path ) {
        // Screens are logged as a screen_view event whose screen_name parameter is the given path.
        Bundle params = new Bundle();
        params.putString("screen_name", path);
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    public static void sendEvent( String eventName ) {
        // イベントを記録
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    public static void sendUserProperty(String key, String val){
        mFirebaseAnalytics.setUserProperty(key, val);
    }
}
