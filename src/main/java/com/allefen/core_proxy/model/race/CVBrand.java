package com.allefen.core_proxy.model.race;

import java.io.Serializable;

/**
 * A banner of the race app config: how it is drawn (type and its data), where it goes and the
 * link it opens.
 */
public class CVBrand implements Serializable {

    /**
     * The underscored names match the JSON keys, so renaming a field breaks its mapping.
     */
    private String type;
    private String type_data;
    /**
     * link and title have no setters. Only deserialization fills them.
     */
    private String link;
    private String bg_color;
    private String location;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_data() {
        return type_data;
    }

    public void setType_data(String type_data) {
        this.type_data = type_data;
    }

    public String getLink() {
        return link;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }
}
