/*
 * Holds one race's branding: the race id, the splash, seven colour strings and two optional flags.
 * copy() builds a separate instance with every field carried over, so a caller can overwrite
 * colours on the copy and mark it with fromResources without touching the instance kept inside the
 * profile. Only the colours, dark mode and fromResources have setters; race id, splash and
 * hide_statistics have none here.
 */
package com.allefen.view_commons.model;

import java.io.Serializable;

/**
 * Branding of the app for one race (splash and colours "#AARRGGBB"), from the app profile.
 */
public class AppAssets implements Serializable {

    private String race_id;
    private String splash;
    private String primaryColor;
    private String accentColor;
    private String mainColor;
    private String darkGreyColor;
    private String darkestGreyColor;
    private String lightColor;
    private String lightestGreyColor;
    /**
     * Boxed, so it is null when no value was given; isDark_mode() returns it as is, and unboxing a
     * null into a boolean throws NullPointerException.
     */
    private Boolean dark_mode;
    private Boolean hide_statistics;
    /** True when at least one colour was filled from the app's resources. */
    private boolean fromResources;

    /**
     * Every field is a String, a Boolean or a boolean, all immutable, so this member-by-member
     * copy shares nothing a setter could change: setPrimaryColor on the copy leaves the original's
     * colour as it was.
     */
    public AppAssets copy() {
        AppAssets copy = new AppAssets();
        copy.race_id = race_id;
        copy.splash = splash;
        copy.primaryColor = primaryColor;
        copy.accentColor = accentColor;
        copy.mainColor = mainColor;
        copy.darkGreyColor = darkGreyColor;
        copy.darkestGreyColor = darkestGreyColor;
        copy.lightColor = lightColor;
        copy.lightestGreyColor = lightestGreyColor;
        copy.dark_mode = dark_mode;
        copy.hide_statistics = hide_statistics;
        copy.fromResources = fromResources;
        return copy;
    }

    public String getRace_id() {
        return race_id;
    }

    public String getSplash() {
        return splash;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getDarkGreyColor() {
        return darkGreyColor;
    }

    public void setDarkGreyColor(String darkGreyColor) {
        this.darkGreyColor = darkGreyColor;
    }

    public String getDarkestGreyColor() {
        return darkestGreyColor;
    }

    public void setDarkestGreyColor(String darkestGreyColor) {
        this.darkestGreyColor = darkestGreyColor;
    }

    public String getLightColor() {
        return lightColor;
    }

    public void setLightColor(String lightColor) {
        this.lightColor = lightColor;
    }

    public String getLightestGreyColor() {
        return lightestGreyColor;
    }

    public void setLightestGreyColor(String lightestGreyColor) {
        this.lightestGreyColor = lightestGreyColor;
    }

    public Boolean isDark_mode() {
        return dark_mode;
    }

    public void setDark_mode(Boolean dark_mode) {
        this.dark_mode = dark_mode;
    }

    /**
     * Like dark_mode, null when unset.
     */
    public Boolean getHide_statistics() {
        return hide_statistics;
    }

    public boolean isFromResources() {
        return fromResources;
    }

    public void setFromResources(boolean fromResources) {
        this.fromResources = fromResources;
    }
}
