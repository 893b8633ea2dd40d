/*
 * Lists, as text rows, the athletes returned by the host's getFollowing, and opens the detail
 * screen for a tapped row. init casts its activity to ActivityMap, so this fragment only works
 * inside that activity. The athletes list is replaced wholesale by the response data, so a row's
 * position indexes it directly.
 */
package com.allefen.view_live.view.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.view_live.R;
import com.allefen.view_live.view.ActivityAthleteDetail_;
import com.allefen.view_live.view.ActivityMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The following tab: the athletes this device follows, with their bib and status; a row opens
 * the athlete.
 */
@EFragment(R.layout.vl_list)
public class FragmentFollowing extends Fragment {

    @ViewById(R.id.list)
    ListView list;
    private List<DataAthlete> athletes = new ArrayList<>();

    @AfterViews
    void init() {
        ((ActivityMap) requireActivity()).getFollowing(new EmptyDefaultCallback<SubscriptionResponse>() {
            @Override
            public void onSuccess(SubscriptionResponse response) {
                // Skips the update when the fragment is no longer attached by the time the answer
                // arrives.
                if (getActivity() == null) {
                    return;
                }
                athletes = response.getData();
                List<String> rows = new ArrayList<>();
                for (DataAthlete athlete : athletes) {
                    // A row is the bib, name and surname separated by spaces, then two spaces and
                    // the status.
                    rows.add(athlete.getDorsal() + " " + athlete.getName() + " " + athlete.getSurname() + "  " + athlete.getStatus());
                }
                list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.vl_item_text, rows));
            }
        });
    }

    @ItemClick(R.id.list)
    void athleteClicked(int position) {
        // position matches an index in athletes because the rows were built from that list in
        // order.
        ActivityAthleteDetail_.intent(this).userId(athletes.get(position).getId()).start();
    }
}
