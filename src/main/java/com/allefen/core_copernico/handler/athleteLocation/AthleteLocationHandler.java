package com.allefen.core_copernico.handler.athleteLocation;

import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Time;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;

/**
 * Speeds from an athlete's passing data: the average of the interval ending at the given split,
 * else the distance covered over the time at the last split seen, else the leader's average.
 */
public class AthleteLocationHandler implements IAthleteLocationHandler {

    /**
     * The services are taken for position lookups; speeds come from the athlete's own data.
     */
    public AthleteLocationHandler(AthleteLocationService athleteLocationService, AthleteService athleteService) {
    }

    @Override
    public double getSpeedBasedOnSplits(DataAthlete athlete, String previousSplitName) {
        if (athlete == null) {
            return 0;
        }
        // Ranking averages are km/h; dividing by 3.6 gives m/s, e.g. 36 km/h becomes 10 m/s.
        Ranking ranking = previousSplitName == null || athlete.getRankings() == null ? null : athlete.getRankings().get(previousSplitName);
        if (ranking != null && ranking.getAverage() > 0) {
            return ranking.getAverage() / 3.6;
        }
        // Fallback: metres covered over the last split's ms turned to seconds, e.g. 5000 m at
        // 1500000 ms gives about 3.33 m/s.
        Time last = athlete.getLast_split_seen() == null || athlete.getTimes() == null ? null : athlete.getTimes().get(athlete.getLast_split_seen());
        if (last != null && athlete.getDistance() > 0 && Long.parseLong(last.getTime()) > 0) {
            return athlete.getDistance() / (Long.parseLong(last.getTime()) / 1000.0);
        }
        // Last resort is the leader's km/h average, converted the same way; 0 without a leader.
        return athlete.getLeader() == null ? 0 : athlete.getLeader().getAverage() / 3.6;
    }
}
