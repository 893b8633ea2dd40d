/*
 * Renders a race-information card listing start waves. `init` creates three date formats and
 * inflates the layout. `setData` then fills in the race name, one inflated card per entry of the
 * item's "waves" JSON array, a location line that opens a geo URI when coordinates are present,
 * and an HTML "more info" text. With fewer than three waves the cards share the width equally, and
 * a one-shot layout listener stretches their container to its parent's width. A second one-shot
 * listener shows the see-more button only when the more-info text ends in an ellipsis.
 * `addCardView` depends on the formats built in `init`.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.view_commons.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RaceInfoWaves
		extends RaceInfoExpandable<String> {

	/**
	 * `simpleDateFormat` parses UTC timestamps with milliseconds. `dayFormat` and `hourFormat` get
	 * no zone, so they print in the device's default zone. For example, a wave at 07:30 UTC shows
	 * as 09:30 on a UTC+2 device.
	 */
	private SimpleDateFormat simpleDateFormat, dayFormat, hourFormat;

	public RaceInfoWaves(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.vl_view_raceinfo_waves, this, true);
	}


	@Override
	public void setData(final RaceInfoItem data) {
		TextView raceInfoWaveName = findViewById(R.id.raceinfowave_name);
		raceInfoWaveName.setText(data.getName());

		final LinearLayout containerCardViewWaves = findViewById(R.id.containerCardViewWaves);
		// This flag becomes true for any array of fewer than three entries, zero included. Two
		// waves, for example, each get weight 1 and split the width in half. With three or more,
		// the cards keep the widths set in their layout.
		boolean nonEmptyWeight = false;
		JsonObject json = data.getDataAsObject();
		// When the item has no data object or no "waves" array, the flag stays false, so no cards
		// are added and no listener is registered.
		if (json != null) {
			JsonArray waves = json.getAsJsonArray("waves");
			if (waves != null) {
				if (waves.size() < 3) {
					nonEmptyWeight = true;
				}
				for (int i = 0; i < waves.size(); i++) {
					View view = addCardView(waves.get(i).getAsJsonObject(), containerCardViewWaves);
					if (nonEmptyWeight) {
						// The cast holds because `addCardView` inflates with the container as
						// root, which gives the view `LinearLayout` params.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
						params.weight = 1;
						view.setLayoutParams(params);
					}
				}
			}
		}


		// Equal weights only fill the space if the container is as wide as its parent. The
		// listener waits for the parent to be measured, copies that width into the container's
		// width and minimum width, then unregisters itself.
		if (nonEmptyWeight) {
			((ViewGroup)containerCardViewWaves.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private boolean done = false;

				@Override
				public void onGlobalLayout() {
					if (!this.done) {
						// The parent's width is 0 before its first measure, so earlier layout
						// passes are ignored until a real width exists.
						if (((ViewGroup) containerCardViewWaves.getParent()).getWidth() > 0) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerCardViewWaves.getLayoutParams();
							params.width = ((ViewGroup) containerCardViewWaves.getParent()).getWidth();
							containerCardViewWaves.setLayoutParams(params);
							containerCardViewWaves.setMinimumWidth(params.width);
							this.done = true;
							((ViewGroup) containerCardViewWaves.getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
		}

		final TextView raceInfoLocation = findViewById(R.id.raceinfowave_location);
		// Any failure here hides the whole location row, not just the text. That includes a
		// missing data object, a missing or non-string "location" field, or malformed coordinates.
		try {
			JsonObject dataObj = data.getDataAsObject();

			raceInfoLocation.setText(dataObj.get("location").getAsString());
			if (raceInfoLocation.getText().length() == 0) {
				((View)raceInfoLocation.getParent()).setVisibility(View.GONE);
			}
			if (dataObj.has("coordenates")) {
				JsonObject coords = dataObj.get("coordenates").getAsJsonObject();
				// For latitude 40.4, longitude -3.7 and label "Main Square", this builds
				// `geo:40.4,-3.7?q=40.4,-3.7(Main%20Square)`, which centres the map and drops a
				// labelled pin.
				final Uri uri = Uri.parse("geo:" + coords.get("latitude").getAsString()
						+ "," + coords.get("longitude").getAsString()
						+ "?q=" + coords.get("latitude").getAsString() + ","
						+ coords.get("longitude").getAsString()
						+ "(" + Uri.encode(raceInfoLocation.getText().toString()) + ")");
				raceInfoLocation.setOnClickListener(v -> {
                    try {
                        // If no installed app handles the geo URI, the exception is caught and the
                        // tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                });
			}
		} catch (Exception e) {
			((View)raceInfoLocation.getParent()).setVisibility(View.GONE);
		}

		final TextView raceMoreInfo = findViewById(R.id.raceinfowave_moreinfo);
		try {
			String moreInfoText = data.getDataAsObject().get("moreInfo").getAsString();
			// The two-argument `fromHtml` with `FROM_HTML_MODE_COMPACT` exists only from API 24
			// (N). Older devices use the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				raceMoreInfo.setText(Html.fromHtml(moreInfoText, Html.FROM_HTML_MODE_COMPACT));
			} else {
				raceMoreInfo.setText(Html.fromHtml(moreInfoText));
			}

			final Button seeMore = findViewById(R.id.see_more);
			// `onExpand` receives the raw HTML string rather than the formatted text.
			seeMore.setOnClickListener(v -> onExpand(RaceInfoWaves.this, data.getName(), moreInfoText));

			raceMoreInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private boolean done = false;

				@Override
				public void onGlobalLayout() {
					// `getLayout()` is null until the text has been laid out, so the check waits
					// for that pass and then runs exactly once, whatever it finds.
					if (!done && raceMoreInfo.getLayout() != null) {
						Layout layout = raceMoreInfo.getLayout();
						if (layout.getLineCount() > 0) {
							// A positive ellipsis count on the last line means the text was cut
							// off by the view's line limit. Only then is the button revealed and
							// the text itself made to act as the button.
							int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
							if (ellipsisCount > 0) {
								seeMore.setVisibility(android.view.View.VISIBLE);
								raceMoreInfo.setOnClickListener(v -> seeMore.performClick());
							}
						}
						done = true;
						raceMoreInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		} catch (Exception e) {
			raceMoreInfo.setVisibility(View.GONE);
		}

	}

	/**
	 * `addCardView` inflates with the container as root but without attaching, so the params match
	 * the container, then appends the view at the end. The wave "name" is read outside the try, so
	 * an exception there propagates up to `setData`.
	 */
	private View addCardView(JsonObject waveInfo, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.vl_item_raceinfo_wave, viewGroup, false);
		TextView itemWaveName = view.findViewById(R.id.itemWaveName);
		itemWaveName.setText(waveInfo.get("name").getAsString());

		TextView itemWaveDay = view.findViewById(R.id.itemWaveDay);
		TextView itemWaveHour = view.findViewById(R.id.itemWaveHour);
		try {
			// The `Calendar` step only carries the parsed instant. Both outputs are formatted from
			// the same time value.
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTime(simpleDateFormat.parse(waveInfo.get("utc_date").getAsString()));
			itemWaveDay.setText(dayFormat.format(calendar.getTime()));
			itemWaveHour.setText(hourFormat.format(calendar.getTime()));
		} catch (Exception e) {// no usable utc_date: fall back to the plain day and hour fields
			itemWaveDay.setText(waveInfo.get("day").getAsString());
			itemWaveHour.setText(waveInfo.get("hour").getAsString());
		}

		viewGroup.addView(view);
		return view;
	}
}
