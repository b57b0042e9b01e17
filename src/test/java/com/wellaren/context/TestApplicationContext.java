/*
 * Puts SoLoader into test mode and then runs the normal application start-up, so that start-up
 * already sees test mode.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The application as Robolectric runs it (robolectric.properties): off a device there are no
 * native libraries for the image library's SoLoader to find, so it starts in test mode.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
