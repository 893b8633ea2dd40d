/*
 * Shows one athlete's live race data in a table with tabs for times per leg, rankings per leg and,
 * once card data arrives, a third tab of info cards. On views ready, getRace loads the race, then
 * getDataAthlete loads the athlete (or reuses the one already loaded), subscribes to socket
 * updates that re-run getDataAthlete, and fans out to getIntervals, populateEventSelector and
 * getCards. getIntervals sorts the intervals by order and redraws whichever tab mPosition names,
 * while getCards translates the cards and chains one distance request per chip before adding the
 * cards tab. The fields mRanking, mAthlete, intervals, race and athleteCards carry loaded data
 * between these asynchronous callbacks, and every redraw clears the table and rebuilds it. A
 * split's video can be replayed, going first through an action-binding screen when the permission
 * check returns one.
 */
package com.allefen.view_live.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.rey.material.app.BottomSheetDialog;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.AthleteCard;
import com.allefen.core_copernico.model.AthleteCardResponse;
import com.allefen.core_copernico.model.AthleteDistance;
import com.allefen.core_copernico.model.AthleteEvent;
import com.allefen.core_copernico.model.CardItem;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Leg;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Split;
import com.allefen.core_copernico.model.Time;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

@EFragment(R.layout.vl_fragment_classification_athlete)
public class FragmentClassificationAthleteExtended extends Fragment implements InjectableAppService, InjectableAppUserService {

    @ViewById
    protected TableLayout table;

    @Inject
    protected AthleteService athleteService;

    @Inject
    protected RaceService raceService;

    /**
     * Starts as the fragment argument, is overwritten by the athlete's own event when the athlete
     * loads, and by the user's pick in the event list; getIntervals passes it to the interval
     * request and the combo box shows it.
     */
    @FragmentArg
    protected String eventSelected = null;

    @FragmentArg
    protected String athleteId;
    /**
     * Null until the first successful athlete load; once set, getDataAthlete reuses it instead of
     * fetching the athlete again.
     */
    protected DataAthlete mAthlete;
    @ViewById
    protected TextView eventComboBox;
    @ViewById
    protected SwitchMultiButton switchTable;
    @ViewById
    protected TableRow tableRowTitles;

    @Inject
    protected AnalyticsService analyticsService;

    /**
     * Rankings keyed by interval name; times, averages and replay buttons look up each interval's
     * ranking here by name.
     */
    private  HashMap<String, Ranking> mRanking;

    /**
     * Index of the selected tab: 0 is times, 1 is rankings and any other value is cards; each
     * redraw after a load follows this value.
     */
    private int mPosition;
    private ArrayList<Interval> intervals;
    private AppService appService;
    /**
     * Ties the action-binding screen started in openVideoPlayer to onRequestActionBindingVideoRep.
     */
    private final static int REQUEST_CODE_ACTION_BINDING_VIDEOREP = 81;
    private Race race;
    private AppUserService appUserService;

    /**
     * Hold the video location and ranking while the action-binding screen is open, so that a
     * RESULT_OK can open the same video afterwards.
     */
    private String openVideoPhysicalLocation;
    private Ranking openVideoTime;
    private ArrayList<AthleteCard> athleteCards;

    @Inject
    protected SocketService socketService;

