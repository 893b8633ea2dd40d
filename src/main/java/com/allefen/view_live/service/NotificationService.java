package com.allefen.view_live.service;

import android.content.Context;
import android.content.Intent;

import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_live.view.ActivityMap_;

/**
 * Claims the pushes about the race the live map is showing: they go straight to the map.
 */
public class NotificationService {

    private final Context context;

    public NotificationService(Context context) {
        this.context = context;
    }

    /** True when the push was handed to the open map. */
    public boolean manageNotification(NotificationInfo notification) {
        // A push is claimed only while the live map is showing. Otherwise false is returned and
        // the caller handles it.
        if (notification == null || notification.getIntent() == null || !ActivityMap.isShowed) {
            return false;
        }
        NotificationData data;
        // An intent the converter cannot read is left to the caller. It is not rethrown.
        try {
            data = NotificationConverter.getNotificationData(notification.getIntent());
        } catch (Exception e) {
            return false;
        }
        // A push for a race other than the one on show is not claimed, even while the map is open.
        if (data == null || !StringUtils.isEqual(GlobalVariables.race, data.getRace())) {
            return false;
        }
        // the map on top gets it in onNewIntent
        Intent intent = new Intent(notification.getIntent()).setClass(context, ActivityMap_.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }
}
