package com.allefen.core_proxy.model.race;

/**
 * Answer of the race app-config API: a status, the race and its app config.
 */
public class CVAppRaceResponse {

    private String status;
    private Data data;

    /**
     * True when the status is "ok" and, if asked, the answer carries data.
     */
    public boolean isOk(boolean withData) {
        // "ok".equals keeps a null status false. A status of ok with no data passes isOk(false)
        // but fails isOk(true).
        return "ok".equals(status) && (!withData || data != null);
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Race race;
        /**
         * Named after the JSON key, because the field maps by name.
         */
        private CVAppConfig app_config;

        public Race getRace() {
            return race;
        }

        public CVAppConfig getApp_config() {
            return app_config;
        }
    }

    public static class Race {
        /**
         * Boolean, so a missing value stays null and must not be unboxed unchecked.
         */
        private Boolean validatePhotos;

        /** True when uploaded photos wait for moderation. */
        public Boolean getValidatePhotos() {
            return validatePhotos;
        }
    }
}
