/*
 * Checks that loadAds with platform 3 succeeds, records ad type 3 and gives the config whose
 * spaceId is 4. It also checks that reloading with platform 9 switches the config to spaceId 1.
 */
package com.tapsdk.tapad.internal.adconfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void loadAdsPicksThePlatformBlock() throws Exception {
        assertTrue(AdConfig.loadAds(RuntimeEnvironment.getApplication(), 3));
        assertEquals(3, AdConfig.getAdType());
        assertEquals(4, AdConfig.getAdsConfig().getInt("spaceId"));
        // An unknown platform reads the tap block.
        AdConfig.loadAds(RuntimeEnvironment.getApplication(), 9);
        assertEquals(1, AdConfig.getAdsConfig().getInt("spaceId"));
    }
}
