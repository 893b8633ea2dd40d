package com.allefen.core_virtual.service.synchronize;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.allefen.core_virtual.ioc.CVServiceFactory;

/**
 * The retry job: uploads the archived tracks; the sync service schedules it again while some
 * remain.
 */
public class CVSyncSubService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        CVServiceFactory factory = CVServiceFactory.getLastInstance();
        // Without a factory there is nothing to sync; false tells the system the job is already
        // done.
        if (factory == null) {
            return false;
        }
        factory.provideSyncService().syncPendingTracks(null, () -> jobFinished(params, false));
        // true keeps the job alive until jobFinished runs.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped by the system is not rescheduled from here.
        return false;
    }
}
