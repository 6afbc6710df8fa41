package com.velvator.stitchbluekoala;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

// The host side of the JVM: Fresco's native loader in test mode and Picasso's provider, which Robolectric does not create
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }
}