    @AfterViews
    protected void init() {
        // Both components inject before the listener is set, since the listener uses
        // analyticsService and the data flow uses the injected services.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        switchTable.setOnSwitchListener((position, tabText) -> {
            // The switch does nothing until rankings have loaded; a tap before then leaves
            // mPosition unchanged, so later redraws keep the earlier tab.
            final HashMap<String, Ranking> mRanking = this.mRanking;
            if(mRanking != null) {
                mPosition = position;
                if (position == 0) {
                    setTimesOfAthlete(mRanking);
                    analyticsService.eventAthleteTiming();
                } else if (position == 1) {
                    setRankingsOfAthlete(mRanking);
                    analyticsService.eventAthleteRanking();
                } else{
                    setCardsOfAthlete(athleteCards);
                    analyticsService.eventAthleteMoveInfo();
                }

            }
        });
    }

    @UiThread
    protected void setCardsOfAthlete(ArrayList<AthleteCard> athleteCards) {
        resetTable();
        if(athleteCards !=null)
            for (AthleteCard athleteCard : athleteCards) {
                addAthleteCard(athleteCard);
            }
    }

    private void addAthleteCard(AthleteCard athleteCard) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.vl_item_athlete_card, table, false);
        TextView textViewKey = row.findViewById(R.id.textViewKey);
        textViewKey.setText(athleteCard.getKey().getLiteral());
        TextView textViewValue = row.findViewById(R.id.textViewValue);
        textViewValue.setText(athleteCard.getValue().getLiteral());
        // The count is read before adding, so rows land at index 0, 1, 2... and those at odd
        // indexes are shaded: with one row present, the new second row gets the shaded background.
        if (table.getChildCount() % 2 != 0) row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_four));
        table.addView(row);
    }

    private void subscribeAthleteSocket(){
        // The same listener field is passed to unsubscribeAthlete in onDestroy.
        socketService.subscribeAthlete(GlobalVariables.race, athleteId, onAthleteSubscription);
    }

    /**
     * Every socket message, whatever its content, reloads the athlete data on the UI thread;
     * messages arriving once the fragment has no activity are ignored.
     */
    private SocketService.OnSubscriptionListener onAthleteSubscription = s -> {
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> getDataAthlete());
        }
    };

    /**
     * Draws from mAthlete's rankings and the intervals field; runs on the UI thread and does
     * nothing when the fragment has no activity.
     */
    private void setRankingsOfAthlete(final HashMap<String, Ranking> rankingHashMap) {
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> {
                    resetTable();
                    // The header takes only main legs (true) while the body below takes every leg
                    // (false).
                    setHeaderTableRanking(getRankingByLegs(mAthlete.getRankings(), intervals, true));
                    Map<Leg, Map<Ranking, Interval>> mapRanking = getRankingByLegs(mAthlete.getRankings(), intervals, false);
                    for (Leg leg : orderLegs(mapRanking.keySet())) {
                        setRanking(leg, mapRanking.get(leg));
                    }
                    // Closes the spinner that getIntervals opened before its request.
                    hideLoading();
            });
        }
    }

    @AfterViews
    protected void getRace() {
        showLoading();
        raceService.get(GlobalVariables.race, new DefaultCallback<Race>() {
            @Override
            public void onSuccess(Race entity) {
                race = entity;
                hideLoading();
                getDataAthlete();
            }

            @Override
            public void onFailure(String msg, int code) {
                hideLoading();
            }
        });
    }

    /**
     * The spinner belongs to ActivityAthleteDetail; under any other host activity no spinner is
     * shown or hidden.
     */
    private void showLoading(){
        if(getActivity() != null){
            if(getActivity() instanceof ActivityAthleteDetail){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityAthleteDetail)getActivity()).showLoading();
                    }
                });
            }
        }
    }

    private void hideLoading(){
        if(getActivity() != null){
            if(getActivity() instanceof ActivityAthleteDetail){
                // Skipped once the activity is destroyed, since request callbacks can arrive after
                // that.
                if(!getActivity().isDestroyed()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityAthleteDetail)getActivity()).hideLoading();
                        }
                    });
                }
            }
        }
    }

    void getIntervals() {
        showLoading();
        raceService.getIntervals(GlobalVariables.race, eventSelected, new DefaultCallback<ArrayList<Interval>>() {
            @Override
            public void onSuccess(ArrayList<Interval> response) {
                intervals = response;
                // Intervals with a null order go first, then ascending order; orders null, 2, 1
                // end up as null, 1, 2.
                Collections.sort(intervals,new Comparator<Interval>(){
                    @Override
                    public int compare(Interval o1, Interval o2) {
                        if (o1.getOrder() == null && o2.getOrder() == null) {
                            return 0;
                        } else if (o1.getOrder() == null && o2.getOrder() != null) {
                            return -1;
                        } else if (o1.getOrder() != null && o2.getOrder() == null) {
                            return 1;
                        }

                        return o1.getOrder().compareTo(o2.getOrder());
                    }
                });
                // The tab on show is redrawn with the new intervals; the times and rankings paths
                // hide the spinner themselves, so only the cards path hides it here.
                if(mPosition == 0){
                    setTimesOfAthlete(mRanking);
                }else if(mPosition == 1){
                    setRankingsOfAthlete(mRanking);
                }else{
                    setCardsOfAthlete(athleteCards);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                hideLoading();
            }
        });
    }

    private void getDataAthlete() {
        showLoading();
        // Reuse path: no network fetch and no new socket subscription, but intervals, event
        // selector and cards all reload, which is how an event change takes effect.
        if(mAthlete != null){
            mRanking = mAthlete.getRankings();
            getIntervals();
            populateEventSelector();
            getCards();
        } else {
            athleteService.getAthlete(GlobalVariables.race, athleteId, new DefaultCallback<Athlete>() {
                @Override
                public void onSuccess(Athlete athlete) {
                    hideLoading();
                    // A reply after the fragment is gone subscribes nothing; one without athlete
                    // data shows nothing.
                    if (!isAdded()) {
                        return;
                    }
                    subscribeAthleteSocket();
                    if (athlete.getData() == null) {
                        return;
                    }
                    mRanking = athlete.getData().getRankings();
                    mAthlete = athlete.getData();
                    if(mAthlete != null){
                        // Event choice: the athlete's own event first; if that is null, the global
                        // event is used only when it appears among the athlete's events, otherwise
                        // eventSelected stays null.
                        eventSelected = mAthlete.getEvent();
                        if(mAthlete.getEvents() != null) {
                            if(eventSelected == null) {
                                for (AthleteEvent athleteEvent : mAthlete.getEvents()) {
                                    if(StringUtils.isEqual(athleteEvent.getEvent(), GlobalVariables.event)){
                                        eventSelected = GlobalVariables.event;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    getIntervals();
                    populateEventSelector();
                    getCards();
                }

                @Override
                public void onFailure(String msg, int code) {
                    hideLoading();
                }
            });
        }
    }

    @UiThread
    protected void populateEventSelector(){
        if(mAthlete != null){
            // The event selector shows only for athletes entered in more than one event.
            if(mAthlete.getEvents() != null && mAthlete.getEvents().size() > 1){
                eventComboBox.setVisibility(View.VISIBLE);
                eventComboBox.setText(eventSelected);
            } else eventComboBox.setVisibility(View.GONE);
        } else eventComboBox.setVisibility(View.GONE);
    }

    private void getCards(){
       athleteService.getAthleteCard(athleteId, GlobalVariables.race, new UnifiedDefaultCallback<AthleteCardResponse>() {
           @Override
           public void onResult(boolean success, AthleteCardResponse response, String msg, int code) {
                       // On failure or empty data the previous athleteCards stay in place and no
                       // distance requests are made; otherwise the chip distances start from index
                       // 0.
                       if (success && response.getData() != null) {
                           athleteCards = response.getData();
                           fixLiteral(athleteCards);
                           getSumKM(mAthlete.getChip(), 0, athleteCards);
                       }
           }
       });
    }

    /**
     * Builds a non-translatable card whose value is the raw distance as text, e.g. 42 becomes
     * "42"; it is appended after fixLiteral has run, so its literals are shown as given.
     */
    private void addSumKM(ArrayList<AthleteCard> athleteCards, Long data) {
        CardItem key = new CardItem();
        key.setTranslatable(false);
        key.setLiteral(getString(R.string.vl_sum_of_km));
        CardItem value = new CardItem();
        value.setTranslatable(false);
        value.setLiteral(String.valueOf(data));
        AthleteCard card = new AthleteCard();
        card.setKey(key);
        card.setValue(value);
        athleteCards.add(card);
    }

    // Requests the distance of each chip in turn, then shows the cards tab
    private void getSumKM(final List<String> chips, final int i, final ArrayList<AthleteCard> athleteCards){
        // Recurses one chip at a time; a null chip list or an index past the end goes straight to
        // showing the cards tab.
        if(chips != null && i < chips.size()){
           athleteService.getAthleteDistanceByChip(GlobalVariables.race, chips.get(i), new UnifiedDefaultCallback<AthleteDistance>() {
               @Override
               public void onResult(boolean success, AthleteDistance response, String msg, int code) {
                               if (success)
                                   if (response != null) {
                                       if (response.getData() != null) {
                                           addSumKM(athleteCards, response.getData());
                                       }
                                   }
                               // Each reply, failed or not, moves on to the next chip, so requests
                               // run one after another and cards are added in chip order; with two
                               // chips where only the second returns data, one distance card is
                               // added.
                               getSumKM(chips, i + 1,athleteCards);
               }
           });
        }else {
           populateSwitchWithCards(athleteCards);
        }
    }

    @UiThread
    protected void populateSwitchWithCards(ArrayList<AthleteCard> cards) {
        // The third tab is added only when there is at least one card and the fragment is still
        // added, since getResources needs an attached fragment; the cards tab on show is redrawn.
        if(cards != null && cards.size() > 0 && switchTable != null && isAdded()){
            // Setting these tab texts adds the third, cards tab to the switch.
            switchTable.setTabTexts(getResources().getStringArray(R.array.classification_tabs_extended));
            if(mPosition == 2){
                setCardsOfAthlete(cards);
            }
        }
    }


    /**
     * Replaces each card's key and value with the translated ones in place, using the current
     * context; a null list is left alone.
     */
    private void fixLiteral(ArrayList<AthleteCard> data){
        if(data != null){
            Translator translator = new Translator();
            Context context = getContext();
            for (AthleteCard card : data) {
                AthleteCard litAthleteCard = translator.translate(context, card);
                card.setKey(litAthleteCard.getKey());
                card.setValue(litAthleteCard.getValue());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Unsubscribes only when an athlete id was given; any exception is printed rather than
            // thrown so destruction completes.
            if(athleteId != null)
                socketService.unsubscribeAthlete(GlobalVariables.race, athleteId, onAthleteSubscription);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the times tab from the intervals field and mRanking on the UI thread; nothing happens
     * when the fragment has no activity.
     */
    private void setTimesOfAthlete(final HashMap<String, Ranking> times) {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetTable();
                    // The header sums only main legs, while the body below lists every leg.
                    Map<Leg, List<Interval>> header = getIntervalsByLegs(intervals, true);
                    setHeaderTableTimes(header);
                    Map<Leg, List<Interval>> mapIntervalByLegs = getIntervalsByLegs(intervals, false);
                    for (Leg leg : orderLegs(mapIntervalByLegs.keySet())) {
                        setTime(leg, mapIntervalByLegs.get(leg));
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * Copies the set into a list and sorts it by leg order with null orders first, so tables show
     * legs in race order regardless of the HashMap's key order.
     */
    private List<Leg> orderLegs(Set<Leg> list){
        List<Leg> retorno = new ArrayList<>(list);
        Collections.sort(retorno, new Comparator<Leg>() {
            @Override
            public int compare(Leg o1, Leg o2) {
                if (o1.getOrder() == null && o2.getOrder() == null) {
                    return 0;
                } else if (o1.getOrder() == null && o2.getOrder() != null) {
                    return -1;
                } else if (o1.getOrder() != null && o2.getOrder() == null) {
                    return 1;
                }

                return o1.getOrder().compareTo(o2.getOrder());
            }
        });
        return retorno;
    }

    private void resetTable(){
        if(table != null){
            table.removeAllViews();
        }
    }

    /**
     * Groups intervals by leg name: the first Leg object seen for a name becomes the key and later
     * intervals with that name join its list, keeping input order. Intervals without a leg are
     * skipped, and with main true only legs whose main flag is TRUE count. Example: swim, bike,
     * bike intervals give two keys, the bike one holding two intervals.
     */
    private Map<Leg, List<Interval>> getIntervalsByLegs(List<Interval> intervals, boolean main){
        Map<Leg, List<Interval>> mapIntervalByLegs = new HashMap<>();
        if(intervals != null){
            for (Interval interval : intervals) {
                if(interval.getLeg() != null){
                    if(!main || Boolean.TRUE.equals(interval.getLeg().getMain())){
                        List<Interval> listIntervals = null;
                        // Legs are grouped by name
                        for (Leg leg : orderLegs(mapIntervalByLegs.keySet())) {
                            // Two null names count as the same leg; otherwise names are compared
                            // with equals.
                            if((leg.getName() == null && interval.getLeg().getName() == null) || (leg.getName() != null && leg.getName().equals(interval.getLeg().getName()))){
                                listIntervals = mapIntervalByLegs.get(leg);
                                break;
                            }
                        }
                        if(listIntervals == null){
                            listIntervals = new ArrayList<>();
                            mapIntervalByLegs.put(interval.getLeg(), listIntervals);
                        }
                        listIntervals.add(interval);
                    }
                }
            }
        }
        return mapIntervalByLegs;
    }

    /**
     * For each leg, maps the ranking found under each interval's name to that interval. Intervals
     * without a ranking all go under the null key, so a leg keeps at most one of them, and later
     * iteration follows HashMap order rather than interval order.
     */
    private Map<Leg, Map<Ranking, Interval>> getRankingByLegs(Map<String,Ranking> rankings, List<Interval> intervals, boolean main){
        Map<Leg, Map<Ranking, Interval>> mapRankingByLegs = new HashMap<>();
        Map<Leg, List<Interval>> mapIntervalByLegs = getIntervalsByLegs(intervals, main);
        for(Leg leg : mapIntervalByLegs.keySet()){
            Map<Ranking, Interval> mapIntervals = new HashMap<>();
            for (Interval interval: mapIntervalByLegs.get(leg)) {
                mapIntervals.put(rankings.get(interval.getName()), interval);
            }
            mapRankingByLegs.put(leg, mapIntervals);
        }
        return mapRankingByLegs;
    }

    /**
     * With header true, swim, bike and run use black icons and otherwise coloured ones; btt, trail
     * and triathlon use the same icon either way. Null or other types give 0, which callers treat
     * as no icon.
     */
    private int getLegResourceImage(String type, boolean header) {
       if(type != null) {
           switch (type) {
               case "swim":
                   return header ? R.drawable.vl_swim_black : R.drawable.vl_swim_color;
               case "bike":
                   return header ? R.drawable.vl_bike_black : R.drawable.vl_bike_color;
               case "run":
                   return header ? R.drawable.vl_run_black : R.drawable.vl_run_color;
               case "btt":
                   return R.drawable.vl_btt_black;
               case "trail":
                   return R.drawable.vl_trail_black;
               case "triathlon":
                   return R.drawable.vl_triathlon_black;
           }
       }
        return 0;
    }

    /**
     * Sums, in milliseconds, the ranking times of the given intervals; an interval with no ranking
     * or no time adds nothing, and with no rankings loaded the result is 0, which the header shows
     * as "-".
     */
    private long getIntervalsTotalTime(List<Interval> intervals){
        long sum = 0;
        if(mRanking != null){
            for (Interval interval : intervals) {
                Ranking ranking = mRanking.get(interval.getName());
                if(ranking != null && ranking.getTime() != null){
                    sum = sum + ranking .getTime();
                }
            }
        }
        return sum;
    }

    // Average weighted by each interval's share of the total distance
    private double getIntervalsAverage(List<Interval> intervals){
        double totalKm = 0;
        for (Interval interval : intervals) {
            try {
                totalKm = totalKm + Double.parseDouble(interval.getDistance());
            }catch(Exception e){
                Log.e(FragmentClassificationAthleteExtended.class.toString(),"Error parsing distance");
            }
        }
        double average = 0;
        for (Interval interval : intervals) {
            Ranking ranking =  mRanking == null ? null : mRanking.get(interval.getName());
            double km;
            try {
                km = Double.parseDouble(interval.getDistance());
            }catch(Exception e){
                km = 0;
            }
            if(ranking != null && totalKm > 0){
                // Each interval's average counts by its share of the leg distance. Example:
                // intervals of 10 km at 4.0 and 30 km at 5.0 give 4.0*0.25 + 5.0*0.75 = 4.75. An
                // interval whose distance fails to parse counts as 0 km, and if no distance parses
                // the average stays 0.
                average = average + (ranking.getAverage() * (km / totalKm));
            }
        }
        return average;
    }

    /**
     * Builds one summary row holding a sub-row per main leg, with its icon or name, total time and
     * weighted average, and the overall total from the leader time at the end.
     */
    private void setHeaderTableTimes(Map<Leg, List<Interval>> listMap) {
        View row;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        row = inflater.inflate(R.layout.vl_header_table_times_extended, table, false);
        TextView textViewTotalTime = row.findViewById(R.id.textViewTotalTime);
        LinearLayout linearLayoutMainLegs = row.findViewById(R.id.linearLayoutMainLegs);
        for (Leg leg : orderLegs(listMap.keySet())) {
            List<Interval> intervals = listMap.get(leg);
            long totalLeg = getIntervalsTotalTime(intervals);
            if(Boolean.TRUE.equals(leg.getMain())){
                int colorLeg = strToColor(leg.getColor());
                View rowLeg = inflater.inflate(R.layout.vl_item_header_table_times_extended, table, false);
                ImageView imageViewLegType = rowLeg.findViewById(R.id.imageViewLegType);
                int imageDrawable = getLegResourceImage(leg.getType(), true);
                // Without an icon for the leg type, the leg name is shown in the leg colour
                // instead.
                if(imageDrawable == 0){
                    TextView textViewLegName = rowLeg.findViewById(R.id.textViewLegName);
                    textViewLegName.setText(leg.getName());
                    textViewLegName.setVisibility(View.VISIBLE);
                    textViewLegName.setTextColor(colorLeg);
                    imageViewLegType.setVisibility(View.GONE);
                }else {
                    imageViewLegType.setImageResource(imageDrawable);
                    ImageViewCompat.setImageTintList(imageViewLegType, ColorStateList.valueOf(colorLeg));
                }
                TextView textViewTimeTotal =  rowLeg.findViewById(R.id.textViewTimeTotal);
                textViewTimeTotal.setText(totalLeg <= 0 ? "-" : TimesUtil.convertMillisInHours(totalLeg));

                double averageLeg = getIntervalsAverage(intervals);
                TextView textViewTimeAverage =  rowLeg.findViewById(R.id.textViewTimeAverage);
                // The unit of the average comes from the first interval's average type (e.g.
                // "bike"), falling back to the leg type only for an empty list; an unknown type or
                // an average of 0 or less shows "-".
                textViewTimeAverage.setText(averageLeg <= 0 ? "-" : convertAverage(averageLeg,intervals.size() > 0 ? intervals.get(0).getAverage() : leg.getType()));

                linearLayoutMainLegs.addView(rowLeg);
            }
        }
        long timeTotal = 0;
        // The overall total is the leader time; a null leader or time gives 0, shown as "-".
        if(mAthlete.getLeader() != null){
            timeTotal = mAthlete.getLeader().getTime() == null ? 0 : mAthlete.getLeader().getTime();
        }
        textViewTotalTime.setText(timeTotal <= 0 ? "-" : TimesUtil.convertMillisInHours(timeTotal));
        table.addView(row);
    }

    /**
     * Known gender values get localised labels; any other value, null included, is shown as it is.
     */
    private String getAthleteGender() {
       String gender = mAthlete.getGender();
       if("male".equals(gender)) return getString(R.string.classification_male);
       if("female".equals(gender)) return getString(R.string.classification_female);
        return gender;
    }


    /**
     * Parses strings such as "#FF0000" with Color.parseColor; null, empty or unparsable values
     * fall back to black.
     */
    private int strToColor(String color) {
        if(color != null && color.length() > 0){
            try{
                return Color.parseColor(color);
            }catch (Exception e){
                return getResources().getColor(R.color.black);
            }
        } else return getResources().getColor(R.color.black);
    }

    /**
     * A position of 0 means none and shows "-"; 3 shows "3".
     */
    private String strToCategoryPos(int cat){
        if(cat == 0) return "-";
        else return String.valueOf(cat);
    }

    /**
     * Builds the ranking summary row: overall, gender and category positions from the leader, the
     * gender label and category, then a sub-row per main leg with positions from a ranking of that
     * leg.
     */
    private void setHeaderTableRanking(Map<Leg, Map<Ranking, Interval>> listMapRanking) {
        View row;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        row = inflater.inflate(R.layout.vl_header_table_ranking_extended, table, false);
        TextView textViewGeneralPos = row.findViewById(R.id.textViewGeneralPos);
        textViewGeneralPos.setText(strToCategoryPos(mAthlete.getLeader() == null ? 0 : mAthlete.getLeader().getPos()));
        TextView textViewGenderPos = row.findViewById(R.id.textViewGenderPos);
        textViewGenderPos.setText(strToCategoryPos(mAthlete.getLeader() == null ? 0 : mAthlete.getLeader().getPosGen()));
        TextView textViewGender =  row.findViewById(R.id.textViewGender);
        textViewGender.setText(getAthleteGender());
        TextView textViewCatPos = row.findViewById(R.id.textViewCatPos);
        textViewCatPos.setText(strToCategoryPos(mAthlete.getLeader() == null ? 0 : mAthlete.getLeader().getPosCat()));
        TextView textViewCat1 = row.findViewById(R.id.textViewCat);
        textViewCat1.setText(mAthlete.getCategory());
        TextView textViewCat2 = row.findViewById(R.id.textViewCatList);
        textViewCat2.setText(mAthlete.getCategory());
        List<Leg> listLegs = orderLegs(listMapRanking.keySet());
        LinearLayout linearLayoutMainLegs = row.findViewById(R.id.linearLayoutMainLegs);
        for (Leg leg : listLegs){
            // Legs with no intervals are skipped.
            if(listMapRanking.get(leg).size() == 0){
                continue;
            }
            // Takes the first key the HashMap yields, so for a leg with several intervals which
            // interval's ranking is shown depends on hash order; a null ranking shows "-" in every
            // column.
            Ranking ranking = listMapRanking.get(leg).keySet().iterator().next();
            if(Boolean.TRUE.equals(leg.getMain())){
                View rowLeg = inflater.inflate(R.layout.vl_item_header_table_ranking_extended, table, false);
                int drawableResource = getLegResourceImage(leg.getType(), true);
                int colorLeg = strToColor(leg.getColor());
                ImageView imageViewLegType = rowLeg.findViewById(R.id.imageViewLegType);
                if(drawableResource == 0){
                    TextView textViewLegName = rowLeg.findViewById(R.id.textViewLegName);
                    textViewLegName.setText(leg.getName());
                    textViewLegName.setVisibility(View.VISIBLE);
                    textViewLegName.setTextColor(colorLeg);
                    imageViewLegType.setVisibility(View.GONE);
                }else {
                    imageViewLegType.setImageResource(drawableResource);
                    ImageViewCompat.setImageTintList(imageViewLegType, ColorStateList.valueOf(colorLeg));
                }
                TextView textViewGeneralPosLeg = rowLeg.findViewById(R.id.textViewGeneralPos);
                textViewGeneralPosLeg.setText(ranking == null ? "-" : String.valueOf(ranking.getPos()));
                TextView textViewGenderPosLeg = rowLeg.findViewById(R.id.textViewGenderPos);
                textViewGenderPosLeg.setText(ranking == null ? "-" : String.valueOf(ranking.getPosGen()));
                TextView textViewCatPosLeg = rowLeg.findViewById(R.id.textViewCatPos);
                textViewCatPosLeg.setText(ranking == null ? "-" : String.valueOf(ranking.getPosCat()));
                linearLayoutMainLegs.addView(rowLeg);
            }
        }
        table.addView(row);
    }

    /**
     * Returns the race event named like eventSelected; with no match, or before the athlete loads,
     * it falls back to the event at GlobalVariables.posEvent, and returns null when race data or
     * events are missing.
     */
    private Event getAthleteEvent(){
        if(race != null){
            if(race.getDataRace() != null){
                if(race.getDataRace().getEvents() != null){
                    if(mAthlete != null){
                        for (Event event : race.getDataRace().getEvents()) {
                            if(event.getName().equals(eventSelected)){
                                return event;
                            }
                        }
                    }
                    return race.getDataRace().getEvents().get(GlobalVariables.posEvent);
                }
            }
        }
        return null;
    }

    /**
     * The last split in the interval's list, or null when the interval or its split list is null
     * or empty.
     */
    private Split getLastSplit(Interval i){
        if(i != null){
            if(i.getSplits() != null){
                if(i.getSplits().size() > 0){
                    return i.getSplits().get(i.getSplits().size() - 1);
                }
            }
        }
        return null;
    }

    // The split with the greatest distance is taken as the finish line
    private Split getSplitMeta(){
        if(race != null){
            Event event = getAthleteEvent();
            if(event != null){
                Split biggest = null;
                for (Split split : event.getSplits()) {
                    // The strict comparison keeps the first split when two share the greatest
                    // distance.
                    if(biggest == null || biggest.getSomeDistance() < split.getSomeDistance()){
                        biggest = split;
                    }
                }
                return biggest;
            }
        }
        return null;
    }

    /**
     * Adds a leg title row and a column header row, then one row per interval with partial time,
     * aggregated time, pace and a video replay button.
     */
    private void setTime(Leg leg, List<Interval> intervals) {
        View row, row2;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int colorLeg = strToColor(leg.getColor());
        row = inflater.inflate(R.layout.vl_header_table_times_leg_title, table, false);
        int legType = getLegResourceImage(leg.getType(), false);
        ImageView imageViewLegType = row.findViewById(R.id.imageViewLegType);
        if(legType == 0){
            imageViewLegType.setVisibility(View.GONE);
        }else {
            imageViewLegType.setImageResource(legType);
            ImageViewCompat.setImageTintList(imageViewLegType, ColorStateList.valueOf(colorLeg));
        }
        TextView textViewLegName = row.findViewById(R.id.textViewLegName);
        textViewLegName.setText(leg.getName());
        textViewLegName.setTextColor(colorLeg);

        row2 = inflater.inflate(R.layout.vl_header_table_times_leg, table, false);
        table.addView(row);
        table.addView(row2);
        for (Interval interval : intervals) {
            Ranking ranking = mRanking == null ? null : mRanking.get(interval.getName());
            TableRow intervalRow = (TableRow) inflater.inflate(R.layout.vl_item_table_times_leg, table, false);
            TextView textViewInterval = intervalRow.findViewById(R.id.textViewInterval);
            textViewInterval.setText(interval.getName());
            if(ranking != null){
                long timePartial = 0;
                long timeAggregated = 0;
                // The aggregated time is the greatest parsed time among the athlete's times
                // matching the interval's splits; e.g. "600000" and "1200000" give 1200000.
                // Unparsable times are skipped, and with no match it stays 0.
                for (Split split : interval.getSplits()) {
                    Time appTime = getTimeBySplitName(split.getName());
                    if(appTime != null) {
                        if(appTime.getTime() != null){
                            try{
                                long t = Long.parseLong(appTime.getTime());
                                if(t > timeAggregated) timeAggregated = t;
                            }catch (Exception e){

                            }
                        }
                    }
                }
                // The partial time is the interval's own ranking time, 0 when absent.
                timePartial = ranking.getTime() == null ? 0 : ranking.getTime();

                TextView textViewPartial = intervalRow.findViewById(R.id.textViewPartial);
                textViewPartial.setText(TimesUtil.convertMillisInHours(timePartial));

                TextView textViewAggregated = intervalRow.findViewById(R.id.textViewAggregated);
                textViewAggregated.setText(TimesUtil.convertMillisInHours(timeAggregated));

                TextView textViewRithm = intervalRow.findViewById(R.id.textViewRithm);
                // The pace unit follows the interval's average type, giving "-" for unknown types.
                textViewRithm.setText(convertAverage(ranking.getAverage(),interval.getAverage()));
            }


            View repeatButton = intervalRow.findViewById(R.id.buttonRepeatVideo);
            Split lastSplit = getLastSplit(interval);
            // The button needs a ranking, since its id and time build the video URL, and a last
            // split flagged for video repeat.
            if(ranking != null && lastSplit != null && Boolean.TRUE.equals(lastSplit.getVideoRepeat())){
                final String splitName = lastSplit.getName();
                final String splitVideo = lastSplit.getPhysicalLocation();
                repeatButton.setVisibility(View.VISIBLE);
                repeatButton.setOnClickListener(view -> {
                    Split splitMeta = getSplitMeta();
                    // Analytics tells a tap on the finish split, matched by name ignoring case,
                    // apart from any other split.
                    if(splitName != null && splitMeta != null && splitName.toUpperCase().equals(splitMeta.getName().toUpperCase())){
                        analyticsService.eventAthleteTapVideoMeta();
                    } else analyticsService.eventAthleteTapVideoRep();
                    openVideoPlayer(splitVideo, ranking);
                });
            } else {
                repeatButton.setVisibility(View.GONE);
            }

            table.addView(intervalRow);
            // The row is added before shading, so the count after adding decides: on an empty
            // table the title and header make the first interval row the third child, which is
            // shaded, and the fourth is not.
            setTableColors(intervalRow);
        }
    }

    private void openVideoPlayer(String splitVideo, Ranking ranking) {
        // A null permission response opens the video at once; otherwise the pending video is
        // stored and the action-binding screen is started for a result.
        appService.havePermission(GlobalVariables.race,getString(R.string.display_language), "athlete_videorepetition", new UnifiedDefaultCallback<CVActionBinding>() {
            @Override
            public void onResult(boolean success, CVActionBinding response, String msg, int code) {
                            if(response == null) {
                                openVideoPlayerAux(splitVideo, ranking);
                            } else {
                                openVideoPhysicalLocation = splitVideo;
                                openVideoTime = ranking;
                                ActivityActionBinding_.intent(FragmentClassificationAthleteExtended.this).actionBinding(response).raceSlug(GlobalVariables.race).token(analyticsService.getToken()).actionTarget("athlete_videorepetition").startForResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP);
                            }
            }
        });
    }

    /**
     * Only RESULT_OK opens the stored video; any other result drops it.
     */
    @OnActivityResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP)
    protected void onRequestActionBindingVideoRep(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            openVideoPlayerAux(openVideoPhysicalLocation, openVideoTime);
        }
    }

    private void openVideoPlayerAux(String splitVideo, Ranking ranking) {
        // The video URL joins race, video location, ranking id and raw time, falling back to the
        // ranking time when raw time is null; the share URL uses race, athlete id and location.
        ActivityVideoPlayer_.intent(this).url(Constants.BASEURL.BASE + "races/" + GlobalVariables.race + "/video/" + splitVideo + "/" + ranking.getId() + "/" + (ranking.getRawTime() == null ? String.valueOf(ranking.getTime()) : String.valueOf(ranking.getRawTime()))).shareUrl(Constants.BASEURL.BASE_SHARING + "video/" + GlobalVariables.race + "/" + mAthlete.getId() + "/" + splitVideo).start();
    }

    /**
     * Matches a time by its map key or by its split field and returns the first match in map
     * iteration order, or null when the athlete has no times.
     */
    private Time getTimeBySplitName(String splitName) {
        if(mAthlete.getTimes() != null){
            for (String key : mAthlete.getTimes().keySet()) {
                if(splitName.equals(key) || splitName.equals(mAthlete.getTimes().get(key).getSplit())){
                    return mAthlete.getTimes().get(key);
                }
            }
        }
        return null;
    }

    private void setTableColors(TableRow row) {
        if (table.getChildCount() % 2 != 0) row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_four));
    }


    /**
     * Adds the same title row and a ranking column header, then per ranking the interval name and
     * overall, gender and category positions in the columns the times tab uses; a null ranking
     * shows only the name. Rows follow HashMap order.
     */
    private void setRanking(Leg leg, Map<Ranking, Interval> rankingIntervalMap) {
        View row, row2;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int colorLeg = strToColor(leg.getColor());
        row = inflater.inflate(R.layout.vl_header_table_times_leg_title, table, false);
        int legType = getLegResourceImage(leg.getType(), false);
        ImageView imageViewLegType = row.findViewById(R.id.imageViewLegType);
        if(legType == 0){
            imageViewLegType.setVisibility(View.GONE);
        }else {
            imageViewLegType.setImageResource(legType);
            ImageViewCompat.setImageTintList(imageViewLegType, ColorStateList.valueOf(colorLeg));
        }
        TextView textViewLegName = row.findViewById(R.id.textViewLegName);
        textViewLegName.setText(leg.getName());
        textViewLegName.setTextColor(colorLeg);

        row2 = inflater.inflate(R.layout.vl_header_table_ranking_leg, table, false);
        table.addView(row);
        table.addView(row2);
        if(rankingIntervalMap != null){
            for (Ranking ranking : rankingIntervalMap.keySet()) {
                TableRow intervalRow = (TableRow) inflater.inflate(R.layout.vl_item_table_times_leg, table, false);
                TextView textViewInterval = intervalRow.findViewById(R.id.textViewInterval);
                textViewInterval.setText(rankingIntervalMap.get(ranking).getName());
                if(ranking != null) {
                    TextView textViewPartial = intervalRow.findViewById(R.id.textViewPartial);
                    textViewPartial.setText(String.valueOf(ranking.getPos()));
                    TextView textViewAggregated = intervalRow.findViewById(R.id.textViewAggregated);
                    textViewAggregated.setText(String.valueOf(ranking.getPosGen()));
                    TextView textViewRithm = intervalRow.findViewById(R.id.textViewRithm);
                    textViewRithm.setText(String.valueOf(ranking.getPosCat()));
                }
                table.addView(intervalRow);
                setTableColors(intervalRow);
            }
        }
    }

    /**
     * Maps swim, bike and run to the matching DistanceUtils formatter; null, empty or any other
     * type gives "-".
     */
    private String convertAverage(double average, String type) {
        if(type != null && type.length() > 0){
            switch (type){
                case "swim":
                    return DistanceUtils.convertAverageSwimming(average);
                case "bike":
                    return DistanceUtils.convertAverageBike(average);
                case "run":
                    return DistanceUtils.convertAverageRunning(average);
            }
        }
        return "-";
    }

    @Override
    public void setAppService(AppService appService) {
        this.appService = appService;
    }

    @Override
    public void setAppUserService(AppUserService appUserService) {
        this.appUserService = appUserService;
    }

    @Click
    protected void eventComboBoxClicked() {
        ArrayList<String> items = new ArrayList<>();
        int currentEventIndex = -1;
        if(mAthlete != null && mAthlete.getEvents() != null) {
            for (int i = 0; i < mAthlete.getEvents().size(); i++) {
                AthleteEvent event = mAthlete.getEvents().get(i);
                items.add(event.getEvent());
                if (StringUtils.isEqual(eventSelected, event.getEvent())) {
                    currentEventIndex = i;
                }
            }
        }

        BottomList bottom = new BottomList();
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
        bottom.showBottomListview(mBottomSheetDialog, getContext(), items, (s, index) -> {
            mBottomSheetDialog.cancel();
            // The picked index maps back into the athlete's events because items were built in
            // that same order; getDataAthlete then reuses mAthlete and reloads intervals for the
            // new event.
            eventSelected = mAthlete.getEvents().get(index).getEvent();
            eventComboBox.setText(eventSelected);
            getDataAthlete();
        }, currentEventIndex);
    }
}
