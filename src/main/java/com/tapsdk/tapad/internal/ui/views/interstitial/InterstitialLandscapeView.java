/*
 * Shows a landscape interstitial ad card. render fills the inflated layout from an AdInfo (cover
 * image, description, version, developer and info links) and wires the click handlers.
 * updateInteractionLayout keeps the action button in step with the app's install state and a
 * DownloadPresenter's download state. render must run first, on a live Activity, because it stores
 * the adInfo and presenter that every later handler and refresh reads. The presenter is either
 * supplied by the caller or created here with a listener whose six callbacks each re-run
 * updateInteractionLayout. Button and hot-zone clicks share one decision path: launch an installed
 * app, retry, start or install a download, or hand any other interaction type to LinkOpener.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.common.display.DisplayUtils;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.ApkFileUtils;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.link.LinkOpener;
import com.tapsdk.tapad.internal.monitor.MonitorReporter;
import com.tapsdk.tapad.internal.ui.views.HotZoneFrameLayout;
import com.tapsdk.tapad.internal.utils.InteractionUtils;
import com.tapsdk.tapad.internal.utils.MonitorUrlUtils;
import com.tapsdk.tapad.internal.utils.PackageUtils;
import com.tapsdk.tapad.internal.utils.SizeUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.io.File;
import java.util.List;

/**
 * Inflates its content once in every constructor, so the child views exist before render is
 * called, whether the view comes from XML or from code.
 */
public class InterstitialLandscapeView extends RelativeLayout {

    /**
     * Lower bound for the progress bar while a download is STARTED, so early progress stays
     * visible: a progress of 3 shows as 10, and 45 shows as 45.
     */
    public static final int MIN_PROGRESS = 10;

    /**
     * inflate is given this view as the root, so the layout is attached here and rootView refers
     * to this view itself.
     */
    private View rootView;

    private TextView bottomSquareBannerInteractionTextView;
    private TextView bottomSquareBannerPermissionTextView;
    private TextView bottomSquareBannerPrivacyTextView;
    private TextView bottomSquareBannerDescribeTextView;
    private TextView bottomSquareBannerPrivacyVersionTextView;
    private TextView bottomSquareBannerSupplierTextView;
    private RelativeLayout bottomSquareBannerRelativeLayout;
    private ImageView adCoverImageView;
    private FrameLayout bottomSquareBannerDownloadFrameLayout;
    private ProgressBar bottomSquareBannerDownloadProgressBar;
    private TapInterstitialAd.InterstitialAdInteractionListener interstitialAdInteractionListener;
    private HotZoneFrameLayout hotZoneFrameLayout;


    /**
     * Set by render and read without null checks by updateInteractionLayout and the click
     * handlers, so neither may run before render.
     */
    private AdInfo adInfo;
    private DownloadPresenter downloadPresenter;

    /**
     * Builds a presenter bound to the activity whose callbacks only refresh the button. Callers
     * that pass their own presenter to render skip this listener.
     */
    private void initDownloadPresenter(Activity activity, AdInfo adInfo) {
        downloadPresenter = new DownloadPresenter(activity, new DownloadPresenter.DownloadListener() {

            @Override
            public void onDownloadStop() {
                updateInteractionLayout();
            }

            @Override
            public void onDownloadProgress(int progress) {
                TapADLogger.d("updateDownloadProgress:" + progress);
                updateInteractionLayout();
            }

            @Override
            public void onDownloadPaused() {
                updateInteractionLayout();
            }

            @Override
            public void onDownloadStart() {
                TapADLogger.d("downloadStart---");
                updateInteractionLayout();
            }

            @Override
            public void onDownloadFinish() {
                updateInteractionLayout();
                // Once the download finishes, an install is queued on the same presenter, using
                // the AdInfo given to this method, which is the same object render stores.
                downloadPresenter.execute(new DownloadPresenter.InstallAction(adInfo));
            }

            @Override
            public void onDownloadError() {
                TapADLogger.d("downloadError");
                updateInteractionLayout();
            }

        });
    }

