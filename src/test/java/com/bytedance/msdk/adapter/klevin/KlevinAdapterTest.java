package com.bytedance.msdk.adapter.klevin;

import com.bytedance.msdk.example.Host;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KlevinAdapterTest {

    private static final String INIT = "com.bytedance.msdk.adapter.klevin.KlevinAdapterConfiguration";

    @Test
    public void initReportsSuccessAndVersions() throws Exception {
        System.setProperty("klevin.server", ServerStandIn.start().url());
        Host host = new Host();
        host.init(INIT, "1234567");
        assertTrue(host.has("notifySuccess"));
        assertTrue(host.events.contains("version 8101 = 2.11.0.3.11"));
        assertTrue(host.events.contains("version 8104 = 2.11.0.3"));
        assertTrue(host.events.contains("version 8105 = example-host"));
        // Init loaded the config that ships in the assets and registered the config service.
        assertTrue(new File(SdkManager.getInstance().getStorageDir(), "AdConfig").isFile());
        assertNotNull(ServiceRouter.getInstance().getService(ConfigStore.class));
    }

    @Test
    public void emptyAppIdFailsWith80000() throws Exception {
        Host host = new Host();
        host.init(INIT, "");
        assertTrue(host.events.contains("notifyFail [80000, appId is empty]"));
    }
}
