/*
 * Loads Firebase Remote Config with local defaults, starts a fetch and exposes typed getters. The
 * first getter call runs init if the instance is still null. Because the fetch completes later,
 * reads return the defaults or previously activated values until the completion listener activates
 * the fetched ones.
 */
package jp.co.zenrerix.starsbase.adaptors;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Remote Configを使うクラス
 */



public class RemoteConfigAdaptor {
    static FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    public static void init(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode the cache age is 0, so every fetch goes to the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // These values are returned for any key the active config lacks; for example,
        // AD_INTERSTITIAL_INTERVAL_COUNT_MIN reads as 5 and AD_HOUSE_SHOW_TIME_MINUTE as 180 until
        // a fetched value is activated.
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("AD_NATIVE_NEND", 1);
        defaultConfigMap.put("AD_INTERSTITIAL_ADMOB", 3);
        defaultConfigMap.put("AD_INTERSTITIAL_IMOBILE", 3);
        defaultConfigMap.put("AD_INTERSTITIAL_INTERVAL_COUNT_MIN", 5);
        defaultConfigMap.put("AD_INTERSTITIAL_INTERVAL_COUNT_MAX", 7);
        defaultConfigMap.put("AD_REWARD_FIRST_TIME_MIN", 30);
        defaultConfigMap.put("AD_REWARD_FIRST_TIME_MAX", 90);
        defaultConfigMap.put("AD_REWARD_SECOND_TIME_MIN", 300);
        defaultConfigMap.put("AD_REWARD_SECOND_TIME_MAX", 300);
        defaultConfigMap.put("TESTER_GROUP", 0);
        defaultConfigMap.put("AD_INTERSTITIAL_ADMOB_ID", "");
        defaultConfigMap.put("AD_HOUSE_SHOW_RATE", 100);
        defaultConfigMap.put("AD_HOUSE_SHOW_TIME_MINUTE", 3 * 60);
        defaultConfigMap.put("AD_HOUSE_SHOW_TIME_COUNT", 1);

        mFirebaseRemoteConfig.setDefaults(defaultConfigMap);

        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // activateFetched makes the fetched values the ones the getters
                            // return, and the log shows whether activation happened; a failed
                            // fetch activates nothing, so the current values stay in use.
                            Log.d("odin2","RemoteConfigAdaptor Fetch Succeeded: " + mFirebaseRemoteConfig.activateFetched());
                        } else {
                            Log.d("odin2","RemoteConfigAdaptor Fetch failed");
                        }
                    }
                });
    }


    public static int getIntValue(String id){
        if( mFirebaseRemoteConfig == null){
            init();
        }

        // getLong is narrowed to int, which keeps only the low 32 bits of values outside the int
        // range.
        return (int)mFirebaseRemoteConfig.getLong(id);
    }


    public static String getStringValue(String id){
        if( mFirebaseRemoteConfig == null){
            init();
        }

        return mFirebaseRemoteConfig.getString(id);
    }
}