    /**
     * Looks up every child view this class drives; the ids must exist in the inflated layout, or
     * the later calls on these fields fail.
     */
    private void initView() {
        rootView = RelativeLayout.inflate(getContext(), R.layout.tapad_view_interstitial_half_landscape_inner, this);

        bottomSquareBannerInteractionTextView = rootView.findViewById(R.id.bottomSquareBannerInteractionTextView);
        bottomSquareBannerDownloadProgressBar = rootView.findViewById(R.id.bottomSquareBannerDownloadProgressBar);
        bottomSquareBannerDescribeTextView = rootView.findViewById(R.id.describeTextView);
        bottomSquareBannerPrivacyTextView = rootView.findViewById(R.id.privacyTextView);
        bottomSquareBannerPermissionTextView = rootView.findViewById(R.id.permissionTextView);
        bottomSquareBannerDownloadFrameLayout = rootView.findViewById(R.id.bottomSquareBannerDownloadFrameLayout);
        bottomSquareBannerPrivacyVersionTextView = rootView.findViewById(R.id.privacyVersionTextView);
        bottomSquareBannerSupplierTextView = rootView.findViewById(R.id.supplierTextView);
        bottomSquareBannerRelativeLayout = rootView.findViewById(R.id.interstitial_half_landscape_inner);
        adCoverImageView = rootView.findViewById(R.id.adCoverImage);
        hotZoneFrameLayout = rootView.findViewById(R.id.hotZoneFrameLayout);
    }

    /**
     * Replaces the stored presenter; the next updateInteractionLayout reads its state and progress
     * from the new one.
     */
    private void providePresenter(DownloadPresenter presenter) {
        this.downloadPresenter = presenter;
    }

    /**
     * Returns whatever render stored, either the caller's presenter or the one built in
     * initDownloadPresenter; null before render.
     */
    public DownloadPresenter getDownloadPresenter() {
        return downloadPresenter;
    }


    public InterstitialLandscapeView(Context context) {
        super(context);
        initView();
    }


    public InterstitialLandscapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InterstitialLandscapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public InterstitialLandscapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void render(final Activity activity,
                       final AdInfo adInfo,
                       DownloadPresenter downloadPresenter,
                       TapInterstitialAd.InterstitialAdInteractionListener interstitialAdInteractionListener) throws Exception {
        // Precondition: rendering into a missing, finishing or destroyed activity is rejected with
        // COMMON_INVALID_CONTAINER_ERROR before any state is changed.
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            throw new AdException(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(), ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.toString());
        }


        // A supplied presenter is reused as is, otherwise a new one is created whose callbacks
        // refresh this view.
        if (null != downloadPresenter) {
            this.downloadPresenter = downloadPresenter;
        } else {
            initDownloadPresenter(activity, adInfo);
        }
        this.interstitialAdInteractionListener = interstitialAdInteractionListener;
        // Both fields must be assigned before updateInteractionLayout below, which reads them.
        this.adInfo = adInfo;

        // Found on this view by id, separate from the describe link view looked up in initView.
        TextView describeTextView = findViewById(R.id.bottomSquareBannerDescriptionTextView);
        describeTextView.setText(adInfo.materialInfo.description);

        final List<ImageInfo> imageInfos = adInfo.materialInfo.imageInfoList;

        // With no cover image the method logs and returns here, before the button state, click
        // handlers, link visibility and text fields below are set.
        if (imageInfos.size() == 0) {
            Log.d("ContentValues", "广告语料异常，未携带封面图片");
            return;
        }
        // Only the first image is used. A portrait image (taller than wide, height above zero, so
        // the ratio below never divides by zero) is centre-cropped to 425 dp by 425 dp times its
        // ratio; for 600x800 the ratio is 0.75, giving 425 dp by 318.75 dp.
        if (imageInfos.get(0).height > imageInfos.get(0).width && imageInfos.get(0).height > 0) {
            // The load is posted to the view's message queue rather than run at once.
            adCoverImageView.post(new Runnable() {
                @Override
                public void run() {
                    float ratio = imageInfos.get(0).width * 1.0f / (imageInfos.get(0).height * 1.0f);
                    Glide.with(activity)
                            .load(imageInfos.get(0).imageUrl)
                            .override(DisplayUtils.dp2px(activity, 425f), DisplayUtils.dp2px(activity, 425f * ratio))
                            .centerCrop().into(adCoverImageView);
                }
            });
        } else {
            // Landscape or square images are loaded at the pixel width and height given in the
            // ImageInfo, without cropping.
            Glide.with(activity)
                    .load(imageInfos.get(0).imageUrl)
                    .override(imageInfos.get(0).width, imageInfos.get(0).height)
                    .into(adCoverImageView);
        }

