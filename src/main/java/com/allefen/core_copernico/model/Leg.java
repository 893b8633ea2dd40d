/*
 * Describes a leg that an Interval belongs to. Every field is a String or a boxed value, so any of
 * them may be null.
 */
package com.allefen.core_copernico.model;

public class Leg {

    private String name;
    private Integer order;
    private Boolean main;
    private String color;
    private String type;

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public Boolean getMain() {
        return main;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
