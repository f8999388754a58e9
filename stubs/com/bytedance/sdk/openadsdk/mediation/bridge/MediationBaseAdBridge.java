/*
 * Stand-in for the mediation host's ad bridge base class (the host is not served). mGMAd is the host's
 * receiver of this ad's events.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;

public abstract class MediationBaseAdBridge implements Bridge {

    protected Bridge mGMAd;
    private final MediationAdSlotValueSet slot;

    public MediationBaseAdBridge(MediationAdSlotValueSet slot, Bridge gmAd) {
        this.slot = slot;
        this.mGMAd = gmAd;
    }

    public boolean isMuted() {
        return slot != null && slot.isMuted();
    }

    public float getVolume() {
        return slot == null ? 0 : slot.getVolume();
    }

    public MediationConstant.AdIsReadyStatus isReadyStatus() {
        return hasDestroyed() ? MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY
                : MediationConstant.AdIsReadyStatus.AD_IS_READY;
    }

    public boolean hasDestroyed() {
        return false;
    }

    public void onDestroy() {
    }

    @Override
    public ValueSet values() {
        return null;
    }
}
