/*
 * Shows one athlete's race data in a table with three tabs: split times, rankings and info cards.
 * init injects the services and starts a chain: getRace, then getAthlete, then getIntervals (which
 * also computes estimated times), then getRanking, which renders the current tab and subscribes to
 * socket pushes. getCards runs alongside that chain; it translates the cards, adds one distance
 * card per chip, then adds the third tab label. The loaders share race, mAthlete, intervals,
 * mRanking, calculatedTimes and the selected event name and position. Socket pushes reload the
 * ranking, and picking a different event reloads the intervals.
 */
package com.allefen.view_live.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rey.material.app.BottomSheetDialog;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.DateUtil;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.handler.athleteLocation.AthleteLocationHandler;
import com.allefen.core_copernico.handler.athleteLocation.IAthleteLocationHandler;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.AthleteCard;
import com.allefen.core_copernico.model.AthleteCardResponse;
import com.allefen.core_copernico.model.AthleteDistance;
import com.allefen.core_copernico.model.AthleteEvent;
import com.allefen.core_copernico.model.CardItem;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Split;
import com.allefen.core_copernico.model.Time;
import com.allefen.core_copernico.model.Wave;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.translator.Translator;
import com.allefen.view_commons.view.ActivityActionBinding_;
import com.allefen.view_commons.view.ActivityVideoPlayer_;
import com.allefen.view_commons.view.widget.SwitchMultiButton;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.adapter.BottomList;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.util.Constants;
import com.allefen.view_live.util.DistanceUtils;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.util.ScaleSizeUtil;
import com.allefen.view_live.util.TimesUtil;
import com.allefen.view_live.view.ActivityAthleteDetail;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Built by AndroidAnnotations from the layout. It also implements the two injection interfaces, so
 * AppService and AppUserService arrive through the setters near the end of the class.
 */
