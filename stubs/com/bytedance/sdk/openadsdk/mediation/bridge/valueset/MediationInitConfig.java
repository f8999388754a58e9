/*
 * Stand-in for the mediation host's init config (the host is not served). The host fills the fields.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.valueset;

public class MediationInitConfig {

    public String appId;
    public boolean debug;
    public String gromoreVersion;

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getGromoreVersion() {
        return gromoreVersion;
    }
}
