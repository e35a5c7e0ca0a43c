/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no
 * registry here serves.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    /** This Builder has no setter, so developer mode is never on. */
    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