@EFragment(R.layout.vl_fragment_classification_athlete)
public class FragmentClassificationAthlete extends Fragment implements
		InjectableAppUserService, InjectableAppService {

	/**
	 * Request code for the action-binding screen; onRequestActionBindingVideoRep matches the
	 * result with it.
	 */
	protected static final int REQUEST_CODE_ACTION_BINDING_VIDEOREP = 158;

	@Inject
	protected RaceService raceService;

	@Inject
	protected AthleteService athleteService;

	@Inject
	protected AthleteLocationService athleteLocationService;

	@Inject
	protected SocketService socketService;

	@Inject
	protected AnalyticsService analyticsService;

	@ViewById
	protected TextView eventComboBox;

	/**
	 * Event name for the athlete. If it is empty when the race loads, the race's first event is
	 * chosen; getAthlete may replace it after the athlete loads.
	 */
	@FragmentArg
	protected String eventSelected = null;

	/**
	 * Index into race.getDataRace().getEvents() of eventSelected. fixEventSelectedPos sets it and
	 * falls back to 0 when no event matches.
	 */
	private int eventSelectedPos;

	private Athlete mAthlete;

	private Race race;

	@ViewById
	protected SwitchMultiButton switchTable;

	@ViewById
	protected TableLayout table;

	@ViewById
	protected TableRow tableRowTitles;

	/**
	 * True when the selected race event has type "stages". The times tab then shows a partial time
	 * in place of the net time.
	 */
	private boolean showPartialTime = false;

	@FragmentArg
	protected String athleteId;

	/**
	 * Last tab picked on the switch: 0 times, 1 rankings, anything else cards. A ranking refresh
	 * redraws this tab.
	 */
	private int mPosition;

	/**
	 * Interval name to Ranking. It stays null until the first ranking load, and until then tab
	 * taps do nothing.
	 */
	private HashMap<String, Ranking> mRanking;

	private OnEventChangedListener onEventChangedListener;

	@AfterViews
	protected void init()
	{
		// Both components must inject before getRace, which dereferences raceService.
		ViewLiveApp.getInstance().getAppComponent().inject(this);
		ViewCommonsApp.getInstance().getAppComponent().inject(this);

		// Supplies the speed that getAverageSpeed uses for split estimates.
		locationHandler = new AthleteLocationHandler(athleteLocationService,
													 athleteService);

		switchTable.setOnSwitchListener((pos, tabText) -> {

			 // Taps before the first ranking arrives are ignored, and mPosition is not updated.
			 if(mRanking != null)
			 {
				 mPosition = pos;
				 if (pos == 0)
				 {
					 setTimesOfAthlete(mRanking);
					 analyticsService.eventAthleteTiming();
				 }
				 else
					 if (pos == 1)
					 {
						 setRankingsOfAthlete(mRanking);
						 analyticsService.eventAthleteRanking();
					 }
					 else if (pos == 2)
					 {
						 // Position 2 exists only after populateSwitchWithCards has added the
						 // extended tab labels.
						 setCardsOfAthlete(athleteCards);
						 analyticsService.eventAthleteMoveInfo();
					 }
			 }
		});

		// Starts the load chain; every later step is fired from a callback.
		getRace();
	}

	/**
	 * Clears the table and adds one row per card, with no header. A null list leaves the table
	 * empty.
	 */
	@UiThread
	protected void setCardsOfAthlete(ArrayList<AthleteCard> cards) {
		resetTable();
		if(cards != null) {
			for (AthleteCard card : cards) {
				addAthleteCard(card);
			}
		}
	}


	/**
	 * Inflates a key/value row. The background depends on the child count before the row is added,
	 * so with no header the second, fourth and later cards are shaded.
	 */
	private void addAthleteCard(AthleteCard card) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.vl_item_athlete_card, table, false);
		((TextView)view.findViewById(R.id.textViewKey)).setText(card.getKey().getLiteral());
		((TextView)view.findViewById(R.id.textViewValue)).setText(card.getValue().getLiteral());
		if((table.getChildCount() % 2) != 0)
			view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_four));

		table.addView(view);
	}

	/**
	 * Called after every successful ranking load, including loads triggered by this subscription's
	 * own pushes.
	 */
	private void subscribeAthleteSocket()
	{
		socketService.subscribeAthlete(GlobalVariables.race,
				athleteId,
				onAthleteSubscription);
	}

	public void setOnEventChangedListener(OnEventChangedListener onEventChangedListener) {
		this.onEventChangedListener = onEventChangedListener;
	}

	/**
	 * Posts to the UI thread and skips the work once the fragment is detached. It needs intervals
	 * to be loaded, and writes one row per interval; missing rankings show dashes.
	 */
	private  void setRankingsOfAthlete(final HashMap<String, Ranking> hashMap)
	{
		if(getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				if(!isDetached()) {
					resetTable();
					setHeaderTableRanking();
					for (Interval interval : this.intervals)
						setRanking(hashMap.get(interval.getName()),
								interval.getName());
				}
			});
		}

	}

	/**
	 * Fetches the race for GlobalVariables.race. Missing or invalid data goes through onFailure,
	 * which only hides the loader, so the athlete is never requested in that case.
	 */
	protected void getRace()
	{
		showLoading();

		raceService.get(GlobalVariables.race,
				new DefaultCallback<Race>()
		{
			@Override
			public void onSuccess(Race data)
			{
				if(data != null && data.hasValidData()) {
					race = data;

					// No event was passed in, so the first race event is used at position 0. If
					// the race has no events, eventSelected stays empty.
					if (StringUtils.isEmpty(eventSelected))
					{
						eventSelectedPos = 0;
						if(race.getDataRace() != null && race.getDataRace().getEvents() != null &&
								race.getDataRace().getEvents().size() > 0)
							eventSelected = race.getDataRace().getEvents().get(0).getName();
					}
					else
					{
						// We initialise event selected position
						fixEventSelectedPos();
					}
					hideLoading();
					getAthlete();
				}
				else
					onFailure(null, 0);

			}

			@Override
			public void onFailure(String message, int code)
			{
				hideLoading();
			}
		});
	}

	/**
	 * Does something only when the host is ActivityAthleteDetail. Any exception thrown by the
	 * host's loader is swallowed.
	 */
	private void showLoading()
	{
		if(getActivity() != null && getActivity() instanceof ActivityAthleteDetail)
			getActivity().runOnUiThread(() -> {
				try {(
						(ActivityAthleteDetail) getActivity()).showLoading();
				} catch (Exception e) {

				}
			});
	}

	private void hideLoading()
	{
		if(getActivity() != null && getActivity() instanceof ActivityAthleteDetail)
			getActivity().runOnUiThread(() -> {
				try {
					((ActivityAthleteDetail) getActivity()).hideLoading();
				} catch (Exception e) {

				}
			});
	}

	/**
	 * Intervals of the selected event, from getIntervals. They stay null until the first load
	 * succeeds; the times and rankings renderers loop over them.
	 */
	private ArrayList<Interval> intervals;

	/**
	 * Loads the intervals for eventSelected. On success it recomputes the estimates before
	 * requesting the ranking, so rows drawn from the ranking already see fresh estimates. On
	 * failure no ranking is requested.
	 */
	void getIntervals()
	{
		showLoading();
		raceService.getIntervals(GlobalVariables.race,
							eventSelected,
		  				new DefaultCallback<ArrayList<Interval>>() {
			@Override
			public void onSuccess(ArrayList<Interval> data) {
				intervals = data;
				calculateEstimatedTimes();
				hideLoading();
				getRanking();
			}

			@Override
			public void onFailure(String message, int code) {
				hideLoading();
			}
		});
	}

	/**
	 * Picks the predicted value for an interval in this order: the athlete's own predictive map,
	 * then the event's predictive mid value, then the leader's average, then 0. Exceptions in the
	 * first two lookups fall through to the leader.
	 */
	private double getPredictiveByInterval(Event event, Interval interval)
	{
		try
		{
			if(mAthlete.getData().getPredictive() != null &&
					mAthlete.getData().getPredictive().containsKey(interval.getName()))
				return mAthlete.getData().getPredictive().get(interval.getName());
			else
				if(event != null && event.getPredictive() != null && event.getPredictive().containsKey(interval.getName()))
					return event.getPredictive().get(interval.getName()).getMid();

		}
		catch (Exception ex){}

		if(mAthlete.getData().getLeader() == null)
			return 0.0;

		return mAthlete.getData().getLeader().getAverage();
	}


	/**
	 * Divides the distance since the previous kept split by the speed and multiplies by 1000.
	 * Example: split at 10000, previous at 5000, speed 2.5 gives 5000 / 2.5 * 1000 = 2,000,000. A
	 * speed of 0 gives infinity, which the long cast turns into Long.MAX_VALUE; the catch only
	 * covers thrown exceptions, and those return 0.
	 */
	private long calculateEstimatedTimeOfSplit(Split actualSplit,Split lastSplit)
	{
		try {
			double estimatedDistance = actualSplit.getSomeDistance() - (lastSplit != null ? lastSplit.getSomeDistance() : 0);
			// With no previous split, the distance counts from 0 and the speed is asked for with a
			// null split name.
			double predictive = getAverageSpeed(lastSplit == null ? null : lastSplit.getName());
			double estimatedTime = (estimatedDistance / predictive) * 1000;

			return (long) (estimatedTime);
		}
		catch (Exception ex)
		{
			return 0;
		}



	}

	/**
	 * Turns a missing map value into 0. Callers treat 0 as "no estimate".
	 */
	private long longNotNull(Long value)
	{
		if(value == null)
			return 0;

		return value;
	}

	/**
	 * Adds the per-split estimates of the interval's splits to the start time. Example: estimates
	 * of 600000 and 400000 with a start of 100 give 1000100. Splits that
	 * calculateEstimatedTimePerSplit skipped add nothing, but their distance still counts toward
	 * the farthest split.
	 */
	private long calculateEstimatedTimeOfInterval(Event event,
			Interval interval, Map<String, Long> timesBySplit, long startedTime) {

		long fullTime = 0;
		double maxDistanceOfSplit = 0;
		if (interval != null && interval.getSplits() != null) {
			for (Split split : interval.getSplits()) {
				if (timesBySplit.containsKey(split.getName()))
					fullTime += longNotNull(timesBySplit.get(split.getName()));

				if (split.getSomeDistance() > maxDistanceOfSplit)
					maxDistanceOfSplit = split.getSomeDistance();

			}
		}

		fullTime += startedTime;

		// If the athlete did the interval return -1, to not add the interval to project view
		if(mAthlete.getData().getDistance() > maxDistanceOfSplit)
			return -1;

		return fullTime;
	}

	/**
	 * Returns the time of the first wave whose name equals the athlete's event and whose time is
	 * not empty, or 0. A non-numeric time makes parseLong throw NumberFormatException, and nothing
	 * here catches it.
	 */
	private long getAthleteStartedTime(Event event) {

		long startedTime = 0;
		if (event != null && event.getWaves() != null) {
			for (Wave wave : event.getWaves()) {
				if (StringUtils.isEqual(wave.getName(), mAthlete.getData().getEvent())
						&& !StringUtils.isEmpty(wave.getTime())) {
					startedTime = Long.parseLong(wave.getTime());
					break;
				}
			}
		}

		return startedTime;
	}

	/**
	 * The LinkedHashMap keeps the event's split order. Splits before the athlete's current
	 * distance are skipped, and lastSplitPosition moves only over kept splits. Example: at
	 * distance 7000 with splits at 5000, 10000 and 15000, 5000 is skipped, 10000 is estimated from
	 * distance 0, and 15000 from 10000.
	 */
	private Map<String, Long> calculateEstimatedTimePerSplit(long startedTime, Event event) {

		// Split, Estimated time
		HashMap<String, Long> hashMap = new LinkedHashMap<>();
		Split lastSplitPosition = null;
		long estimatedTime;

		if (event != null && event.getSplits() != null) {

			for (Split split : event.getSplits()) {
				if(split.getSomeDistance() < mAthlete.getData().getDistance())
					continue;
				// For the split the athlete was last seen at, the leader's raw time minus the
				// start time replaces the estimate.
				if (!StringUtils.isEmpty(mAthlete.getData().getLast_split_seen()) &&
						StringUtils.isEqual(mAthlete.getData().getLast_split_seen(), split.getName()))
					estimatedTime = mAthlete.getData().getLeader().getRawTime() - startedTime;
				else
					estimatedTime = calculateEstimatedTimeOfSplit(split, lastSplitPosition);


				hashMap.put(split.getName(), estimatedTime);
				lastSplitPosition = split;
			}

		}

		return hashMap;
	}

	/**
	 * Interval name to estimated time, rebuilt on each intervals load and read by
	 * getEstimatedTime.
	 */
	private LinkedHashMap<String, Long> calculatedTimes;

	private void calculateEstimatedTimes() {
		// A new map each time, so entries from a previously selected event do not carry over.
		calculatedTimes = new LinkedHashMap<>();
		if (race != null && race.hasValidData() && race.getDataRace().getEvents() != null
				&& race.getDataRace().getEvents().size() > eventSelectedPos) {
			Event event = race.getDataRace().getEvents().get(eventSelectedPos);
				long startedTime = getAthleteStartedTime(event);
				Map<String, Long> timesBySplit = calculateEstimatedTimePerSplit(startedTime, event);

				// Estimates are made only while the athlete's status is "running"; otherwise the
				// map stays empty. The intervals come from the race event, not from the intervals
				// field.
				if("running".equals(mAthlete.getData().getStatus())) {
					for (Interval interval : event.getIntervals()) {
						long time = calculateEstimatedTimeOfInterval(event, interval, timesBySplit, startedTime);
						if(time != -1)
							calculatedTimes.put(interval.getName(), time);
					}
				}
		}
	}

	/**
	 * Finds the index of eventSelected among the race events. On a match it also sets
	 * showPartialTime. With no match the position is 0 and showPartialTime keeps its previous
	 * value.
	 */
	private void fixEventSelectedPos()
	{
		this.eventSelectedPos = 0;
		if(race != null && race.getDataRace() != null && race.getDataRace().getEvents() != null)
			for (int i = 0; i < race.getDataRace().getEvents().size(); ++i)
				if (StringUtils.isEqual(race.getDataRace().getEvents().get(i).getName(), this.eventSelected))
				{
					this.eventSelectedPos = i;
					this.showPartialTime =  "stages".equals(race.getDataRace().getEvents().get(i).getType());
					break;
				}

	}

	/**
	 * If the athlete is already cached, it only re-resolves the position and reloads the intervals
	 * and cards. Otherwise it fetches the athlete first and then starts the same three loads.
	 */
	protected void getAthlete()
	{
		if (mAthlete != null)
		{
			fixEventSelectedPos();
			getIntervals();
			populateEventSelector();
			getCards();
		}
		else
		{
			// We load athlete
			athleteService.getAthlete(GlobalVariables.race,
					athleteId,
					new DefaultCallback<Athlete>()
			{
				@Override
				public void onSuccess(Athlete data)
				{
					// No athlete or no athlete data shows nothing, as a failure does.
					if (data == null || data.getData() == null)
					{
						onFailure(null, 0);
						return;
					}
					mAthlete = data;

					if (mAthlete != null && mAthlete.getData() != null)
					{
						if (mAthlete.getData().getEvents() != null)
						{
							// eventSelected switches to the global event only when the athlete is
							// entered in it; otherwise the value chosen in getRace stays.
							for (AthleteEvent athleteEvent : mAthlete.getData().getEvents())
								if (StringUtils.isEqual(athleteEvent.getEvent(), GlobalVariables.event))
								{
									eventSelected = GlobalVariables.event;
									fixEventSelectedPos();
									break;
								}
						}
						else
						{
							// An athlete with no events list uses its single event.
							eventSelected = mAthlete.getData().getEvent();
							fixEventSelectedPos();
						}

					}

					// We flatten the map of events to facilitate calculation
					mAthlete.getData().flattenEvent(eventSelected);

					// Start loading intervals, ranking and cards
					getIntervals();
					// The intervals and cards requests run independently. Whichever finishes last
					// decides when the cards tab label appears relative to the first table
					// drawing.
					populateEventSelector();
					getCards();
				}

				@Override
				public void onFailure(String message, int code)
				{
					hideLoading();
				}
			});
		}
	}

	/**
	 * Null until the card request succeeds; the distance cards are then appended to this same
	 * list.
	 */
	private ArrayList<AthleteCard> athleteCards = null;

	/**
	 * Each success re-subscribes to the socket, stores the ranking and redraws the tab given by
	 * mPosition. On failure the table keeps its previous content.
	 */
	private void getRanking()
	{
		showLoading();

		athleteService.getRanking(GlobalVariables.race,
				athleteId,
				eventSelected,
				new DefaultCallback<HashMap<String, Ranking>>() {
			@Override
			public void onSuccess(HashMap<String, Ranking> data) {
				hideLoading();
				subscribeAthleteSocket();
				mRanking = data;
				if(mPosition == 0)
					setTimesOfAthlete(mRanking);
				else if (mPosition == 1)
					setRankingsOfAthlete(mRanking);
				else
					setCardsOfAthlete(athleteCards);
			}

			@Override
			public void onFailure(final String message, int code) {
				hideLoading();
			}
		});
	}

	/**
	 * Runs outside the ranking chain. A failure leaves athleteCards null and the switch keeps its
	 * original tabs.
	 */
	private void getCards() {
		athleteService.getAthleteCard(athleteId, GlobalVariables.race, new UnifiedDefaultCallback<AthleteCardResponse>() {
			@Override
			public void onResult(boolean success, AthleteCardResponse entity, String error, int status) {
				if (success) {

					if (entity.getData() != null) {
						athleteCards = entity.getData();
						fixLiteral(athleteCards);
						// Starts the per-chip distance requests at chip index 0.
						getSumKM(mAthlete.getData().getChip(), 0, athleteCards);
					}
				}
			}
		});
	}

	/**
	 * Appends a card with a fixed, untranslated label and the distance number as its value.
	 */
	private void addSumKM(ArrayList<AthleteCard> cards, Long sumKM) {
		CardItem cardItem = new CardItem();
		cardItem.setTranslatable(false);
		cardItem.setLiteral(getString(R.string.vl_sum_of_km));

		CardItem numberKM = new CardItem();
		numberKM.setTranslatable(false);
		numberKM.setLiteral(String.valueOf(sumKM));

		AthleteCard sumKMCard =  new AthleteCard();
		sumKMCard.setKey(cardItem);
		sumKMCard.setValue(numberKM);

		cards.add(sumKMCard);
	}


	/**
	 * Fetches one chip at a time and starts the next request from the callback, so cards are added
	 * in chip order. A failed chip adds no card, but the walk goes on. Example with two chips: 0,
	 * then 1, then position 2 equals the size and the tabs are populated. A null chip list
	 * populates at once.
	 */
	private void getSumKM(List<String> chips, int position, ArrayList<AthleteCard> cards) {
		 if(chips != null && position < chips.size())
		 {
			 athleteService.getAthleteDistanceByChip(GlobalVariables.race, chips.get(position),
			  		new UnifiedDefaultCallback<AthleteDistance>() {
					@Override
					public void onResult(boolean success, AthleteDistance entity, String error, int status) {
						if(success && entity != null && entity.getData() != null)
							 addSumKM(cards, entity.getData());
						getSumKM(chips, position + 1, cards);
					}
		  	});
		 }
		 else
		 	populateSwitchWithCards(cards);
	}

	/**
	 * Replaces each card's key and value in place with the Translator's result.
	 */
	private void fixLiteral(ArrayList<AthleteCard> cards) {
		if(cards != null) {
			Translator translator = new Translator();
			for (AthleteCard card : cards) {
				AthleteCard translateCard = translator.translate(getContext(), card);
				card.setKey(translateCard.getKey());
				card.setValue(translateCard.getValue());
			}
		}
	}

	/**
	 * Adds the extended tab labels only when at least one card exists and the fragment is still
	 * attached.
	 */
	@UiThread
	protected void populateSwitchWithCards(ArrayList<AthleteCard> athleteCards) {
		if(athleteCards != null && athleteCards.size() > 0 && switchTable != null && !isDetached())
			switchTable.setTabTexts(getResources().getStringArray(R.array.classification_tabs_extended));
	}

	/**
	 * The selector shows only when the athlete has more than one event; with one event or none it
	 * is hidden.
	 */
	@UiThread
	protected void populateEventSelector()
	{
		if (eventComboBox != null)
		{
			if (mAthlete != null && mAthlete.getData() != null &&
					mAthlete.getData().getEvents() != null &&
					mAthlete.getData().getEvents().size() > 1)
			{
				eventComboBox.setVisibility(TextView.VISIBLE);
				eventComboBox.setText(eventSelected);
			}
			else
				eventComboBox.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Lists the athlete's event names and passes the index of the current one, or -1 when none
	 * matches. A pick sets the event, flattens the athlete's data for it, re-resolves the race
	 * position and reloads the intervals, which then reload the ranking; the cards are not
	 * reloaded.
	 */
	@Click
	protected void eventComboBoxClicked()
	{
		ArrayList<String> events = new ArrayList<>();
		int eventPos = -1;
		if (mAthlete != null && mAthlete.getData() != null && mAthlete.getData().getEvents() != null)
		{
			for(int i=0;i<mAthlete.getData().getEvents().size();++i)
			{
				AthleteEvent athleteEvent = mAthlete.getData().getEvents().get(i);
				events.add(athleteEvent.getEvent());
				if (StringUtils.isEqual(eventSelected, athleteEvent.getEvent()))
					eventPos = i;
			}

		}

		BottomList bs = new BottomList();
		BottomSheetDialog mDialog =  new BottomSheetDialog(getContext());
		bs.showBottomListview(mDialog, getContext(), events, (event1, position) -> {
			mDialog.cancel();

			// We save the new event
			eventSelected = mAthlete.getData().getEvents().get(position).getEvent();

			// We flatten the map of events to facilitate calculation
			mAthlete.getData().flattenEvent(eventSelected);

			fixEventSelectedPos();

			// We change edit text
			eventComboBox.setText(eventSelected);

			// The listener receives the index among the race events, not the index in the
			// athlete's event list.
			if (onEventChangedListener != null)
				onEventChangedListener.onEventChanged(eventSelectedPos);

			getIntervals();

		}, eventPos);
	}

	/**
	 * Any push reloads the ranking on the UI thread. It is ignored when the fragment has no
	 * activity.
	 */
	private SocketService.OnSubscriptionListener onAthleteSubscription = restResponse -> {
		if(getActivity() != null)
			getActivity().runOnUiThread(() -> {
				getRanking();
			});
	};

	/**
	 * Unsubscribes the same listener instance that getRanking subscribed, and only prints any
	 * error.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			if (athleteId != null)
				socketService.unsubscribeAthlete(GlobalVariables.race,
												 athleteId,
												 onAthleteSubscription);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected IAthleteLocationHandler locationHandler;

	/**
	 * Redraws the times tab on the UI thread. Nothing is drawn if the activity is gone or the
	 * ranking map is null.
	 */
	private	void setTimesOfAthlete(final HashMap<String, Ranking> timesOfAthlete)
	{
		if(getActivity() != null)
			getActivity().runOnUiThread(() -> {
				resetTable();
				Context context = getActivity() == null ? null : getContext();
				if (context != null && timesOfAthlete != null) {
				    // GONE removes the video column. INVISIBLE is chosen when any split in any
				    // interval has video repeat, so rows without a button keep the columns
				    // aligned. The break leaves only the inner loop, which is enough because the
				    // value never goes back.
				    int videoRepButtonHideStrategy = View.GONE;
				    // Keep the space of the video button when any split has video repeat
					for (Interval interval : intervals) {
                        for (Split split : interval.getSplits()) {
                            if (Boolean.TRUE.equals(split.getVideoRepeat())) {
                                videoRepButtonHideStrategy = View.INVISIBLE;
                                break;
                            }
                        }
                    }

					LayoutInflater layoutInflater = LayoutInflater.from(context);
					setHeaderTableTimes(layoutInflater, videoRepButtonHideStrategy);

					for (Interval interval : intervals) {
						setTime(context,
                                timesOfAthlete.get(interval.getName()),
                                interval, layoutInflater, videoRepButtonHideStrategy);
					}

				}

			});
	}

	private void resetTable() {
		if(table != null)
			table.removeAllViews();
	}


	/**
	 * In stage events the net-time header is relabeled as a partial time, matching setTime.
	 */
	private void setHeaderTableTimes(LayoutInflater layoutInflater, int videoRepStrategy) {
		View view = layoutInflater.inflate(R.layout.vl_header_table_times, table, false);
		if(showPartialTime) {
			TextView textView = view.findViewById(R.id.textViewTNeto);
			textView.setText(R.string.times_t_partial);
		}
		table.addView(view);
	}

	private void setHeaderTableRanking()
	{
		Context context = getContext();
		if (context != null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View tableRowTitlesRanking = layoutInflater.inflate(R.layout.vl_header_table_ranking, table, false);
			table.addView(tableRowTitlesRanking);
		}
	}

	/**
	 * Returns the race event whose name equals the athlete's event. Without a match, or with no
	 * athlete, it falls back to the event at GlobalVariables.posEvent. It returns null only when
	 * the race has no event list.
	 */
	private Event getAthleteEvent()
	{

		if (race != null && race.getDataRace() != null && race.getDataRace().getEvents() != null)
		{
			if (mAthlete != null)
				for (Event event : race.getDataRace().getEvents())
				{
					if (event.getName().equals(mAthlete.getData().getEvent()))
						return event;
				}
			return race.getDataRace().getEvents().get(GlobalVariables.posEvent);
		}
		return null;
	}

	/**
	 * The last split of an interval decides whether its row offers a video.
	 */
	private Split getLastSplit(Interval interval) {
		if (interval != null && interval.getSplits() != null && interval.getSplits().size() > 0) {
            return interval.getSplits().get(interval.getSplits().size() - 1);
        }

		return null;
	}

	/**
	 * Returns the split with the greatest distance in the athlete's event; on a tie the first one
	 * is kept. Video taps on the interval with that name are tracked as finish-line taps.
	 */
	private Split getSplitMeta() {
		Split metaSplit = null;
		if (race != null) {
			for (Split split : getAthleteEvent().getSplits()) {
				if (metaSplit == null || metaSplit.getSomeDistance() < split.getSomeDistance()) {
					metaSplit = split;
				}

			}
		}

		return metaSplit;
	}

	private double getAverageSpeed(String lastSplit)
	{
		return locationHandler.getSpeedBasedOnSplits(mAthlete == null ? null : mAthlete.getData(), lastSplit);
	}

	/**
	 * Remember the tapped split and ranking while the action-binding screen is open, so they can
	 * be reused when its result returns.
	 */
	private Split openVideoSplit;
	private Ranking openVideoTime;

	/**
	 * Returns 0 when there is no entry, when the value is null, or on error. Callers read 0 as "no
	 * estimate".
	 */
	private long getEstimatedTime(Interval interval)
	{
		try
		{
			if (interval != null && calculatedTimes != null && calculatedTimes.containsKey(interval.getName()))
				return longNotNull(calculatedTimes.get(interval.getName()));
		}
		catch (Exception ex)
		{
			Log.e(FragmentClassificationAthlete.class.toString(), "getEstimatedTime", ex);
		}
		return 0;
	}

	/**
	 * Builds a times row from the inflated item layout. With no time and predictive markers on, an
	 * estimate text replaces the times layout; otherwise it shows the official time, net time and
	 * pace, or dashes.
	 */
	private void setTime2(final Ranking time, final Interval interval, LayoutInflater layoutInflater) {
		TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.vl_item_table_times, table, false);

		TextView textViewTitle = tableRow.findViewById(R.id.textViewTitle);
		textViewTitle.setText(interval.getName());

		LinearLayout layout = tableRow.findViewById(R.id.linearLayoutTimes);
		if (time == null && race.getDataRace().getEvents().get(eventSelectedPos).getShowMarkerPredictive()) {
            TextView estimatedTextView = tableRow.findViewById(R.id.textViewEstimated);
            estimatedTextView.setVisibility(TextView.VISIBLE);
            layout.setVisibility(View.GONE);
            long diffTime;

            // Searching estimated time, for making it more efficient, we calculate times on request calculateEstimatedTimes
            diffTime = getEstimatedTime(interval);

            if(diffTime == 0)
                estimatedTextView.setText("");
            else
                estimatedTextView.setText(getString(R.string.athlete_estimated, DateUtil.getTimeFromMillis(diffTime)));


        } else {

			TextView textViewTOficial = tableRow.findViewById(R.id.textViewTOficial);
			if (time != null)
				textViewTOficial.setText(TimesUtil.convertMillisInHours(time.getTime()));
			else
				textViewTOficial.setText("-");

			TextView textViewTNeto = tableRow.findViewById(R.id.textViewTNeto);
			if (time != null)
				textViewTNeto.setText(TimesUtil.convertMillisInHours(time.getNet()));
			else
				textViewTNeto.setText("-");

			TextView textViewRithm = tableRow.findViewById(R.id.textViewRithm);
			if (time != null)
				textViewRithm.setText(convertAverage(time.getAverage(), interval.getAverage()));
			else
				textViewRithm.setText("-");
		}

		ImageView imageViewVideoRepeat = tableRow.findViewById(R.id.imageViewVideoRepeat);
		final Split videoRepeatSplit = getLastSplit(interval);

		if(time != null && videoRepeatSplit != null && videoRepeatSplit.getVideoRepeat() != null &&
				videoRepeatSplit.getVideoRepeat())
		{
			imageViewVideoRepeat.setOnClickListener((view) -> {
				// Track event
				Split split =  getSplitMeta();
				// The names are compared after uppercasing, so differences in case still count as
				// the finish split.
				if (interval.getName().toUpperCase().equals(split.getName().toUpperCase()))
					analyticsService.eventAthleteTapVideoMeta();
				else
					analyticsService.eventAthleteTapVideoRep();

				openVideoPlayer(videoRepeatSplit, time);
			});

		} else {
            imageViewVideoRepeat.setVisibility(View.INVISIBLE);
		}

		// Runs before the row is added, so the count leaves it out: with only the header present,
		// the first row is shaded.
		setTableColors(tableRow);
		table.addView(tableRow, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Asks whether this race needs an action binding before it plays video repeats. Only the
	 * binding is checked, not the success flag: a null binding opens the player at once, anything
	 * else opens the binding screen for a result.
	 */
	private void openVideoPlayer(Split videoRepeatSplit, Ranking time) {
		// Check if it is able to open video player or not
		appService.havePermission(GlobalVariables.race,
                getString(R.string.display_language),
                "athlete_videorepetition",
                new UnifiedDefaultCallback<CVActionBinding>() {
            @Override
            public void onResult(boolean success, CVActionBinding data,
                                 String error, int status) {
                if(data == null) {
                    openVideoPlayerAux(videoRepeatSplit, time);
                }
                else {
                    openVideoSplit = videoRepeatSplit;
                    openVideoTime = time;
                    ActivityActionBinding_.intent(FragmentClassificationAthlete.this)
                            .actionBinding(data)
                            .raceSlug(GlobalVariables.race)
                            .token(analyticsService.getToken())
                            .actionTarget("athlete_videorepetition")
						   .startForResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP);
                }

            }
        });
	}

	@OnActivityResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP)
	protected void onRequestActionBindingVideoRep(int resultCode, Intent data) {
	    // The player opens only on RESULT_OK, using the split and ranking stored before the
	    // binding screen started.
	    if (resultCode == Activity.RESULT_OK) {
            openVideoPlayerAux(openVideoSplit, openVideoTime);
        }
	}

		/**
		 * Builds the video URL from the race, the split's physical location, the ranking id and
		 * the raw time, falling back to the time. Example: race r, location L, id 5, no raw time,
		 * time 3600 gives BASE + races/r/video/L/5/3600.
		 */
		private void openVideoPlayerAux(Split videoRepeatSplit, Ranking time) {
			ActivityVideoPlayer_
			.intent(FragmentClassificationAthlete.this)
			.url(Constants.BASEURL.BASE + "races/" + GlobalVariables.race + "/video/" +
                videoRepeatSplit.getPhysicalLocation() + "/" + time.getId() + "/" +
                (time.getRawTime() == null ? time.getTime() : time.getRawTime()))
			.shareUrl(Constants.BASEURL.BASE_SHARING + "video/" + GlobalVariables.race + "/" +
					mAthlete.getData().getId() + "/" +
					videoRepeatSplit.getPhysicalLocation()).start();
		}


	/**
	 * Finds the interval after the one with the same name. It returns null for the last interval
	 * or when no name matches.
	 */
	private Interval getNextInterval(Interval interval)
	{
		for(int i=0;i<intervals.size();++i)
		{
			if (StringUtils.isEqual(intervals.get(i).getName(), interval.getName()))
			{
				if((i + 1) < intervals.size())
					return intervals.get(i+1);
				break;
			}
		}

		return null;
	}

	/**
	 * Steps forward until an interval has a ranking entry. Example: intervals A, B, C with only C
	 * ranked gives true from A or B, and false from C.
	 */
	private boolean hasMoreTimeLater(Interval interval)
	{
		while((interval = getNextInterval(interval)) != null && mRanking.get(interval.getName()) == null) {}

		return interval != null;
	}




	/**
	 * First searches the times of the athlete's entry for eventSelected by key. It then searches
	 * the top-level times by key or by each Time's split name, and returns null when neither has
	 * it.
	 */
	private Time getTimeBySplitName(String split)
	{

		if (mAthlete.getData().getEvents() != null) {
			for (AthleteEvent athleteEvent : mAthlete.getData().getEvents()) {
				if (StringUtils.isEqual(eventSelected, athleteEvent.getEvent())) {
					for (String key : athleteEvent.getTimes().keySet()) {
						if (StringUtils.isEqual(key, split)) {
							return athleteEvent.getTimes().get(key);
						}
					}
				}
			}
		}

		if(mAthlete.getData().getTimes() != null) {
			for (String key : mAthlete.getData().getTimes().keySet()) {
				if (split.equals(key) || split.equals(mAthlete.getData().getTimes().get(key).getSplit())) {
					return mAthlete.getData().getTimes().get(key);
				}
			}
		}

		return null;
	}

	/**
	 * Builds a times row in code: the bold interval name shortened by StringUtils.maxSize to 12,
	 * then either one estimate cell or three time cells, then a 24dp video button.
	 */
	private void setTime(Context context, final Ranking time, final Interval interval,
                         LayoutInflater layoutInflater, final int videoRepeatStrategy) {
		TableRow tableRow;
		tableRow = new TableRow(context);
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		// 15 and 11 are turned into pixels for the current screen before they are used as row
		// padding.
		int padding = ScaleSizeUtil.convertIntToDp(15, context);
		int paddingUpDown = ScaleSizeUtil.convertIntToDp(11, context);


		tableRow.setPadding(padding, paddingUpDown, padding, paddingUpDown);

		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f));
		textView.setPadding(7, 5, 7, 5);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		tableRow.addView(textView);
		textView.setText(StringUtils.maxSize(interval.getName(), 12, true));
		if (time == null && Boolean.TRUE.equals(race.getDataRace().getEvents().get(eventSelectedPos).getShowMarkerPredictive()))
		{
			long diffTime;
			TextView textViewEstimated = new TextView(context);
			// Searching estimated time
			diffTime = getEstimatedTime(interval);
			// The estimate shows only when no later interval has a ranking, the estimate is not
			// zero and the event has not ended. Any other case shows a dash.
			if(!hasMoreTimeLater(interval) && diffTime != 0 && !race.getDataRace().hasEnded(eventSelectedPos))
				textViewEstimated.setText(getString(R.string.athlete_estimated, DateUtil.getTimeFromMillis(diffTime)));
			else
				textViewEstimated.setText("-");

			textViewEstimated.setTextColor(getResources().getColor(R.color.grannySmith));
			textViewEstimated.setGravity(Gravity.CENTER);
			textViewEstimated.setTextSize(14);
			TableRow.LayoutParams layoutParamsEstimated = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			// The estimate spans four columns, in place of the separate time cells.
			layoutParamsEstimated.span = 4;
			textViewEstimated.setLayoutParams(layoutParamsEstimated);
			tableRow.addView(textViewEstimated);
		}
		else
		{

			// Cell 0 is the official time, cell 1 the net or partial time, and cell 2 the pace for
			// the interval's sport.
			for (int i = 0; i < 3; ++i) {
				TextView textViewTime = new TextView(getContext());

				if (i == 2) {
					if (time == null || interval.getAverage() == null)
						textViewTime.setText("-");
					else
						textViewTime.setText(convertAverage(time.getAverage(), interval.getAverage()));
				}
				else
					if (i == 1) {

						if(showPartialTime)
						{
							if (time == null || time.getTime() == null)
								textViewTime.setText("-");
							else
							{
								// The partial time is the recorded time of the interval's last
								// split. A missing or unparsable value leaves 0, which is shown as
								// a zero time.
								long partialTime = 0;
								if(interval.getSplits().size() > 0)
								{
									Time timeOfSplit = getTimeBySplitName(interval.getSplits().get(interval.getSplits().size() - 1).getName());
									if(timeOfSplit != null)
									{
										try
										{
											partialTime = Long.parseLong(timeOfSplit.getTime());
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
										}
									}
								}
								textViewTime.setText(TimesUtil.convertMillisInHours(partialTime));
							}

						}
						else
						{
							if (time == null || time.getNet() == null) {
								textViewTime.setText("-");
							}
							else {
								textViewTime.setText(TimesUtil.convertMillisInHours(time.getNet()));
							}
						}

					}
					else
					{
						if (time == null || time.getTime() == null) {
							textViewTime.setText("-");
						}
						else {
							textViewTime.setText(TimesUtil.convertMillisInHours(time.getTime()));
						}
					}

				textViewTime.setPadding(7, 5, 7, 5);
				textViewTime.setGravity(Gravity.CENTER);
				textViewTime.setTextSize(14);
				textViewTime.setSingleLine(true);
				textViewTime.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1f));
				tableRow.addView(textViewTime);
			}
		}

		RelativeLayout buttonVideo = new RelativeLayout(context);

		// A weight of 0 keeps the button at a fixed 24dp while the other cells share the remaining
		// width.
		buttonVideo.setLayoutParams(new TableRow.LayoutParams(
				(int) (24 * getResources().getDisplayMetrics().density),
				(int) (24 * getResources().getDisplayMetrics().density),
				0f));
		buttonVideo.setBackgroundResource(R.drawable.vl_black_circle_border);

		ImageView imageViewVideo = new ImageView(context);
		RelativeLayout.LayoutParams layoutParamsVideo =
				new RelativeLayout.LayoutParams(
						(int) (16 * getResources().getDisplayMetrics().density),
						(int) (26 * getResources().getDisplayMetrics().density));
		layoutParamsVideo.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageViewVideo.setLayoutParams(layoutParamsVideo);
		imageViewVideo.setImageResource(R.drawable.vl_ic_videocam_white_24dp);
		// setImageTintList needs API 21; older devices show the icon without the black tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			imageViewVideo.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.black)));
		}
		buttonVideo.addView(imageViewVideo);

		final Split videoRepeatSplit = getLastSplit(interval);

		if (time != null && videoRepeatSplit != null && videoRepeatSplit.getVideoRepeat() != null &&
                videoRepeatSplit.getVideoRepeat()) {
            buttonVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Track event
                    Split split =  getSplitMeta();
                    if (interval.getName().toUpperCase().equals(split.getName().toUpperCase()))
                        analyticsService.eventAthleteTapVideoMeta();
                    else
                        analyticsService.eventAthleteTapVideoRep();

                    openVideoPlayer(videoRepeatSplit, time);

                }

            });

        } else {
            // Uses the value from setTimesOfAthlete: INVISIBLE keeps the column's space, GONE
            // removes it.
            buttonVideo.setVisibility(videoRepeatStrategy);
        }
		tableRow.addView(buttonVideo);

		table.addView(tableRow, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

		// Runs after addView, so the count includes this row. After the header, the first interval
		// row makes 2 and stays plain; the second makes 3 and is shaded.
		setTableColors(tableRow);
	}

	private void setTableColors(TableRow tableRow) {
		if ((table.getChildCount() % 2) != 0)
			tableRow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_four));
	}

	/**
	 * Adds a row with the interval name and the overall, category and gender positions, or three
	 * dashes when there is no ranking. Shading follows the same post-add parity as setTime.
	 */
	private void setRanking(Ranking ranking, String name) {
		TableRow tableRow = new TableRow(getContext());
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		int padding = ScaleSizeUtil.convertIntToDp(15, getContext());
		int paddingUpDown = ScaleSizeUtil.convertIntToDp(11, getContext());
		tableRow.setPadding(padding, paddingUpDown, padding, paddingUpDown);

		TextView textViewName = new TextView(getContext());
		textViewName.setTextSize(14);
		textViewName.setText(name);
		textViewName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
		textViewName.setTypeface(null, Typeface.BOLD);
		textViewName.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f));
		textViewName.setGravity(Gravity.CENTER);
		tableRow.addView(textViewName);

		TextView textViewScratchRanking = new TextView(getContext());
		TextView textViewCategoryRanking = new TextView(getContext());
		TextView textViewSexRanking = new TextView(getContext());

		textViewScratchRanking.setGravity(Gravity.CENTER);
		textViewScratchRanking.setTextSize(14);
		textViewScratchRanking.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f));
		tableRow.addView(textViewScratchRanking);

		textViewCategoryRanking.setGravity(Gravity.CENTER);
		textViewCategoryRanking.setTextSize(14);
		textViewCategoryRanking.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f));
		tableRow.addView(textViewCategoryRanking);

		textViewSexRanking.setGravity(Gravity.CENTER);
		textViewSexRanking.setTextSize(14);
		textViewSexRanking.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f));
		tableRow.addView(textViewSexRanking);

		if (ranking != null) {
			textViewScratchRanking.setText(String.valueOf(ranking.getPos()));
			textViewCategoryRanking.setText(String.valueOf(ranking.getPosCat()));
			textViewSexRanking.setText(String.valueOf(ranking.getPosGen()));
		} else {
			textViewScratchRanking.setText("-");
			textViewCategoryRanking.setText("-");
			textViewSexRanking.setText("-");
		}


		table.addView(tableRow, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

		if ((table.getChildCount() % 2) != 0)
			tableRow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_four));
	}

	/**
	 * Chooses the pace formatter from the interval's sport string. A null, empty or unknown sport
	 * gives "-".
	 */
	private String convertAverage(double average, String sport)
	{
		if (sport != null && sport.length() > 0)
		{
			switch (sport)
			{
				case "run":
					return DistanceUtils.convertAverageRunning(average);
				case "swim":
					return DistanceUtils.convertAverageSwimming(average);
				case "bike":
					return DistanceUtils.convertAverageBike(average);
			}
		}
		return "-";
	}

	private AppService appService;

	/**
	 * Receives the AppService that openVideoPlayer uses for the permission check.
	 */
	@Override
	public void setAppService(AppService appService)
	{
		this.appService = appService;
	}

	private AppUserService appUserService;

	@Override
	public void setAppUserService(AppUserService appUserService)
	{
		this.appUserService = appUserService;
	}

	/**
	 * Tells the host the race-level index of a newly picked event.
	 */
	public interface OnEventChangedListener {
		void onEventChanged(int pos);
	}
}