        // Sets the initial label and visibility of the action button from the current download and
        // install state.
        updateInteractionLayout();

        // The download frame is visible only while a download is STARTED; tapping it sends a
        // toggle action to the presenter, if one is set.
        bottomSquareBannerDownloadFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != InterstitialLandscapeView.this.downloadPresenter) {
                    InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.ToggleDownloadAction());
                }
            }
        });

        // Main action button. The hot-zone handler below repeats this logic, so changes to one
        // should be mirrored in the other.
        bottomSquareBannerInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click URLs are built with index 0 here and 1 for the hot zone, which lets the
                // two click sources be told apart in reports.
                MonitorReporter.getInstance().report(MonitorUrlUtils.buildClickUrls(adInfo.clickMonitorUrls, 0));

                if (adInfo.btnInteractionInfo.interactionType == 1) {
                    // 检查应用是否已安装
                    if (PackageUtils.isAppInstalled(activity, InterstitialLandscapeView.this.adInfo.appInfo.packageName)) {
                        // 打开应用
                        boolean result = PackageUtils.launchApp(activity, InterstitialLandscapeView.this.adInfo.appInfo.packageName);
                        if (!result) {
                            TapADLogger.d("BottomBannerView 打开异常");
                        }
                    } else {
                        // 下载
                        DownloadPresenter.DownloadState downloadState = InterstitialLandscapeView.this.downloadPresenter.getState();
                        // In a fresh or failed state the button is refreshed and a retry action is
                        // sent, which covers both the first download and later attempts.
                        if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                            updateInteractionLayout();
                            InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.RetryDownloadAction(InterstitialLandscapeView.this.adInfo));
                        } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                            // While a download is running, the button is hidden behind the
                            // progress frame and a click does nothing.
                            return;
                        } else {
                            // Any other state installs when the APK file for this ad is already on
                            // disk, and otherwise starts the download again.
                            File file = ApkFileUtils.getApkFile(getContext(), adInfo);
                            if (file.exists()) {
                                // 安装
                                InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.InstallAction(InterstitialLandscapeView.this.adInfo));
                            } else {
                                // 开始下载
                                InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.StartDownloadAction(InterstitialLandscapeView.this.adInfo));
                            }
                        }
                    }
                } else {
                    // 打开深度链接
                    LinkOpener.handleInteraction(activity, adInfo.btnInteractionInfo, adInfo.openDeeplinkMonitorUrls);
                }
            }
        });

        // Clicks anywhere on the card use viewInteractionInfo and reportClick, not the button's
        // interaction info and indexed click URLs.
        bottomSquareBannerRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MonitorReporter.getInstance().reportClick(adInfo.clickMonitorUrls, adInfo.viewInteractionInfo);

                LinkOpener.handleInteraction(activity, adInfo.viewInteractionInfo, adInfo.openDeeplinkMonitorUrls);
            }
        });

        // Each info link is hidden when its URL is null or empty, so its click handler is never
        // reachable then.
        bottomSquareBannerDescribeTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appDescUrl) ? View.GONE : View.VISIBLE);
        bottomSquareBannerDescribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openUrl(activity, adInfo.appInfo.appDescUrl);
            }
        });

        bottomSquareBannerPrivacyTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPrivacyPolicy) ? View.GONE : View.VISIBLE);
        bottomSquareBannerPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openUrl(activity, adInfo.appInfo.appPrivacyPolicy);
            }
        });

        bottomSquareBannerPermissionTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPermissionsLink) ? View.GONE : View.VISIBLE);
        bottomSquareBannerPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openUrl(activity, adInfo.appInfo.appPermissionsLink);
            }
        });


        // The version is inserted into the localized title format; a null or empty version clears
        // any text from an earlier render.
        if (adInfo.appInfo.appVersion != null && adInfo.appInfo.appVersion.length() > 0) {
            String text = String.format(getResources().getString(R.string.tapad_ad_version_title), adInfo.appInfo.appVersion);
            bottomSquareBannerPrivacyVersionTextView.setText(text);
        } else {
            bottomSquareBannerPrivacyVersionTextView.setText("");
        }

        // The developer name is shown as is, or cleared when null or empty.
        if (adInfo.appInfo.appDeveloper != null && adInfo.appInfo.appDeveloper.length() > 0) {
            bottomSquareBannerSupplierTextView.setText(adInfo.appInfo.appDeveloper);
        } else {
            bottomSquareBannerSupplierTextView.setText("");
        }

        // The hot zone is shown and given a listener only when supportsHotZone accepts the button
        // interaction; otherwise it stays GONE with no listener set here.
        boolean result = InteractionUtils.supportsHotZone(adInfo.btnInteractionInfo);
        hotZoneFrameLayout.setVisibility(result ? View.VISIBLE : View.GONE);
        if (result) {
            hotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the main button, but reported with click index 1.
                    MonitorReporter.getInstance().report(MonitorUrlUtils.buildClickUrls(adInfo.clickMonitorUrls, 1));
                    if (adInfo.btnInteractionInfo.interactionType == 1) {
                        // 检查应用是否已安装
                        if (PackageUtils.isAppInstalled(activity, InterstitialLandscapeView.this.adInfo.appInfo.packageName)) {
                            // 打开应用
                            boolean result = PackageUtils.launchApp(activity, InterstitialLandscapeView.this.adInfo.appInfo.packageName);
                            if (!result) {
                                TapADLogger.d("BottomBannerView 打开异常");
                            }
                        } else {
                            // 下载
                            DownloadPresenter.DownloadState downloadState = InterstitialLandscapeView.this.downloadPresenter.getState();
                            if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                                updateInteractionLayout();
                                InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.RetryDownloadAction(InterstitialLandscapeView.this.adInfo));
                            } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                                return;
                            } else {
                                File file = ApkFileUtils.getApkFile(getContext(), adInfo);
                                if (file.exists()) {
                                    // 安装
                                    InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.InstallAction(InterstitialLandscapeView.this.adInfo));
                                } else {
                                    // 开始下载
                                    InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.StartDownloadAction(InterstitialLandscapeView.this.adInfo));
                                }
                            }
                        }
                    } else {
                        // 打开深度链接
                        LinkOpener.handleInteraction(activity, adInfo.btnInteractionInfo, adInfo.openDeeplinkMonitorUrls);
                    }
                }
            });
        }
    }

    /**
     * Redraws the action button from adInfo and the presenter; all presenter callbacks call it, so
     * it runs on every download event. Type 1 is the download interaction; other types only get a
     * label.
     */
    public void updateInteractionLayout() {
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
            // The installed check is skipped while STARTED, so a running download keeps showing
            // progress even if the package is already present.
            if (downloadState != DownloadPresenter.DownloadState.STARTED && PackageUtils.isAppInstalled(getContext(), adInfo.appInfo.packageName)) {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
            } else {
                // Every non-installed state uses the solid green button with white text; only the
                // label and the visibility differ below.
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));

                int progress = downloadPresenter.getProgress();
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT
                        || downloadState == DownloadPresenter.DownloadState.ERROR) {

                    // The size is shown only when apkSize is positive and appSize passes
                    // isValidSize; otherwise the plain download label is used.
                    if (adInfo.appInfo.apkSize > 0
                            && SizeUtils.isValidSize(adInfo.appInfo.appSize)) {
                        bottomSquareBannerInteractionTextView.setText(String.format(getContext().getString(R.string.tapad_banner_download_with_size), adInfo.appInfo.appSize));
                    } else {
                        bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    }


                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    bottomSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                    // The progress frame replaces the button while downloading, and its bar is
                    // floored at MIN_PROGRESS.
                    bottomSquareBannerDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                    bottomSquareBannerInteractionTextView.setVisibility(GONE);

                } else {
                    // Remaining states, such as a stopped or finished download, show the install
                    // label on the visible button.
                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                    bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                }
            }
        } else {
            // Other interaction types use the ad's button name, or the open label when the name is
            // null or empty; background and visibility are not changed here.
            if (null != adInfo.btnName && adInfo.btnName.length() > 0) {
                bottomSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }
    }

}
