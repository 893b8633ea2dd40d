package com.allefen.view_live.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allefen.view_live.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * An athlete of the race, opened from the map by id; hosts the athlete's classification in
 * R.id.athlete_detail_container.
 */
@EActivity(R.layout.vl_activity_athlete_detail)
public class ActivityAthleteDetail extends FragmentActivity {

    @Extra
    protected String userId;
    @ViewById(R.id.athlete_detail_loading)
    protected View loading;

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
