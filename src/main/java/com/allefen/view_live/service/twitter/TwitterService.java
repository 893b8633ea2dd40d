package com.allefen.view_live.service.twitter;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * The user's Twitter session and tweets about the race.
 */
public class TwitterService {

    private TwitterSession twitterSession;

    public void setTwitterSession(TwitterSession twitterSession) {
        this.twitterSession = twitterSession;
    }

    public TwitterSession getTwitterSession() {
        return twitterSession;
    }

    /** Opens a composer (any app that sends text) with the race hashtag. */
    public void sendTweet(String hashtag, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null hashtag gives an empty text. Otherwise "race" becomes "#race ", with a trailing
        // space so the user can type straight after it.
        intent.putExtra(Intent.EXTRA_TEXT, hashtag == null ? "" : "#" + hashtag + " ");
        // The chooser lets the user pick the app. A null title leaves it to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
