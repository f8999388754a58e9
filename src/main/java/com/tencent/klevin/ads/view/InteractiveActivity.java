package com.tencent.klevin.ads.view;

/**
 * The screen of an interactive reward ad (templates 301 and 302): the same extras, listener and events as
 * {@link RewardAdActivity}, whose screen it shows.
 */
public class InteractiveActivity extends RewardAdActivity {
}
