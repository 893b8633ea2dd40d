/*
 * Shows one brand banner as a bundled or downloaded image, a web page, or a YouTube video hosted
 * in a fragment, depending on the brand's type. init(CVBrand) clears the previous content, can
 * substitute a built-in image brand for null, applies the brand's background colour, then
 * dispatches to initAsImage, initAsWebView or initAsYoutube. It hides the view when nothing could
 * be built and reports the outcome to the listener. The brand is kept in currentBrand so the click
 * handler can open its link. The async init overload fetches a brand from AssetsService and
 * re-enters init(CVBrand) on the UI thread; setFragmentManager has to be called before a YouTube
 * brand is shown.
 */
package com.allefen.view_commons.view.widget.banners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_commons.base.utils.YoutubeUtils;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.view_commons.R;
import com.allefen.view_commons.service.assets.AssetsService;
import com.allefen.view_commons.utils.LinkUtils;
import com.allefen.view_commons.utils.ScaleSizeUtil;
import com.allefen.view_commons.view.fragment.FragmentSmallLivePlayer;
import com.allefen.view_commons.view.fragment.FragmentSmallLivePlayer_;

public class BannerView extends FrameLayout {

    /**
     * Chooses the dark or light bundled drawable for "brand:res" images; with auto dark mode on,
     * init recomputes it from the background colour before the image is built.
     */
    private boolean isDark = true;
    private boolean isAutoDarkMode = false;
    /**
     * When true, init turns a null brand into the built-in resource image instead of hiding the
     * banner.
     */
    private boolean defaultBrandEnabled = false;
    private boolean backgroundEnabled = true;
    private CVBrand currentBrand;
    /**
     * Most recently created YouTube fragment; pauseVideo and onPause act on it.
     */
    private FragmentSmallLivePlayer_ fragmentSmallLivePlayer;
    private FragmentManager fragmentManager;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private OnBannerEventListener onBannerEventListener;

    public void pauseVideo() {
        if (fragmentSmallLivePlayer != null) {
            fragmentSmallLivePlayer.pauseVideo();
        }
    }

    public void onPause() {
        pauseVideo();
    }

    public void setOnBannerEventListener(OnBannerEventListener onBannerEventListener) {
        this.onBannerEventListener = onBannerEventListener;
    }

    /**
     * The listener gets first refusal on a click; only if it returns false (or there is no
     * listener) is the trimmed link of currentBrand opened, and any failure from LinkUtils.openUrl
     * is swallowed.
     */
    private void init() {
        setOnClickListener(v -> {
            boolean consumed = false;
            if (onBannerEventListener != null) {
                consumed = onBannerEventListener.onBannerClick();
            }
            if (!consumed) {
                if (currentBrand != null && !StringUtils.isEmpty(currentBrand.getLink())) {
                    try {
                        LinkUtils.openUrl(getContext(), currentBrand.getLink().trim());
                    } catch (Exception e) {
                        // Nothing
                    }
                }
            }
        });
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    /**
     * Builds a full-size ImageView with a 2dp margin on each side; it always returns true, so
     * image brands never hide the banner even if the download later fails.
     */
    private boolean initAsImage(CVBrand brand) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = ScaleSizeUtil.convertIntToDp(2, getContext());
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);

