/*
 * Renders one tapad landscape interstitial in the host's activity for an ad built from -D
 * properties, then acts as the user. ad() points every file and monitor URL at a fresh
 * LoopbackFileServer. run renders the view and prints four texts, clicks the button (in download
 * mode it waits for the download to end), then clicks the cover. It prints each click's started
 * intent and finally every request the server saw.
 */
package com.bytedance.msdk.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.tapad.LoopbackFileServer;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.ui.views.interstitial.InterstitialLandscapeView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's tapad mode (-Dtapad=download|link, see README): renders InterstitialLandscapeView for
 * one ad built from -D inputs in the host's activity, prints the texts that it shows, then clicks the
 * button (an app download from a loopback file server, or a link) and the cover, printing what opens.
 */
public class TapadExample {

    /** An app-download ("download") or web-link ad from the -D inputs; its files come from the server. */
    public static AdInfo ad(String mode, LoopbackFileServer server) {
        // Each field falls back to a fixed default when its property is unset, except btnName,
        // which then stays null.
        AdInfo ad = new AdInfo();
        ad.materialInfo = new MaterialInfo();
        ad.materialInfo.description = System.getProperty("description", "Build a city on a floating island.");
        ImageInfo cover = new ImageInfo();
        cover.width = 1280;
        cover.height = 720;
        // The path ends in cover.png, not a number, so the server answers with an empty body; only
        // the request is recorded.
        cover.imageUrl = server.url("/cover.png");
        ad.materialInfo.imageInfoList = Collections.singletonList(cover);
        ad.appInfo = new AppInfo();
        ad.appInfo.packageName = System.getProperty("package", "com.example.island");
        ad.appInfo.appVersion = System.getProperty("version", "1.2.0");
        ad.appInfo.appDeveloper = System.getProperty("developer", "Example Studio");
        ad.appInfo.appSize = System.getProperty("size", "45.6MB");
        ad.appInfo.apkSize = Integer.getInteger("bytes", 300000);
        // The path ends in the size, so the server sends exactly that many bytes: the default
        // 300000 gives /island.apk/300000 and a 300000-byte body.
        ad.appInfo.apkUrl = server.url("/island.apk/" + ad.appInfo.apkSize);
        String url = System.getProperty("url", "https://example.com/island");
        // Mode "download" gives the button interaction type 1 and any other mode type 3; the cover
        // always gets type 3 with the same URL.
        ad.btnInteractionInfo = interaction("download".equals(mode) ? 1 : 3, url);
        ad.viewInteractionInfo = interaction(3, url);
        ad.btnName = System.getProperty("button");
        ad.clickMonitorUrls = Collections.singletonList(server.url("/click"));
        return ad;
    }

    private static InteractionInfo interaction(int type, String url) {
        InteractionInfo info = new InteractionInfo();
        info.interactionType = type;
        info.webUrl = url;
        return info;
    }

    static void run(Host host, String mode) throws Exception {
        LoopbackFileServer server = new LoopbackFileServer();
        Activity activity = host.activity;
        final InterstitialLandscapeView view = new InterstitialLandscapeView(activity);
        activity.setContentView(view);
        view.render(activity, ad(mode, server), null, null);
        host.idle();
        // Prints each view's resource entry name with its text, so the output names the views
        // rather than raw ids.
        for (int id : new int[]{R.id.bottomSquareBannerDescriptionTextView, R.id.privacyVersionTextView,
                R.id.supplierTextView, R.id.bottomSquareBannerInteractionTextView}) {
            print(activity.getResources().getResourceEntryName(id) + " = " + text(view, id));
        }
        print("click button");
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        if ("download".equals(mode)) {
            // This state is read straight after the click, before any waiting, together with
            // whether the progress frame is visible.
            print("download state " + view.getDownloadPresenter().getState() + ", progress area shown: "
                    + (view.findViewById(R.id.bottomSquareBannerDownloadFrameLayout).getVisibility() == View.VISIBLE));
            // Ends once the presenter reports FINISHED or ERROR, so a failed download also ends
            // the wait; 10000 ms is the limit passed to host.await.
            host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    DownloadPresenter.DownloadState state = view.getDownloadPresenter().getState();
                    return state == DownloadPresenter.DownloadState.FINISHED || state == DownloadPresenter.DownloadState.ERROR;
                }
            }, 10000);
            print("download state " + view.getDownloadPresenter().getState() + ", button = "
                    + text(view, R.id.bottomSquareBannerInteractionTextView));
        }
        // Each printStarted call takes at most one intent off the activity's started queue, so the
        // button's and the cover's intents print separately.
        printStarted(activity);
        print("click cover");
        view.findViewById(R.id.interstitial_half_landscape_inner).performClick();
        printStarted(activity);
        Thread.sleep(200);
        // toArray copies the synchronized list in one call, so the loop never iterates it while
        // the server thread adds to it.
        for (String request : server.requests.toArray(new String[0])) {
            print("server <- " + request);
        }
        server.stop();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static void printStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        print("opened " + (intent == null ? null : intent.getAction() + " " + intent.getData()
                + (intent.getType() == null ? "" : " " + intent.getType())));
    }

    private static void print(String line) {
        System.out.println("tapad: " + line);
    }
}
