package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.allefen.core_copernico.model.DataAthlete;

/**
 * An athlete's bib in a round badge: the face of a followed athlete's marker.
 */
public class AthleteAvatar extends AppCompatTextView {

    public AthleteAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bib. A null athlete clears the badge instead of failing.
     */
    public void setAthlete(DataAthlete athlete) {
        setText(athlete == null ? "" : athlete.getDorsal());
    }
}
