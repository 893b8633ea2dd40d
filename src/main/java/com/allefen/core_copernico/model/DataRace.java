/*
 * Every field is read-only from outside. The two query methods check for null before they index a
 * list, so a race with missing lists gives false or -1 instead of throwing.
 */
package com.allefen.core_copernico.model;

import java.util.List;

/**
 * A race's configuration: its events and media.
 */
public class DataRace {

    /**
     * MapService stores this slug and uses it as the race argument for its athlete lookups.
     */
    private String slug;
    private String name;
    private Integer athletes;
    private Twitter twitter;
    private List<Video> videos;
    private List<Event> events;

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of athletes sharing their position.
     */
    public Integer getAthletes() {
        return athletes;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Returns false for a null list, an out-of-range index, or a finished flag that is null or
     * false. For example, hasEnded(2) on a race with two events is false.
     */
    public boolean hasEnded(int posEvent) {
        return events != null && posEvent >= 0 && posEvent < events.size()
                && Boolean.TRUE.equals(events.get(posEvent).getFinished());
    }

    /**
     * The index of the first visible video, -1 if none.
     */
    public int getPosFirstVideoVisible() {
        // A null list also gives -1, and a video whose visible flag is null counts as hidden.
        for (int i = 0; videos != null && i < videos.size(); i++) {
            if (Boolean.TRUE.equals(videos.get(i).getVisible())) {
                return i;
            }
        }
        return -1;
    }

    public static class Twitter {
        private String hashtag;

        public String getHashtag() {
            return hashtag;
        }
    }

    public static class Video {
        private Boolean visible;
        private String url;

        public Boolean getVisible() {
            return visible;
        }

        public String getUrl() {
            return url;
        }
    }
}
