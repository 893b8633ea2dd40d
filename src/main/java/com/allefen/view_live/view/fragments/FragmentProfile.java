/*
 * Shows the logged user's name, email and small photo, plus the hashtag passed as a fragment
 * argument. The user service is set through setAppUserService when init injects the fragment with
 * the view-commons component. That has to happen before loggedUser is called on it. The hashtag
 * line is filled at once, while the user fields are filled when the asynchronous answer arrives.
 */
package com.allefen.view_live.view.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_live.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The profile tab: the logged user, and the race's hashtag to tag their photos with.
 */
@EFragment(R.layout.vl_fragment_profile)
public class FragmentProfile extends Fragment implements InjectableAppUserService {

    @FragmentArg
    protected String hashtag;
    @ViewById(R.id.profile_photo)
    ImageView photo;
    @ViewById(R.id.profile_name)
    TextView name;
    @ViewById(R.id.profile_email)
    TextView email;
    @ViewById(R.id.profile_hashtag)
    TextView hashtagText;
    private AppUserService appUserService;

    @Override
    public void setAppUserService(AppUserService appUserService) {
        this.appUserService = appUserService;
    }

    @AfterViews
    void init() {
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        // A null hashtag shows empty text; otherwise a hash sign is put in front, so abc shows as
        // #abc.
        hashtagText.setText(hashtag == null ? "" : "#" + hashtag);
        appUserService.loggedUser(new EmptyDefaultCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // A detached fragment or no logged user leaves the fields as the layout set them.
                if (getActivity() == null || user == null) {
                    return;
                }
                // The full name is the name and surname joined by one space.
                name.setText(user.getName() + " " + user.getSurname());
                email.setText(user.getEmail());
                if (user.getUserPhoto() != null) {
                    // Only the sm size of the user photo is loaded. Glide.with(photo) ties the
                    // request to that view, and a null photo leaves the image as laid out.
                    Glide.with(photo).load(user.getUserPhoto().getSm()).into(photo);
                }
            }
        });
    }
}
