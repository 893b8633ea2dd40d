/*
 * A side panel whose close button closes it, whose create button runs the listener the host
 * supplies, and whose label shows the tag given to setHashtag.
 */
package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.allefen.view_live.R;

/**
 * The race's Twitter hashtag and a button to tweet about it.
 */
public class TwitterPanel extends SidePanel {

    private final TextView hashtag;

    public TwitterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vl_panel_twitter, this, true);
        hashtag = findViewById(R.id.twitter_hashtag);
        findViewById(R.id.twitter_close).setOnClickListener(v -> close());
    }

    public void setOnCreateTweetClickListener(OnClickListener listener) {
        findViewById(R.id.twitter_create).setOnClickListener(listener);
    }

    public void setHashtag(String tag) {
        // The # is added here, so callers pass the bare tag; null clears the label.
        hashtag.setText(tag == null ? "" : "#" + tag);
    }
}
