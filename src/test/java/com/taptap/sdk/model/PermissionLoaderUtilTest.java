/*
 * Checks that PermissionLoaderUtil.load initializes only the classes named in application
 * meta-data whose keys begin with com.tds.login.config. Each nested class flips a static flag in
 * its static initializer, so a flag shows whether load caused that class to be initialized. One
 * entry names a class that does not exist, and load must carry on past it without throwing.
 */
package com.taptap.sdk.model;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionLoaderUtilTest {

    /**
     * These flags are set only by the static initializers below, which run the first time each
     * class is initialized.
     */
    static boolean configLoaded;
    static boolean otherLoaded;

    public static class LoginConfig {
        static {
            configLoaded = true;
        }
    }

    public static class Other {
        static {
            otherLoaded = true;
        }
    }

    @Test
    public void loadsOnlyClassesNamedUnderTheConfigKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow PackageManager's mutable package info lets the test put meta-data on the
        // running application before load reads it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("com.tds.login.config.example", LoginConfig.class.getName());
        metaData.putString("com.tds.other", Other.class.getName());
        metaData.putString("com.tds.login.config.missing", "com.example.Missing");
        info.applicationInfo.metaData = metaData;

        PermissionLoaderUtil.load(app);

        assertTrue(configLoaded);
        // The entry under com.tds.other has a different prefix, so Other must stay uninitialized.
        assertFalse(otherLoaded);
    }
}
