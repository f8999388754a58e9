/*
 * Loads the ad configuration from one of three sources and broadcasts an update action each time
 * AdConfigManager accepts a new configuration. initConfig first tries the cloud cache file in the
 * SDK storage directory. If that fails it uses a private copy, which it first copies from the
 * bundled asset when the copy does not exist. fetchCloudConfig requests the server asynchronously
 * and decodes the payload. It writes the payload to the cloud cache, so the next initConfig uses
 * it, and also loads it at once. All parsing goes through the shared AdConfigManager singleton.
 */
package com.tencent.klevin.config.adconfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.support.http.Call;
import com.tencent.klevin.support.http.Callback;
import com.tencent.klevin.support.http.HttpClientHolder;
import com.tencent.klevin.support.http.HttpRequest;
import com.tencent.klevin.support.http.HttpResponse;
import com.tencent.klevin.support.http.RequestHelper;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.utils.BroadcastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdConfig 配置加载器。
 * 负责从本地或云端加载 AdConfig 配置，并通知配置变更。
 */
public class AdConfigLoader {

    /**
     * 初始化配置：
     * 1. 优先读取 .AdConfigCloud 缓存（已缓存的云端配置）
     * 2. 若 .AdConfigCloud 不可用且私有目录中没有 AdConfig，从 assets 复制到私有目录
     * 3. 读取私有目录 AdConfig 加载配置
     */
    public void initConfig(Context context) {
        File cloudCache = new File(SdkManager.getInstance().getStorageDir(), ".AdConfigCloud");
        // Returning here means the private copy is not read once the cloud cache parses. A cache
        // that reads as empty, or that loadConfig rejects, falls through to the private copy.
        if (parseLocalConfig(cloudCache)) {
            notifyConfigUpdate();
            return;
        }

        File localConfig = new File(SdkManager.getInstance().getStorageDir(), "AdConfig");
        // The copy happens only when the file is absent, so an existing private copy is never
        // overwritten from assets.
        if (!localConfig.exists()) {
            copyAssetConfig(context, localConfig);
        }
        // If the copy also failed, parsing returns false and no broadcast is sent, so the manager
        // keeps its built-in defaults.
        if (parseLocalConfig(localConfig)) {
            notifyConfigUpdate();
        }
    }

    /**
     * 从本地文件加载配置
     */
    private boolean parseLocalConfig(File configFile) {
        // Empty content returns false without calling loadConfig, so a blank file never clears the
        // strategies already loaded.
        String content = AssetReader.readFile(configFile);
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return AdConfigManager.getInstance().loadConfig(content);
    }

    /**
     * 将 assets/klevin/AdConfig 复制到私有目录
     */
    private void copyAssetConfig(Context context, File targetFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().getAssets().open("klevin/AdConfig");
            // The asset stream is opened before prepareFile. A missing asset throws IOException
            // and the target is deleted. If prepareFile fails, the method returns early and
            // finally still closes the stream.
            if (!AssetReader.prepareFile(targetFile)) {
                return;
            }
            fos = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            // 复制失败则删除不完整的文件，下次启动重新复制
            targetFile.delete();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 从云端拉取 AdConfig 配置
     *
     * @param config KlevinConfig SDK 初始化配置
     */
    public void fetchCloudConfig(KlevinConfig config) {
        // getServerUrl receives the test or production host, chosen by isTestEnv, as its default.
        // The query then adds the platform, the SDK version and the app id.
        String baseUrl = config.getServerUrl(config.isTestEnv() ? "https://test.api.yky.qq.com/" : "https://api.yky.qq.com/");
        String url = baseUrl + "api/ad_conf/read"
                + "?os=android"
                + "&sdk_ver=2.11.0.3"
                + "&media_app_id=" + config.getAppId();

        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .get()
                .build();
        RequestHelper.setMaxRetries(request, -5);
        HttpClientHolder.get().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed, so whatever configuration is already loaded
                // stays in effect.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                try {
                    String json = null;
                    if (response != null && response.body() != null) {
                        json = response.body().string();
                    }
                    KlevinLog.info("KLEVINSDK_config", "config: " + json);
                    // A null body stops here, before the cache or the manager is touched.
                    if (json == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code", -1);
                    // Only code 0 is processed. Any other code is logged with the server's msg
                    // field, and nothing is stored.
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // These getString calls require match_rule and confName to be present.
                            // A missing key throws JSONException, and the response is dropped
                            // before anything is cached.
                            data.getString("match_rule");
                            data.getString("confName");
                            String conf = data.getString("conf");

                            // base64 decode
                            if (!TextUtils.isEmpty(conf)) {
                                // decodeBase64 returns its input unchanged when the input is not
                                // valid Base64, so a conf that is already plain JSON passes
                                // through as is.
                                conf = decodeBase64(conf);
                            }

                            // 保存到 .AdConfigCloud
                            File cloudCache = new File(SdkManager.getInstance().getStorageDir(), ".AdConfigCloud");
                            // The cache is written before loadConfig runs, so a payload that
                            // loadConfig rejects is still cached. A later initConfig then fails on
                            // it and falls back to the private copy.
                            AssetReader.writeFile(conf.getBytes("UTF-8"), cloudCache, false);

                            // 解析并加载配置
                            if (AdConfigManager.getInstance().loadConfig(conf)) {
                                // The broadcast goes out only when loadConfig returned true.
                                notifyConfigUpdate();
                            }
                        }
                    } else {
                        KlevinLog.error("KLEVINSDK_config", "code=" + code + ", msg=" + jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * base64 decode，decode 失败则返回原字符串
     */
    private String decodeBase64(String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch turns
            // into the original string. The decoded bytes are read with the platform default
            // charset.
            byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            return new String(data);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }

    /**
     * 发送广播通知配置更新
     */
    private void notifyConfigUpdate() {
        // Receivers registered for this action are told to re-read values from AdConfigManager.
        // The broadcast is sent through BroadcastHelper, bound to the SDK context.
        Intent intent = new Intent("com.tencent.klevin.config.ACTION_CONFIG_UPDATE");
        BroadcastHelper.getInstance(SdkManager.getInstance().getContext()).sendBroadcast(intent);
    }
}
