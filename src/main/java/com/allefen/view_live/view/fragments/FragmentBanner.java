/*
 * Shows a BannerView set up for the race in GlobalVariables.race under the "live_tab" key. The
 * assets service it needs is set through setAssetsService when the view-commons component injects
 * the fragment, and init does that before using it.
 */
package com.allefen.view_live.view.fragments;

import androidx.fragment.app.Fragment;

import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAssetsService;
import com.allefen.view_commons.service.assets.AssetsService;
import com.allefen.view_commons.view.widget.banners.BannerView;
import com.allefen.view_live.R;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The "more info" tab: the race's "live_tab" brand.
 */
@EFragment(R.layout.vl_fragment_banner)
public class FragmentBanner extends Fragment implements InjectableAssetsService {

    @ViewById(R.id.banner)
    BannerView banner;
    private AssetsService assetsService;

    @Override
    public void setAssetsService(AssetsService assetsService) {
        this.assetsService = assetsService;
    }

    @AfterViews
    void init() {
        // This injection fills assetsService, so it must precede banner.init.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        banner.init(requireActivity(), assetsService, GlobalVariables.race, "live_tab");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the banner after the fragment's own pause.
        banner.onPause();
    }
}
