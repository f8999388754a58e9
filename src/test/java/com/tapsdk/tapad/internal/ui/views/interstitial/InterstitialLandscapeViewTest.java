/*
 * Renders an ad into InterstitialLandscapeView inside a Robolectric activity and checks the
 * labels, the visibility of each area and the download flow. Each test builds its ad with
 * TapadExample.ad against a LoopbackFileServer, which serves the APK and records each request. The
 * server is started when the fields are set up and stopped after each test. Download progress is
 * observed by polling the view's download presenter state, and installs and links are observed as
 * the activities the view starts.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.msdk.example.Host;
import com.bytedance.msdk.example.TapadExample;
import com.tapsdk.tapad.LoopbackFileServer;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.ApkFileUtils;
import com.tapsdk.tapad.internal.DownloadPresenter.DownloadState;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLandscapeViewTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host, activity, server
     * and view, built in field order.
     */
    private final Host host = new Host();
    private final Activity activity = host.activity;
    private final LoopbackFileServer server = newServer();
    private final InterstitialLandscapeView view = new InterstitialLandscapeView(activity);

    /**
     * A field initializer cannot throw a checked exception unless every constructor declares it,
     * so the constructor's failure is wrapped.
     */
    private static LoopbackFileServer newServer() {
        try {
            return new LoopbackFileServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The view is set as the activity's content before render, so it is attached when it renders.
     * host.idle() is then called before the ad is returned.
     */
    private AdInfo render(AdInfo ad) throws Exception {
        activity.setContentView(view);
        view.render(activity, ad, null, null);
        host.idle();
        return ad;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View child(int id) {
        return view.findViewById(id);
    }

    /**
     * Polls the presenter state for up to 10000 ms and fails the test if the state is never
     * reached.
     */
    private void awaitState(final DownloadState state) {
        assertTrue(host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDownloadPresenter().getState() == state;
            }
        }, 10000));
    }

    @Test
    public void rendersAdTexts() throws Exception {
        render(TapadExample.ad("download", server));
        assertEquals("Build a city on a floating island.", text(R.id.bottomSquareBannerDescriptionTextView));
        assertEquals("Version 1.2.0", text(R.id.privacyVersionTextView));
        assertEquals("Example Studio", text(R.id.supplierTextView));
        // The label adds the ad's app size in brackets to the action word.
        assertEquals("Download (45.6MB)", text(R.id.bottomSquareBannerInteractionTextView));
        // With the example ad's defaults, both the privacy link and the hot zone stay hidden.
        assertEquals(View.GONE, child(R.id.privacyTextView).getVisibility());
        assertEquals(View.GONE, child(R.id.hotZoneFrameLayout).getVisibility());
    }

    @Test
    public void buttonClickDownloadsFromServerThenInstalls() throws Exception {
        AdInfo ad = render(TapadExample.ad("download", server));
        child(R.id.bottomSquareBannerInteractionTextView).performClick();
        // While the download runs, the progress area replaces the button, shown at least at 10.
        assertEquals(View.VISIBLE, child(R.id.bottomSquareBannerDownloadFrameLayout).getVisibility());
        assertEquals(View.GONE, child(R.id.bottomSquareBannerInteractionTextView).getVisibility());
        assertTrue(((ProgressBar) child(R.id.bottomSquareBannerDownloadProgressBar)).getProgress() >= 10);
        awaitState(DownloadState.FINISHED);
        assertEquals("Install", text(R.id.bottomSquareBannerInteractionTextView));
        // The server's path /island.apk/300000 asks for a body of 300000 bytes, so the saved APK
        // must have exactly that length.
        assertEquals(300000, ApkFileUtils.getApkFile(activity, ad).length());
        assertTrue(server.requests.contains("GET /island.apk/300000"));
        // Once the download finishes, the view starts the package installer with an ACTION_VIEW
        // intent of the APK MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The click report is sent in the background, so it is polled. Its click_area is 0 for the
        // button.
        assertTrue(host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("GET /click?click_area=0");
            }
        }, 5000));
    }

    @Test
    public void coverClickOpensLink() throws Exception {
        render(TapadExample.ad("link", server));
        assertEquals("Open", text(R.id.bottomSquareBannerInteractionTextView));
        child(R.id.interstitial_half_landscape_inner).performClick();
        assertEquals("https://example.com/island", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadOffersDownloadAgainWithoutInvalidSize() throws Exception {
        AdInfo ad = TapadExample.ad("download", server);
        // A size that is not a number must leave the size out of the label. The server is stopped
        // before render, so the download of the missing URL fails.
        ad.appInfo.appSize = "unknown";
        ad.appInfo.apkUrl = server.url("/missing");
        server.stop();
        render(ad);
        child(R.id.bottomSquareBannerInteractionTextView).performClick();
        awaitState(DownloadState.ERROR);
        assertEquals("Download", text(R.id.bottomSquareBannerInteractionTextView));
        assertEquals(View.VISIBLE, child(R.id.bottomSquareBannerInteractionTextView).getVisibility());
        // After the error, no APK file is left behind for the ad.
        assertFalse(ApkFileUtils.getApkFile(activity, ad).exists());
    }

    @Test
    public void installedAppShowsOpenAndHotZoneFollowsFloatingLayer() throws Exception {
        AdInfo ad = TapadExample.ad("download", server);
        // floatingLayerStyle 1 is the case in which the hot zone is shown.
        ad.btnInteractionInfo.floatingLayerStyle = 1;
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.appInfo.packageName;
        // Registering the package with the shadow PackageManager makes the app count as installed,
        // so the button reads Open in green.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        render(ad);
        assertEquals("Open", text(R.id.bottomSquareBannerInteractionTextView));
        assertEquals(activity.getResources().getColor(R.color.tapad_color_green),
                ((TextView) child(R.id.bottomSquareBannerInteractionTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, child(R.id.hotZoneFrameLayout).getVisibility());
    }

    @Test
    public void emptyImageListStopsAfterTheAdText() throws Exception {
        AdInfo ad = TapadExample.ad("download", server);
        // With no images, rendering stops after the description text: the button gets no text and
        // no click listener.
        ad.materialInfo.imageInfoList = new ArrayList<ImageInfo>();
        render(ad);
        assertEquals("Build a city on a floating island.", text(R.id.bottomSquareBannerDescriptionTextView));
        assertEquals("", text(R.id.bottomSquareBannerInteractionTextView));
        assertFalse(child(R.id.bottomSquareBannerInteractionTextView).hasOnClickListeners());
    }

    @Test
    public void finishingActivityIsAnInvalidContainer() throws Exception {
        // Rendering into a finishing activity must throw AdException with code 10001 and leave no
        // download presenter.
        activity.finish();
        try {
            view.render(activity, TapadExample.ad("download", server), null, null);
            fail();
        } catch (AdException e) {
            assertEquals(10001, e.code);
        }
        assertEquals(null, view.getDownloadPresenter());
    }
}
