package com.allefen.core_sportmaniacs.model.inscription;

import java.util.List;

/**
 * The inscription form of an event: its base price and its fields, grouped in steps.
 */
public class Form {

    /**
     * The base price, before any option's price is added.
     */
    private PriceForm price;
    private List<Field> fields;

    public PriceForm getPrice() {
        return price;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * One question of the form, asked in the step its group names.
     */
    public static class Field {
        private String name;
        private String type;
        private String group;
        /**
         * Gson leaves this false when the key is absent, so such fields count as optional.
         */
        private boolean required;
        private List<Option> options;
        private FieldDependency dependency;

        public String getName() {
            return name;
        }

        public List<Option> getOptions() {
            return options;
        }

        /** The field asked only when another one holds a value, or null. */
        public FieldDependency getDependency() {
            return dependency;
        }
    }

    /**
     * An answer to pick; with a base of 15 and an option priced 4, picking it gives 19.
     */
    public static class Option {
        private String value;
        private PriceForm price;

        public String getValue() {
            return value;
        }

        /** What picking this option adds to the price, or null. */
        public PriceForm getPrice() {
            return price;
        }
    }
}
