package com.allefen.core_virtual.ioc;

import android.content.Context;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_virtual.datastore.inscription.CloudInscriptionDataStore;
import com.allefen.core_virtual.datastore.inscription.DiskInscriptionDataStore;
import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.datastore.tracking.TrackingDiskCachedDataStore;
import com.allefen.core_virtual.repository.inscription.IInscriptionRepository;
import com.allefen.core_virtual.repository.inscription.InscriptionRepository;
import com.allefen.core_virtual.service.analytics.CVAnalyticsService;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;
import com.allefen.core_virtual.service.feedback.CVFeedbackServiceExt;
import com.allefen.core_virtual.service.synchronize.CVSyncService;
import com.allefen.core_virtual.service.synchronize.CVSyncServiceWrapper;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * Builds the virtual-race core: tracking store, feedback, sync and inscriptions. The last one
 * built is what the Android components (tracking service, sync job) use.
 */
public class CVServiceFactory {

    /**
     * Overwritten by each new factory; null until one is built.
     */
    private static CVServiceFactory lastInstance;

    private final TrackingDataStore trackingDataStore;
    private final CVFeedbackService feedbackService;
    private final CVSyncService syncService;
    private final IInscriptionRepository inscriptionRepository;

    /**
     * @param storageApi base URL of the storage API (inscriptions)
     * @param virtualApi base URL of the virtual API; it is reached through the copernico
     *                   factory's virtual races service, built on the same URL
     */
    public CVServiceFactory(Context context, String storageApi, String virtualApi, CCServiceFactory ccServiceFactory, CVAnalyticsService analyticsService) {
        // Built first: the sync service is given this store.
        trackingDataStore = new TrackingDiskCachedDataStore(context);
        feedbackService = new CVFeedbackServiceExt(null, context);
        // Several factories mean several tracking stores, but they share the same files.
        syncService = new CVSyncServiceWrapper(context, trackingDataStore, ccServiceFactory.provideVirtualRacesService(),
                ccServiceFactory.provideAthleteService(), analyticsService);
        // Each factory makes its own OkHttpClient and Gson for the storage API; the disk store
        // keeps lookups per race.
        inscriptionRepository = new InscriptionRepository(new CloudInscriptionDataStore(new OkHttpClient(), new Gson(), storageApi),
                new DiskInscriptionDataStore(context));
        // Set only after every field is built.
        lastInstance = this;
    }

    /**
     * Null before any factory is built; the Android components reach the core through this.
     */
    public static CVServiceFactory getLastInstance() {
        return lastInstance;
    }

    public TrackingDataStore provideTrackingDataStore() {
        return trackingDataStore;
    }

    public CVFeedbackService provideFeedbackService() {
        return feedbackService;
    }

    public CVSyncService provideSyncService() {
        return syncService;
    }

    public IInscriptionRepository provideInscriptionRepository() {
        return inscriptionRepository;
    }
}
