/*
 * Robolectric tests of three race information widgets, each fed Gson-parsed JSON shaped like the
 * app's models. The section test parses INFO into a RaceInfo and hands its first group to a
 * RaceInfoSection. It then checks the title, one row per item, the HTML shown as plain text, the
 * cut of a long item and the listener fired by its "more" button. The dorsal test checks that the
 * calendar button works even before setData, and how the location and more-info rows react to each
 * setData. The banner test checks that a web banner with no link reports a failed init and hides.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.view_commons.R;
import com.allefen.view_commons.view.widget.banners.BannerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaceInfoWidgetTest {

    /**
     * One group, "Rules", with two items. Only "Timing" carries collapse 20, so its text is cut to
     * 20 - 3 = 17 characters, "The chip goes on ", followed by "...". "Bags" has no collapse, so
     * it is shown whole with its tags stripped, and its more button stays hidden.
     */
    private static final String INFO = "{\"data\":[{\"name\":\"Rules\",\"data\":["
            + "{\"title\":\"Bags\",\"content\":\"<p>Bag storage by the <b>start</b> line.</p>\"},"
            + "{\"title\":\"Timing\",\"content\":\"<p>The chip goes on the shoe, never on the bib or the wrist.</p>\",\"collapse\":20}]}]}";

    @Test
    public void sectionShowsEachItemAndExpandsTheCutOne() {
        Context context = RuntimeEnvironment.getApplication();
        RaceInfo info = new Gson().fromJson(INFO, RaceInfo.class);
        RaceInfoSection section = new RaceInfoSection(context);
        List<String> expanded = new ArrayList<>();
        // The listener records the title and the raw data joined by "|", so the assertion below
        // can check that "more" hands on the full HTML rather than the cut text.
        section.setOnExpandListener((source, title, data) -> expanded.add(title + "|" + data));

        section.setData(info.getData().get(0));

        assertEquals("Rules", ((TextView) section.findViewById(R.id.raceinfosection_title)).getText().toString());
        LinearLayout items = section.findViewById(R.id.raceinfosection_container);
        assertEquals(2, items.getChildCount());
        View bags = items.getChildAt(0);
        View timing = items.getChildAt(1);
        assertEquals("Bags", ((TextView) bags.findViewById(R.id.raceinfos_name)).getText().toString());
        assertEquals("Bag storage by the start line.", ((TextView) bags.findViewById(R.id.raceinfos_content)).getText().toString().trim());
        assertEquals(View.GONE, bags.findViewById(R.id.raceinfos_more).getVisibility());

        // cut at collapse - 3 characters plus "...", the whole HTML handed on "more"
        assertEquals("The chip goes on ...", ((TextView) timing.findViewById(R.id.raceinfos_content)).getText().toString());
        View more = timing.findViewById(R.id.raceinfos_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The click must reach the listener synchronously, since the list is read right after it
        // without idling the looper.
        more.performClick();
        assertEquals("Timing|<p>The chip goes on the shoe, never on the bib or the wrist.</p>", expanded.get(0));
    }

    @Test
    public void dorsalsOpenTheCalendarBeforeAnyDataAndLinkTheirMoreInfo() {
        // This test needs a real Activity, unlike the others, because the calendar button starts
        // an activity and the activity's shadow records it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RaceInfoDorsals dorsals = new RaceInfoDorsals(activity);
        // Clicked before any setData, the calendar intent is still built, with an empty location.
        dorsals.findViewById(R.id.raceinfodorsal_add_calendar).performClick();
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // Each setData replaces the previous item. The first item has only a location, which shows
        // its row and keeps more-info hidden. The second has only moreInfo text, whose web address
        // must become exactly one URLSpan.
        dorsals.setData(new Gson().fromJson("{\"name\":\"Bibs\",\"data\":{\"location\":\"Town hall\"}}", RaceInfoItem.class));
        assertEquals(View.VISIBLE, dorsals.findViewById(R.id.raceinfodorsal_location_layout).getVisibility());
        assertEquals(View.GONE, dorsals.findViewById(R.id.raceinfodorsal_more_info).getVisibility());

        dorsals.setData(new Gson().fromJson("{\"name\":\"Bibs\",\"data\":{\"moreInfo\":\"See https://valencia10k.example\"}}", RaceInfoItem.class));
        Spanned moreInfo = (Spanned) ((TextView) dorsals.findViewById(R.id.raceinfodorsal_more_info)).getText();
        assertEquals(1, moreInfo.getSpans(0, moreInfo.length(), URLSpan.class).length);
    }

    /**
     * A brand of type "webview" with no link ends init at once: onInitFinished is reported exactly
     * once, with false, before init returns, and the view is GONE.
     */
    @Test
    public void webBannerWithoutALinkHidesAndSaysSo() {
        BannerView banner = new BannerView(RuntimeEnvironment.getApplication());
        List<Boolean> finished = new ArrayList<>();
        banner.setOnBannerEventListener(new BannerView.OnBannerEventListener() {
            @Override
            public boolean onBannerClick() {
                return false;
            }

            @Override
            public void onInitFinished(boolean status, CVBrand brand) {
                finished.add(status);
            }
        });
        CVBrand brand = new CVBrand();
        brand.setType("webview");
        banner.init(brand);
        assertEquals(List.of(false), finished);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
