package com.allefen.view_selector.service;

import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;
import com.allefen.view_selector.view.ActivityRaceSelector;

/**
 * Claims the pushes that arrive while the race selector is on screen: the push's race is opened
 * live from there at once, with the push data.
 */
public class NotificationService {

    /**
     * Claims the push only when a selector is resumed and the push carries an intent with a race;
     * false leaves the push unclaimed.
     */
    public boolean manageNotification(NotificationInfo notification) {
        ActivityRaceSelector screen = ActivityRaceSelector.shown();
        NotificationData data = notification.getIntent() == null ? null
                : NotificationConverter.getNotificationData(notification.getIntent());
        if (screen == null || data == null || StringUtils.isEmpty(data.getRace())) {
            return false;
        }
        // openLive touches views and starts an activity, so it is posted to the UI thread; this
        // method may be called off it.
        screen.runOnUiThread(() -> screen.openLive(data.getRace(), data));
        return true;
    }
}
