package com.bytedance.msdk.adapter.admob;

import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;

/**
 * Admob 加载器基类
 */
public abstract class AdmobBaseLoader extends MediationAdLoaderImpl {
}
