package com.bytedance.msdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationHostListener;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.init.MediationInitImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the mediation host under Robolectric: creates an adapter's init class and loaders by class
 * name, shows or binds the ads they hand back, and records (and prints) everything that they send
 * to the host, as "name args" for notify calls and "code values" for ad events. A klevin ad's screen
 * is then used as a user would (KlevinScreens), and what it shows is recorded under screen.
 */
public class Host implements MediationHostListener {

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** What the user of a klevin ad's screen did and saw, printed as "screen: ...". */
    public final List<String> screen = Collections.synchronizedList(new ArrayList<String>());
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private List<Bridge> loadedAds = new ArrayList<>();

    /** The host's receiver of ad events, the GM bridge that it hands to each loader. */
    private final Bridge gmBridge = new Bridge() {
        @Override
        public <T> T call(int id, ValueSet values, Class<T> type) {
            record(id + (values == null ? "" : " " + values));
            return null;
        }

        @Override
        public ValueSet values() {
            return null;
        }
    };

    @Override
    public void onEvent(String name, Object... args) {
        if ("notifyAdSuccess".equals(name)) {
            loadedAds = new ArrayList<>((List<Bridge>) args[0]);
            record(name + " " + loadedAds.size());
        } else {
            record(name + (args.length == 0 ? "" : " " + Arrays.toString(args)));
        }
    }

    private void record(String event) {
        System.out.println("host <- " + event);
        events.add(event);
    }

    void screen(String seen) {
        System.out.println("screen: " + seen);
        screen.add(seen);
    }

    /** True when an event starts with the given text. */
    public boolean has(String prefix) {
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public boolean await(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public MediationInitImpl init(String className, String appId) throws Exception {
        MediationInitImpl init = (MediationInitImpl) Class.forName(className).newInstance();
        MediationInitConfig config = new MediationInitConfig();
        config.appId = appId;
        config.gromoreVersion = "example-host";
        init.setHost(config, this);
        init.realInitAdn(activity, config);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has("notifySuccess") || has("notifyFail");
            }
        }, 10000);
        for (int id : new int[]{8101, 8104, 8105}) {
            record("version " + id + " = " + init.callFunction(id, null, String.class));
        }
        return init;
    }

    /** After a klevin init: waits for the config from the server (the SDK's second config-update broadcast). */
    public void awaitKlevinConfig() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int updates = 0;
                for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
                    if ("com.tencent.klevin.config.ACTION_CONFIG_UPDATE".equals(intent.getAction())) {
                        updates++;
                    }
                }
                return updates >= 2;
            }
        }, 10000);
    }

    /** Loads through the loader class and returns the ads that it hands back (empty on failure). */
    public List<Bridge> load(String className, MediationAdSlotValueSet slot) throws Exception {
        MediationAdLoaderImpl loader = (MediationAdLoaderImpl) Class.forName(className).newInstance();
        loader.setHost(gmBridge, slot, this);
        loadedAds = new ArrayList<>();
        loader.realLoader(activity, slot);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has("notifyAdSuccess") || has("notifyAdFailed");
            }
        }, 15000);
        return loadedAds;
    }

    /** Shows an interstitial, full-screen or reward ad: 8113 with the Activity under 20033. */
    public void showInActivity(Bridge ad) {
        if (ad.getClass().getName().contains(".klevin.")) {
            KlevinScreens.awaitTemplates(this);
        }
        ad.call(8113, MediationValueSetBuilder.create().add(20033, activity).build(), Void.class);
        idle();
        try {
            KlevinScreens.drive(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a splash ad: 6152 with a container under 20060. */
    public ViewGroup showSplash(Bridge ad) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ad.call(6152, MediationValueSetBuilder.create().add(20033, activity).add(20060, container).build(), Void.class);
        idle();
        KlevinScreens.driveSplash(this, container);
        return container;
    }

    /** Gets a banner or express view with 6081 (after a 6083 render for express ads), attaches and clicks it. */
    public View showView(Bridge ad, boolean render) {
        if (render) {
            ad.call(6083, null, Void.class);
            idle();
        }
        View view = ad.call(6081, null, View.class);
        record("view " + (view == null ? null : view.getClass().getSimpleName()));
        if (view != null) {
            activity.setContentView(view);
            view.performClick();
            idle();
        }
        return view;
    }

    /** Binds a native ad into a container with 8159 and clicks its call-to-action view. */
    public ViewGroup bindNative(Bridge ad) {
        FrameLayout container = new FrameLayout(activity);
        TextView title = addChild(container, new TextView(activity));
        TextView desc = addChild(container, new TextView(activity));
        TextView source = addChild(container, new TextView(activity));
        TextView cta = addChild(container, new TextView(activity));
        ImageView image = addChild(container, new ImageView(activity));
        ImageView icon = addChild(container, new ImageView(activity));
        FrameLayout media = addChild(container, new FrameLayout(activity));
        activity.setContentView(container);
        MediationViewBinder binder = new MediationViewBinder.Builder(0)
                .titleId(title.getId()).descriptionTextId(desc.getId()).sourceId(source.getId())
                .callToActionId(cta.getId()).mainImageId(image.getId()).iconImageId(icon.getId())
                .mediaViewIdId(media.getId()).build();
        ValueSet values = MediationValueSetBuilder.create()
                .add(20033, activity)
                .add(8067, container)
                .add(8068, new ArrayList<View>(Arrays.asList(title, desc, cta)))
                .add(8069, new ArrayList<View>(Arrays.asList(image, icon)))
                .add(8070, new ArrayList<View>())
                .add(8071, binder)
                .build();
        ad.call(8159, values, Void.class);
        idle();
        cta.performClick();
        idle();
        return container;
    }

    private static <V extends View> V addChild(ViewGroup parent, V child) {
        child.setId(View.generateViewId());
        parent.addView(child);
        return child;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