        // "brand:res" is a marker for the bundled drawable picked by isDark; any other value is
        // handed to Glide as the image source, such as an image URL.
        if ("brand:res".equals(brand.getType_data())) {
            if (isDark) {
                view.setImageResource(R.drawable.vc_banner_dark);
            } else {
                view.setImageResource(R.drawable.vc_banner_light);
            }
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(brand.getType_data())
                    .into(view);
        }
        addView(view);
        return true;
    }

    /**
     * Web brands load their link rather than type_data; a null link returns false before the
     * WebView is attached, which makes init hide the banner.
     */
    private boolean initAsWebView(CVBrand brand) {
        WebView view = new WebView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setWebChromeClient(new MyCustomChromeClient());
        view.setWebViewClient(new MyCustomWebViewClient());
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setDomStorageEnabled(true);

        String urlToLoad = brand.getLink();
        if (urlToLoad == null) {
            return false;
        }

        // PDFs are shown through the embedded Google Drive viewer
        if (urlToLoad.contains(".pdf")) {
            // The original link is appended URL-encoded, so its own parameters stay in it.
            urlToLoad = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(urlToLoad);
        }

        view.loadUrl(urlToLoad);
        addView(view);
        return true;
    }

    /**
     * Without a FragmentManager no video can be hosted, so this returns false and the banner is
     * hidden. Otherwise a child FrameLayout with id video_layout becomes the container that the
     * new fragment replaces into.
     */
    private boolean initAsYoutube(CVBrand brand) {
        if (fragmentManager != null) {

            FragmentSmallLivePlayer_ videoFragment = new FragmentSmallLivePlayer_();
            FrameLayout frameLayout = new FrameLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setId(R.id.video_layout);
            addView(frameLayout);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.video_layout, videoFragment);
            // commit() runs asynchronously, which is why the video is loaded from the fragment's
            // onShow callback instead of right here.
            transaction.commit();

            // type_data wins unless it is null or the "brand:res" marker, in which case the link
            // is used; for example, type_data "brand:res" with a YouTube link plays that link.
            String videoUrl = null;
            String type_data = brand.getType_data();
            if (type_data == null || type_data.equals("brand:res")) {
                videoUrl = brand.getLink();
            } else {
                videoUrl = type_data;
            }

            // The URL is normalised by YoutubeUtils before the id is extracted, and the same
            // corrected URL goes into the player info.
            videoUrl = YoutubeUtils.correctUrl(videoUrl);
            FragmentSmallLivePlayer.LivePlayerInfo videoInfo = new FragmentSmallLivePlayer.LivePlayerInfo(0, YoutubeUtils.getId(videoUrl), videoUrl);

            videoFragment.setOnLivePlayerListener(new FragmentSmallLivePlayer.OnLivePlayerListenerEmpty() {
                @Override
                public void onShow() {
                    // Fullscreen is turned off because the player lives inside the banner's
                    // bounds.
                    videoFragment.setHasFullscreenButton(false);
                    videoFragment.loadVideo(videoInfo);
                }
            });
            videoFragment.initOnDemand();
            fragmentSmallLivePlayer = videoFragment;

            return true;
        } else {
            Log.e(BannerView.class.toString(), "Fragment Manager not set");
            return false;
        }
    }

    /**
     * The request-based overload forwards to the string overload on Lollipop and later, and that
     * overload defers to the default client, which returns false, so the WebView keeps navigating
     * inside the banner.
     */
    private class MyCustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

    /**
     * A JavaScript alert becomes a short toast and is confirmed at once, so the page never waits
     * on a dialog; returning true stops the WebView from showing its own.
     */
    private class MyCustomChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Toast.makeText(BannerView.this.getContext(), message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }
    }

    /**
     * Only a ColorDrawable background is judged; any other drawable, or none, counts as light.
     * Brightness uses the weighted RGB sum divided by 255, with alpha ignored: grey 0x7F gives
     * 127/255 ≈ 0.498, which counts as dark, while 0x80 gives ≈ 0.502, which does not. init's auto
     * dark mode uses ColorUtils luminance instead, so the two can disagree near the middle.
     */
    public boolean hasDarkBackground() {
        if (getBackground() == null) {
            return false;
        }
        if (getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable)getBackground()).getColor();
            return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255 <= 0.5;
        } else {
            return false;
        }
    }

    public void setEnabledDefaultBrand(boolean value) {
        defaultBrandEnabled = value;
    }

    /**
     * Main entry point: rebuilds the banner for the given brand, or for the default brand when
     * brand is null and defaultBrandEnabled is set.
     */
    public void init(CVBrand brand) {
        boolean operationResult = false;
        // A new brand replaces what the banner showed before.
        removeAllViews();
        if (brand == null && defaultBrandEnabled) {
            brand = new CVBrand();
            brand.setType("image");
            brand.setType_data("brand:res");
            // %06X prints the full ARGB int, so an opaque colour such as 0xFF112233 becomes
            // "#FF112233", which Color.parseColor reads back as ARGB; a resource value of 0 leaves
            // bg_color unset.
            int bg_color = ContextCompat.getColor(getContext(), R.color.brand_bg);
            if (bg_color != 0) {
                brand.setBg_color(String.format("#%06X", bg_color));
            }
        }
        if (brand != null) {
            this.setVisibility(View.VISIBLE);
            // A bg_color that cannot be parsed is ignored and leaves the previous background in
            // place; with backgrounds disabled the view is made transparent regardless of the
            // brand.
            if (backgroundEnabled) {
                if (!StringUtils.isEmpty(brand.getBg_color())) {
                    try {
                        int color = Color.parseColor(brand.getBg_color());
                        this.setBackgroundColor(color);
                        // Runs before initAsImage so the bundled drawable matches the new colour;
                        // calculateLuminance returns 0 to 1, and 0.5 or below counts as dark.
                        if (isAutoDarkMode) {
                            setDark(ColorUtils.calculateLuminance(color) <= 0.5);
                        }
                    } catch (Exception e) {
                        // Nothing
                    }
                }
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }

            // A null or empty type is treated as an image; an unknown type leaves operationResult
            // false, so the banner is hidden.
            if (brand.getType() == null || "".equals(brand.getType()) || "image".equals(brand.getType())) {
                operationResult = initAsImage(brand);
            } else if ("webview".equals(brand.getType())) {
                operationResult = initAsWebView(brand);
            } else if ("youtube".equals(brand.getType())) {
                operationResult = initAsYoutube(brand);
            }
            if (!operationResult) {
                this.setVisibility(View.GONE);
            }
            if (onBannerEventListener != null) {
                // The brand passed on may be the generated default rather than the one the caller
                // supplied.
                onBannerEventListener.onInitFinished(operationResult, brand);
            }
        } else {
            this.setVisibility(View.GONE);
            if (onBannerEventListener != null) {
                onBannerEventListener.onInitFinished(false, brand);
            }
        }
        // Stored even when null or when building failed; the click handler then opens its link if
        // there is one.
        currentBrand = brand;
    }

    public interface OnBannerEventListener {
        boolean onBannerClick();
        void onInitFinished(boolean status, CVBrand brand);
    }

    /**
     * The callback may arrive off the UI thread, so the result is posted through the activity and
     * dropped if the activity is finishing or destroyed. The status flag is not checked: a failed
     * request passes its result, possibly null, to init, which then hides the banner or shows the
     * default, and any exception from init is swallowed.
     */
    public void init(Activity activity, AssetsService assetsService, String slug, String bannerType) {
        assetsService.getBanner(slug, getContext().getString(R.string.display_language), bannerType, new UnifiedDefaultCallback<CVBrand>() {
            @Override
            public void onResult(boolean status, CVBrand result, String message, int code) {
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        try {
                            BannerView.this.init(result);
                        } catch (Exception e) {
                            // Nothing
                        }
                    });
                }
            }
        });
    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    public boolean isAutoDarkMode() {
        return isAutoDarkMode;
    }

    public void setAutoDarkMode(boolean autoDarkMode) {
        isAutoDarkMode = autoDarkMode;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
