/*
 * Shows a race-information card whose JSON data holds up to two days with start and end times, a
 * location with coordinates, and extra text that is truncated after a limit. setData stores the
 * item and fills the name, the two day cards, the text and the location row; both the day cards
 * and the add-to-calendar button call openCalendar. openCalendar rereads the same JSON through
 * getCalStartAndEnd, so the calendar event matches what the card shows. init wires the views and
 * listeners, and setData must come after it because it writes into those views.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.view_commons.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RaceInfoDorsals  extends RaceInfoExpandable<String> {

    private TextView raceinfodorsal_name;
    private CardView raceinfodorsal_card1;
    private TextView raceinfodorsal_card1_date;
    private TextView raceinfodorsal_card1_day;
    private TextView raceinfodorsal_card1_hours;
    private CardView raceinfodorsal_card2;
    private TextView raceinfodorsal_card2_date;
    private TextView raceinfodorsal_card2_day;
    private TextView raceinfodorsal_card2_hours;
    private TextView raceinfodorsal_location;
    private View raceinfodorsal_location_layout;
    private TextView raceinfodorsal_more_info;
    private View raceinfomap_more;

    private RaceInfoItem item;

    /**
     * Parses "utc_from" and "utc_to" timestamps with milliseconds as UTC, so a value ending in
     * "T08:30:00.000" shows in the device's own zone when it is formatted for display.
     */
    private SimpleDateFormat simpleDateFormat;

    public RaceInfoDorsals(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vl_view_raceinfo_dorsals, this, true);

        raceinfodorsal_name = view.findViewById(R.id.raceinfodorsal_name);
        raceinfodorsal_card1 = view.findViewById(R.id.raceinfodorsal_card1);
        raceinfodorsal_card1_date = view.findViewById(R.id.raceinfodorsal_card1_date);
        raceinfodorsal_card1_day = view.findViewById(R.id.raceinfodorsal_card1_day);
        raceinfodorsal_card1_hours = view.findViewById(R.id.raceinfodorsal_card1_hours);
        raceinfodorsal_card2 = view.findViewById(R.id.raceinfodorsal_card2);
        raceinfodorsal_card2_date = view.findViewById(R.id.raceinfodorsal_card2_date);
        raceinfodorsal_card2_day = view.findViewById(R.id.raceinfodorsal_card2_day);
        raceinfodorsal_card2_hours = view.findViewById(R.id.raceinfodorsal_card2_hours);
        raceinfodorsal_location = view.findViewById(R.id.raceinfodorsal_location);
        raceinfodorsal_location_layout = view.findViewById(R.id.raceinfodorsal_location_layout);
        raceinfodorsal_more_info = view.findViewById(R.id.raceinfodorsal_more_info);
        raceinfomap_more = view.findViewById(R.id.raceinfomap_more);

        view.findViewById(R.id.raceinfodorsal_add_calendar).setOnClickListener(v -> {
            openCalendar(0);
        });

        raceinfomap_more.setOnClickListener(v -> {
            // The "more" button passes the full text kept in the tag, not the truncated text
            // shown.
            onExpand(this, raceinfodorsal_name.getText().toString(), raceinfodorsal_more_info.getTag().toString());
        });

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        raceinfodorsal_card1.setOnClickListener(v -> {
            openCalendar(0);
        });

        raceinfodorsal_card2.setOnClickListener(v -> {
            openCalendar(1);
        });
    }

    /**
     * Both calendars start at the current time, so if no day can be read the event begins and ends
     * now. The item's name serves as both title and description, and the coordinates as the
     * location.
     */
    private void openCalendar(int itemPos) {
        Calendar calStart = Calendar.getInstance(Locale.getDefault());
        Calendar calEnd = Calendar.getInstance(Locale.getDefault());

        getCalStartAndEnd(calStart, calEnd, itemPos);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE,  item == null ? "" : item.getName());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,  calStart.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calEnd.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, getCoordenates());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, item == null ? "" : item.getName());

        getContext().startActivity(intent);
    }

    /**
     * Works only when "days" is a non-empty array. The UTC fields are tried first; any missing key
     * or parse failure falls back to a local "day" plus "from" and "to" strings of the form H:mm.
     * For example, from "9:05" splits to ["9","05"], giving hour 9 and minute 5. An index past the
     * array's end, or a failed fallback, is swallowed, leaving the calendars as they were or only
     * partly set.
     */
    private void getCalStartAndEnd(Calendar calStart, Calendar calEnd, int itemPos) {
        if (item != null && item.getDataAsObject() != null && item.getDataAsObject().has("days") && item.getDataAsObject().get("days").isJsonArray() && item.getDataAsObject().get("days").getAsJsonArray().size() > 0) {
            JsonArray array = item.getDataAsObject().get("days").getAsJsonArray();
            try {
                JsonObject dataObject = array.get(itemPos).getAsJsonObject();
                try {
                    calStart.setTime(simpleDateFormat.parse(dataObject.get("utc_from").getAsString()));
                    calEnd.setTime(simpleDateFormat.parse(dataObject.get("utc_to").getAsString()));
                } catch (Exception e) {
                    // This fallback parses in the device's default time zone, unlike the UTC
                    // formatter used for the first attempt.
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    calStart.setTime(simpleDateFormat2.parse(dataObject.get("day").getAsString()));
                    calEnd.setTime(simpleDateFormat2.parse(dataObject.get("day").getAsString()));

                    String[] from = dataObject.get("from").getAsString().split(":");
                    calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from[0]));
                    calStart.set(Calendar.MINUTE, Integer.parseInt(from[1]));

                    String[] to = dataObject.get("to").getAsString().split(":");
                    calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to[0]));
                    calEnd.set(Calendar.MINUTE, Integer.parseInt(to[1]));
                }
            } catch (Exception e) {
                // Nothing
            }
        }
    }

    /**
     * Returns "latitude, longitude" exactly as strings from the data, or an empty string when
     * there is no coordinates object.
     */
    private String getCoordenates() {
        if (item != null && item.getDataAsObject() != null && item.getDataAsObject().has("coordenates") && item.getDataAsObject().get("coordenates").isJsonObject()) {
            JsonObject coordenates = item.getDataAsObject().get("coordenates").getAsJsonObject();
            return coordenates.get("latitude").getAsString() + ", " + coordenates.get("longitude").getAsString();
        }
        return "";
    }

    @Override
    public void setData(RaceInfoItem item) {
        this.item = item;
        raceinfodorsal_name.setText(item.getName());
        JsonObject data = item.getDataAsObject();
        if (data != null) {
            // The day cards show the full weekday name, the day and month, and a 24-hour range,
            // all in the device's locale and time zone.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("d MMM", Locale.getDefault());
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("EEEE", Locale.getDefault());
            SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());

            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            try {
                // A "days" value that is not an array makes getAsJsonArray throw, and the explicit
                // throw for too few elements sends the missing case down the same path that hides
                // the card.
                if (data.has("days") && data.get("days").getAsJsonArray().size() > 0) {
                    getCalStartAndEnd(calStart, calEnd, 0);

                    raceinfodorsal_card1_date.setText(simpleDateFormat3.format(calStart.getTime()));
                    raceinfodorsal_card1_day.setText(simpleDateFormat2.format(calStart.getTime()));
                    raceinfodorsal_card1_hours.setText(simpleDateFormat4.format(calStart.getTime()) + " - " + simpleDateFormat4.format(calEnd.getTime()));
                } else {
                    throw new Exception("Element 0 expected");
                }
            } catch (Exception e) {
                raceinfodorsal_card1.setVisibility(View.GONE);
            }

            try {
                if (data.has("days") && data.get("days").getAsJsonArray().size() > 1) {
                    // The same Calendar pair is reused; this call overwrites the values it got
                    // from day 0.
                    getCalStartAndEnd(calStart, calEnd, 1);

                    raceinfodorsal_card2_date.setText(simpleDateFormat3.format(calStart.getTime()));
                    raceinfodorsal_card2_day.setText(simpleDateFormat2.format(calStart.getTime()));
                    raceinfodorsal_card2_hours.setText(simpleDateFormat4.format(calStart.getTime()) + " - " + simpleDateFormat4.format(calEnd.getTime()));
                } else {
                    throw new Exception("Element 1 expected");
                }
            } catch (Exception e) {
                raceinfodorsal_card2.setVisibility(View.GONE);
            }

            String location = "";
            if (data.has("location")) {
                location = data.get("location").getAsString();
            }

            // Default limit of 100 characters before the extra text is truncated.
            int collapse = 100;
            if (data.has("collapse")) {
                collapse = data.get("collapse").getAsInt();
            }

            // A missing "moreInfo" reads as no text.
            String valInfo = data.has("moreInfo") ? data.get("moreInfo").getAsString() : "";
            raceinfodorsal_more_info.setTag(valInfo);
            // Longer text is cut to collapse − 3 characters plus "...", so the shown length equals
            // the limit: with 100 and a 150-character text, 97 characters plus "..." are shown,
            // and only then does the "more" button appear.
            if (valInfo.length() > collapse) {
                valInfo = valInfo.substring(0, (collapse - 3)) + "...";
                raceinfomap_more.setVisibility(View.VISIBLE);
            } else {
                raceinfomap_more.setVisibility(View.GONE);
            }
            // Web, email, phone and map links; set before the text to link it.
            raceinfodorsal_more_info.setAutoLinkMask(Linkify.ALL);
            raceinfodorsal_more_info.setText(valInfo);
            // Checked after setText, so the row hides whenever the text ends up empty.
            raceinfodorsal_more_info.setVisibility(raceinfodorsal_more_info.getText().length() > 0 ? View.VISIBLE : View.GONE);

            raceinfodorsal_location.setText(location);
            if (data.has("coordenates")) {
                // Fails when "coordenates" is not an object
                data.get("coordenates").getAsJsonObject();

                // Builds a geo URI of the form "geo:lat, lng?q=lat, lng(label)" with the encoded
                // location text as the pin label. It is captured once here, so later changes to
                // the text do not alter it, and a failure to start a maps activity is swallowed.
                Uri gmmIntentUri = Uri.parse("geo:" + getCoordenates() + "?q=" + getCoordenates() + "(" + Uri.encode(raceinfodorsal_location.getText().toString()) + ")");
                raceinfodorsal_location.setOnClickListener(v -> {
                    try {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        getContext().startActivity(mapIntent);
                    } catch (Exception ex) {
                        // Nothing
                    }
                });
            }
            // The location row depends only on the "location" text, so coordinates without a
            // location name stay hidden.
            raceinfodorsal_location_layout.setVisibility(location.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
