/*
 * Entry point for embedding the live-race module in a host app. The `Builder` gathers the
 * `Application`, optional analytics and two service factories. Several of its setters write
 * straight into static `Constants` fields as they are called, not at `build()`. The constructor
 * registers the instance in a static weak reference, reads the stored race, builds the Dagger
 * `AppComponent` and initialises Twitter. `launchRace` resets global race state, requests a
 * subscription id if none is stored, restores a saved Twitter session and posts the push
 * registration. It then loads the race and either opens the map screen or reports failure to the
 * calling activity.
 */
package com.allefen.view_live;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionPostResponse;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_live.ioc.components.AppComponent;
import com.allefen.view_live.ioc.components.DaggerAppComponent;
import com.allefen.view_live.ioc.components.SharedComponents;
import com.allefen.view_live.ioc.modules.ApiModule;
import com.allefen.view_live.ioc.modules.RepositoryModule;
import com.allefen.view_live.ioc.modules.ServiceModule;
import com.allefen.view_live.ioc.modules.UserModule;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.service.analytics.AnalyticsServiceEmpty;
import com.allefen.view_live.util.Constants;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.view.ActivityMap_;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ViewLiveApp {

	public static class Builder {
		private Application application;
		private AnalyticsService analyticsService;
		private CSServiceFactory csServiceFactory;
		private CCServiceFactory ccServiceFactory;

		public Builder (Application application) {
			this.application = application;
		}

		public ViewLiveApp build() {
			// When no analytics service was set, `AnalyticsServiceEmpty` is used, so the service
			// module is never handed null.
			if (analyticsService == null) {
				analyticsService = new AnalyticsServiceEmpty();
			}
			return new ViewLiveApp(application, analyticsService, csServiceFactory, ccServiceFactory);
		}

		public Builder analyticsService(AnalyticsService analyticsService) {
			this.analyticsService = analyticsService;
			return this;
		}

		/**
		 * A null group is stored as "", so readers of `Constants.RACE.RACES_GROUP` get an empty
		 * string rather than null.
		 */
		public Builder racesGroup(String races_group) {
			Constants.RACE.RACES_GROUP = races_group == null ? "" : races_group;
			return this;
		}

		public Builder defaultRace(String default_race) {
			Constants.RACE.DEFAULT_RACE = default_race == null ? "" : default_race;
			return this;
		}

		/**
		 * The base URL is read during `build()` by `initDependencyInjector`, so this must be
		 * called before `build()` to take effect.
		 */
		public Builder urlCopernico(String baseUrl) {
			Constants.BASEURL.BASE = baseUrl;
			return this;
		}

		public Builder coreCopernicoFactory(CCServiceFactory factory) {
			ccServiceFactory = factory;
			return this;
		}

		public Builder coreSportmaniacsFactory(CSServiceFactory factory) {
			csServiceFactory = factory;
			return this;
		}

		/**
		 * Credentials go into static `Constants`. `disableAutologin` only clears the flag and
		 * leaves a previously set name and password in place.
		 */
		public Builder enableAutologin(String userName, String userPassword) {
			Constants.USER.autoLogin = true;
			Constants.USER.userLogin = userName;
			Constants.USER.userPassword = userPassword;
			return this;
		}

		public Builder disableAutologin() {
			Constants.USER.autoLogin = false;
			return this;
		}

		/**
		 * The stored flag is the inverse: `tabProfileVisible(false)` sets `hideProfileTab` to
		 * true.
		 */
		public Builder tabProfileVisible(boolean visible) {
			Constants.UI.hideProfileTab = !visible;
			return this;
		}

		public Builder setPrivacyUrl(String url) {
			Constants.URL.privacy = url;
			return this;
		}
	}

	public Context context;
	public CopernicoPrefs_ copernicoPrefs;

	/**
	 * Because the reference is weak, `getInstance` returns null before any build and once the host
	 * no longer holds the instance strongly. A later build replaces it.
	 */
	private static WeakReference<ViewLiveApp> REFERENCE = new WeakReference<>(null);
	private AppComponent appComponent;

	public static ViewLiveApp getInstance() {
		return REFERENCE.get();
	}

	private ViewLiveApp(Application application, AnalyticsService analyticsService,
						CSServiceFactory csServiceFactory, CCServiceFactory ccServiceFactory) {
		// The instance registers itself before anything else, so code reached during the remaining
		// construction can already find it through `getInstance`.
		REFERENCE = new WeakReference<>(this);
		context = application.getApplicationContext();
		// A `ccServiceFactory` must have been given to the builder, because it is dereferenced
		// here without a check.
		copernicoPrefs = ccServiceFactory.provideCopernicoPrefs();

		// The current race is restored from preferences, or set to "" when none was saved.
		GlobalVariables.race = copernicoPrefs.race().getOr("");

		initDependencyInjector(application, analyticsService, csServiceFactory, ccServiceFactory);
		com.twitter.sdk.android.core.Twitter.initialize(context);
	}

	/**
	 * Each call creates and injects a fresh `SharedComponents`, so it requires `appComponent`,
	 * which is only set once the constructor has run.
	 */
	public SharedComponents getSharedComponents() {
		SharedComponents sharedComponents = new SharedComponents();
		appComponent.inject(sharedComponents);
		return sharedComponents;
	}

	public void launchRace(Activity activity, String raceId, int requestCode) {
		launchRace(activity, raceId, requestCode, null);
	}

	public void launchRace(Activity activity, String raceId, int requestCode,
						   final AppAssets appAssets) {
		launchRace(activity, raceId, requestCode, appAssets, null);
	}

	public void launchRace(final Activity activity, final String raceId, final int requestCode,
						   final AppAssets appAssets, final NotificationData notificationData) {
		// The global race state is overwritten before the asynchronous load. The event is cleared
		// and filled in only when the race arrives.
		Constants.RACE.DEFAULT_RACE = raceId;
		GlobalVariables.race = raceId;
		GlobalVariables.posEvent = 0;
		GlobalVariables.event = "";
		GlobalVariables.appAssets = appAssets;

		final SharedComponents sharedComponents = getSharedComponents();
		// A subscription id is requested only while the stored one is empty. The request uses the
		// race id just written to `GlobalVariables.race`.
		if (copernicoPrefs.subscriptionId().get().isEmpty()) {
			getSubscriptionId(sharedComponents);
		}

		// The Twitter session is kept in preferences as a JSON string and turned back into a
		// `TwitterSession` with Gson.
		if (copernicoPrefs.twitterSession().exists()) {
			Gson gson = new Gson();
			TwitterSession twitterSession = gson.fromJson(copernicoPrefs.twitterSession().get(), TwitterSession.class);
			sharedComponents.getTwitterService().setTwitterSession(twitterSession);
		}

		sendRegistrationToServer(context, sharedComponents);
		sharedComponents.getCopernicoRaceService().get(raceId, new DefaultCallback<Race>() {
			@Override
			public void onSuccess(final Race raceappData) {
				// A null or invalid race is handled exactly like a failed request, by calling
				// `onFailure(null, 0)`.
				if (raceappData == null || !raceappData.hasValidData()) {
					onFailure(null, 0);
					return;
				}
				// The activity is touched only while it is alive. The UI work is posted with
				// `runOnUiThread`, since the callback's thread is not assumed to be the main one.
				if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
					activity.runOnUiThread(() -> {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						GlobalVariables.posEvent = 0;
						// The event name becomes the first event of the race, or "" when the list
						// is null or empty.
						GlobalVariables.event = raceappData.getDataRace().getEvents() != null
								&& raceappData.getDataRace().getEvents().size() > 0 ?
								raceappData.getDataRace().getEvents().get(0).getName() : "";
						ActivityMap_.intent(activity).notificationData(notificationData).startForResult(requestCode)
								.withAnimation(android.R.anim.fade_in, android.R.anim.fade_out);
					});
				}
			}

			@Override
			public void onFailure(String message, int httpCode) {
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
					try {
						// `getDeclaredMethod` finds `onActivityResult` only if the activity's own
						// class declares it, not just a superclass. Failure is delivered as result
						// code 0, which equals `Activity.RESULT_CANCELED`, with null data. Any
						// reflection error is caught and logged.
						Method onActivityResult = activity.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
						onActivityResult.setAccessible(true);
						onActivityResult.invoke(activity, requestCode, 0, null);
					} catch (Throwable e) {
						Log.e(ViewLiveApp.class.toString(), "Couldn't open the race and failed notifying the activity");
					}
				}
			}
		});

	}

	/**
	 * The registration posts the analytics token, the device's `ANDROID_ID`, the display-language
	 * string resource and the package name for the current race. Both callback outcomes are
	 * ignored.
	 */
	private void sendRegistrationToServer(Context context, SharedComponents sharedComponents) {
		String refreshedToken = sharedComponents.getAnalyticsService().getToken();
		String deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		String language = context.getResources().getString(R.string.display_language);

		String packageName = context.getPackageName();

		sharedComponents.getCopernicoRaceService().postPush(GlobalVariables.race, refreshedToken, deviceId,
				packageName, language, new DefaultCallback<String>() {
					@Override
					public void onSuccess(final String response) {
					}

					@Override
					public void onFailure(String errorMessage, int httpCode) {
					}
				});
	}

	private void getSubscriptionId(SharedComponents sharedComponents) {
		sharedComponents.getSubscriptionService().postSubscription(GlobalVariables.race, new DefaultCallback<SubscriptionPostResponse>() {
			@Override
			public void onSuccess(SubscriptionPostResponse response) {
				// The returned data is stored as the subscription id. After a failure the stored
				// id stays empty, so the next `launchRace` asks again.
				copernicoPrefs.edit().subscriptionId().put(response.getData()).apply();
			}

			@Override
			public void onFailure(String message, int code) {
			}
		});
	}

	private void initDependencyInjector(final Application application,
										AnalyticsService analyticsService,
										CSServiceFactory csServiceFactory, CCServiceFactory ccServiceFactory) {
		// `Constants.BASEURL.BASE` is captured here, so changing it after construction does not
		// affect this component's `ApiModule`.
		appComponent = DaggerAppComponent.builder()
				.apiModule(new ApiModule(application, Constants.BASEURL.BASE))
				.serviceModule(new ServiceModule(context, analyticsService, csServiceFactory, ccServiceFactory))
				.repositoryModule(new RepositoryModule(ccServiceFactory))
				.userModule(new UserModule()).build();
	}

	public Context getAppContext() {
		return context;
	}

	public AppComponent getAppComponent() {
		return appComponent;
	}

	/**
	 * Unlike `Builder.racesGroup`, this stores the value as given, null included.
	 */
	public void updateRaceGroup(String newRaceGroup) {
		Constants.RACE.RACES_GROUP = newRaceGroup;
	}
}
