/*
 * Shows a race's photos in a three-column spanned grid and runs the photo upload flow from this
 * screen. On view setup, init injects the services, builds the grid and adapter, loads the photos
 * and starts the banner, the notification check and the hashtag lookup. Loaded photos pass through
 * populate into the adapter, which may also open a photo named by a notification. An upload goes
 * from the action-binding check, to login, to a gallery-or-camera bottom sheet, and then to the
 * upload or camera screen, with permission answers re-entering openGallery or openCamera. Results
 * from those screens come back through the @OnActivityResult handlers, which invalidate the photo
 * cache and start the relevant step again.
 */
package com.allefen.view_rankings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.rey.material.app.BottomSheetDialog;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.ImageUtil;
import com.allefen.core_commons.base.utils.RequestPermissions;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.adapter.BottomList;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_commons.ioc.components.InjectableAssetsService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.service.assets.AssetsService;
import com.allefen.view_commons.view.ActivityActionBinding_;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_commons.view.ActivityTakePhotoCamera_;
import com.allefen.view_commons.view.ActivityUploadPhoto_;
import com.allefen.view_commons.view.widget.banners.BannerView;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.adapter.PhotoGalleryAdapter;
import com.allefen.view_rankings.layout.SpannedGridLayoutManager;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.view.ImageViewerActivity_;
import com.allefen.view_rankings.view.SearchAndFollowActivity_;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import javax.inject.Inject;

@SuppressWarnings("Convert2Lambda")
@EFragment(R.layout.vr_fragment_gallery)
public class GalleryFragment extends Fragment implements
        InjectableAssetsService, InjectableAppService, InjectableAppUserService {

	/**
	 * Each request code must differ from REQUEST_UPLOAD, REQUEST_LOGIN and 3, because results are
	 * dispatched to handlers purely by this number.
	 */
	protected static final int REQUEST_CODE_ACTION_BINDING_UPLOAD_PHOTO = 970;


	@Inject @SuppressWarnings("NullableProblems")
	@NonNull protected AnalyticsService analyticsService;
	@Inject @SuppressWarnings("NullableProblems")
	@NonNull protected CopernicoPrefs_ myPrefs;
	@Inject @SuppressWarnings("NullableProblems")
	@NonNull protected PhotoService photoService;
	@Inject @SuppressWarnings("NullableProblems")
	@NonNull protected RaceService raceService;

	private AppService appService;
	private AppUserService appUserService;
	private AssetsService assetsService;

	private PhotoGalleryAdapter photoGalleryAdapter;
	/**
	 * A type of "upload_photo" starts the upload flow during init. A type of "photo" opens the
	 * matching photo on the first load that contains it, and the field is then cleared.
	 */
	@FragmentArg
	protected NotificationData notificationData;
	/**
	 * hashtag defaults to "" and, when still empty, checkHashtag fills it with the race name once
	 * the race request answers. Screens started before that answer receive the value the field
	 * held at launch.
	 */
	@FragmentArg
	protected String raceId, raceSlug, hashtag = "";

	/**
	 * progressBar and list_empty are null-checked before every use below, while recyclerview is
	 * used directly in initRecyclerView.
	 */
	@ViewById
	protected View progressBar, list_empty;
	@ViewById
	protected RecyclerView recyclerview;
	@ViewById
	protected BannerView bannerView;
	/**
	 * Built once, by the first initRecyclerView call, and shared with the adapter; onDestroy shuts
	 * it down.
	 */
	private Picasso picasso;

	/**
	 * Shared by the camera screen and the upload screen, so one handler reloads the gallery after
	 * either returns RESULT_OK.
	 */
	protected static final int REQUEST_UPLOAD = 442;
	protected static final int REQUEST_LOGIN = 64250;



	// Activity Callbacks

	@Click
	protected void cameraButtonClicked() {
		// The server may require an action binding before uploading. With no binding the flow goes
		// straight on. With one, the binding screen runs first and onRequestActionBindingUploadPhoto
		// continues the flow only on RESULT_OK.
		appService.havePermission(raceSlug, getString(R.string.display_language),
				"upload_photo", new UnifiedDefaultCallback<CVActionBinding>() {
			@Override
			public void onResult(final boolean ok, final CVActionBinding action, final String message, final int code) {
				if (action == null) {
					cameraButtonClickedAux();
				} else {
					// The binding screen receives the same action name, "upload_photo", that was
					// checked with havePermission, together with the analytics token.
					ActivityActionBinding_.intent(GalleryFragment.this).actionBinding(action).raceSlug(raceSlug)
							.token(analyticsService.getToken()).actionTarget("upload_photo").startForResult(REQUEST_CODE_ACTION_BINDING_UPLOAD_PHOTO);
				}
			}
		});
	}

	@OnActivityResult(REQUEST_CODE_ACTION_BINDING_UPLOAD_PHOTO)
	protected void onRequestActionBindingUploadPhoto(int resultCode, Intent data) {
		// Any result other than RESULT_OK ends the upload flow without a message.
		if (resultCode == Activity.RESULT_OK) cameraButtonClickedAux();
	}

	protected void cameraButtonClickedAux() {
		appUserService.loggedUser(new DefaultCallback<User>() {
			@Override
			public void onSuccess(final User user) {
				if (user != null) {
					askImageSource();
				} else {
					// After a successful login, onActivityResultLogin restarts the flow from
					// cameraButtonClicked, so the action-binding check runs again before the
					// source sheet appears.
					ActivityLogin_.intent(GalleryFragment.this).race(raceSlug).token(analyticsService.getToken()).startForResult(REQUEST_LOGIN);
				}
			}
			// A failed user lookup is treated as logged out, which opens the login screen.
			@Override public void onFailure(String errorMessage, int errorCode) {
				onSuccess(null);
			}
		});
	}

	private void askImageSource() {

		BottomList bottomList=new BottomList();
		BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());

		ArrayList<String> items=new ArrayList<>();
		items.add(getString(R.string.gallery));
		items.add(getString(R.string.camera));

		bottomList.showBottomListview(mBottomSheetDialog,getActivity(),items,
				(itemClicked, position) -> {
					mBottomSheetDialog.cancel();

					// The position follows the order in which items were filled: 0 is gallery, and
					// any other position is camera. Reordering the list requires changing this
					// test.
					if(position==0){
						openGallery();
					}else{
						openCamera();
					}

				},-1);
	}

	private void openGallery(){
		// The sheet's click can arrive after the fragment has lost its activity, so the method
		// returns without acting in that case.
		if (isDetached() || getActivity() == null) return;

		// While the permission is still needed, this call only asks for it.
		// onRequestPermissionsResult calls openGallery again once every requested permission is
		// granted.
		if (RequestPermissions.Storage.shouldRequestStorage(getContext())) {
			RequestPermissions.Storage.requestStorage(this);
		} else {
			openGalleryAux();
		}
	}

	private void openGalleryAux(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 3 is handled by onRequestPhotoGallery.
		startActivityForResult(intent, 3);
	}

	private void openCamera(){
		if (isDetached() || getActivity() == null) return;

		if (RequestPermissions.Camera.shouldRequestCamera(getActivity())) {
			// Below API 23, a true shouldRequestCamera ends the call without opening any screen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				RequestPermissions.Camera.requestCamera(this, "race");
			}
		} else {
			// The fragment's analytics service is handed to the commons app component before the
			// commons camera activity starts; goToUploadPhotoActivity does the same before the
			// upload screen.
			ViewCommonsApp.getInstance().getAppComponent().setAnalyticsService(analyticsService);
			ActivityTakePhotoCamera_.intent(this).race(raceId).hashtag(hashtag).startForResult(REQUEST_UPLOAD);
		}
	}


	/**
	 * Returns true only when at least one result exists and every result is PERMISSION_GRANTED. An
	 * empty array gives false, and {GRANTED, DENIED} stops at the second entry and gives false.
	 */
	private boolean allPermissionsGranted(String[] permissions, int[] grantResults){
		if(grantResults.length > 0){
			boolean allPermissionsGranted = true;
			for(int grantResult : grantResults){
				if(grantResult != PackageManager.PERMISSION_GRANTED){
					allPermissionsGranted = false;
					break;
				}
			}
			return allPermissionsGranted;
		}
		else{
			return false;
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// The answers to RequestPermissions' requests for camera
			// and storage. Granting the permission re-enters the same entry point, which re-checks
			// it before acting.
			case RequestPermissions.Camera.REQUEST_CODE:
				if(allPermissionsGranted(permissions, grantResults)){
					//user has allowed this permission
					openCamera();
				}
				break;
			case RequestPermissions.Storage.REQUEST_CODE:
				if(allPermissionsGranted(permissions, grantResults)){
					//user has allowed this permission
					openGallery();
				}
				break;
		}
	}

	@Click
	protected void searchButtonClicked() {
		SearchAndFollowActivity_.intent(this).raceSlug(raceSlug).start();
		// Called right after start so the search screen uses the bottom-to-top transition instead
		// of the default one.
		getActivity().overridePendingTransition(R.anim.vr_appear_from_bottom, R.anim.vr_disappear_to_top);
	}


	// Activity Callbacks - END
	


	// Fragment Callbacks

	@Override public void onDestroy() {
		// Releases the Picasso instance, and the downloader it was built with, before the fragment
		// is torn down.
		picasso.shutdown();
		super.onDestroy();
	}


	// Fragment Callbacks - END



	// Init

	@AfterViews
	protected void init() {
		// Injection must precede the rest of init, because getPhotos, the analytics call and the
		// banner all use injected services.
		ViewRankingsApp.getInstance().getAppComponent().inject(this);
		ViewCommonsApp.getInstance().getAppComponent().inject(this);
		// The spinner stays visible until the getPhotos callback hides it, on success or failure.
		progressBar.setVisibility(View.VISIBLE);

		// Must run before getPhotos, so that photoGalleryAdapter exists when populate is called.
		initRecyclerView();
		getPhotos();
		analyticsService.screenRankingGallery(getActivity());

		initBanner();
		checkNotification();
		checkHashtag();
	}

	private void checkHashtag() {
		if (StringUtils.isEmpty(hashtag)) {
			raceService.getRace(raceId, getString(R.string.vr_lang), new UnifiedDefaultCallback<RaceResponse>() {
				@Override
				public void onResult(boolean ok, RaceResponse response, String message, int code) {
					// Only an ok response carrying data replaces the hashtag. A failure leaves it
					// as it was.
					if (ok && response != null && response.getData() != null) {
						hashtag = response.getData().getName();
					}
				}
			});
		}
	}

	private void checkNotification() {
		// A notification of type "upload_photo" starts the same flow as tapping the camera button.
		if (notificationData != null && !StringUtils.isEmpty(notificationData.getType()) && "upload_photo".equals(notificationData.getType())) {
			cameraButtonClicked();
		}
	}

	private void checkNotificationPart2(ArrayList<Photo> allPhotos) {
		if (notificationData != null && "photo".equals(notificationData.getType()) && allPhotos != null) {
			Photo toOpen = null;
			for (Photo photo : allPhotos) {
				// The first photo whose id equals the notification's photo id wins. If none
				// matches, notificationData is kept, so a later reload can still open it.
				if (StringUtils.isEqual(photo.getId(), notificationData.getPhoto())) {
					toOpen = photo;
					break;
				}
			}
			if (toOpen != null) {
				openPhoto(toOpen);
				// Opened once; later reloads of the list leave it closed.
				notificationData = null;
			}
		}
	}


	private void initBanner() {
		// Without a bannerView in the layout, no banner listener or init call is made.
		if (bannerView != null) {
			bannerView.setOnBannerEventListener(new BannerView.OnBannerEventListener() {
				@Override
				public void onInitFinished(boolean isOk, CVBrand brand) {
					if (isOk)
						analyticsService.eventBrand("gallery", brand.getType_data());
				}

				@Override
				public boolean onBannerClick() {
					return false;
				}
			});
			bannerView.init(getActivity(), assetsService, raceSlug, "gallery");
		}
	}

	// Init - END



	// Get Data

	private void getPhotos() {
		photoService.getAllPhotos(raceId, getString(R.string.vr_lang), new DefaultCallback<PhotosResponse>() {
			@Override public void onSuccess(PhotosResponse response) {
				// A null, not-ok or data-less response is routed to onFailure(null, 0), so every
				// error takes one path: hide the spinner and show a toast.
				if(response != null
						&& response.isOk()
						&& response.getData()!=null
				) {
					hideProgressBar();
					populate(response.getData().getPhotos());
				} else onFailure(null, 0);
			}
			@Override public void onFailure(String errorMessage, int errorCode) {
				hideProgressBar();
				showError(R.string.vr_error_loading);
			}
		});
	}

	// Get Data - END



	// Populate

	protected void populate(ArrayList<Photo> photos){
		if (isDetached() || getActivity() == null) return;

		// A null or empty list shows the empty view and clears the adapter with an empty list.
		if(photos == null || photos.size() == 0){
			if (list_empty != null) list_empty.setVisibility(View.VISIBLE);
			photoGalleryAdapter.setData(new LinkedList<>());
		} else {
			if (list_empty != null) list_empty.setVisibility(View.GONE);
			photoGalleryAdapter.setData(photos);
			// The "photo" notification is checked only against a non-empty list.
			checkNotificationPart2(photos);
		}
	}


	// Populate - END

	
	
	// Utils

	protected void showError(@StringRes int messageId) {
		// A toast needs a live context, so it is skipped while the fragment is detached, removing
		// or has no activity.
		if (getActivity() == null || isDetached() || isRemoving()) return;
		Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
	}

	protected void hideProgressBar() {
		if (!isDetached() && progressBar != null) progressBar.setVisibility(View.GONE);
	}


	private boolean bigItem(int position) {
		// Every block of 12 positions has two large tiles. For example, positions 0, 7, 12 and 19
		// are large, while 1 to 6 and 8 to 11 are single cells.
		int item = position % 12;
		return item == 0 || item == 7;
	}


	private void initRecyclerView() {
		SpannedGridLayoutManager.GridSpanLookup lookup = position -> {
			if (bigItem(position)) {
				return new SpannedGridLayoutManager.SpanInfo(2, 2);
			} else {
				return new SpannedGridLayoutManager.SpanInfo(1, 1);
			}
		};
		// The grid is three cells across, so a 2x2 tile takes two of the three columns.
		SpannedGridLayoutManager layoutManager = new SpannedGridLayoutManager(lookup, 3, 1f);
		recyclerview.setLayoutManager(layoutManager);

		Context context = getContext();
		// Throws if the fragment is not attached, since Picasso needs a context.
		Objects.requireNonNull(context);
		Picasso.Builder builder = new Picasso.Builder(context);
		// Picasso is built here with a 10 * 1024 * 1024 byte (10 MiB) OkHttp disk cache. It is
		// created on the first view setup, kept when the view is set up again, and released in
		// onDestroy.
		if (picasso == null) {
			picasso = builder.downloader(new OkHttp3Downloader(getContext(), 10 * 1024 * 1024)).build();
		}

		// animateView returns true for the same positions that bigItem enlarges, so animation
		// follows the large tiles. A click opens the viewer before the adapter's own handling
		// runs.
		photoGalleryAdapter = new PhotoGalleryAdapter(getContext(), picasso) {
			@Override public boolean animateView(int position) {
				return bigItem(position);
			}
			@Override public void itemClicked(Photo photo, int position) {
				openPhoto(photo);
				super.itemClicked(photo, position);
			}
		};
		recyclerview.setAdapter(photoGalleryAdapter);
	}


	private void openPhoto(Photo photo) {
		// Opening a photo logs both a screen view and a gallery open event before the viewer
		// starts.
		analyticsService.screenRankingPhoto(getActivity());
		analyticsService.galleryPhotoOpen();

		ImageViewerActivity_.intent(this).photo(photo).start();
	}

	@OnActivityResult(REQUEST_UPLOAD)
	protected void onRequestUpload(int request_result) {
		if (request_result == Activity.RESULT_OK) {
			showProgressBar();
			// The cache is invalidated before reloading, so the newly uploaded photo appears in
			// the list.
			photoService.invalidateCache();
			getPhotos();
		}
	}

	protected void showProgressBar() {
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
	}

	@OnActivityResult(3)
	protected void onRequestPhotoGallery(int request_result, Intent data) {
		// A cancelled pick usually carries no data and returns here. resultCode itself is never
		// checked.
		if (isDetached() || getActivity() == null || data == null || data.getData() == null) return;

		// The cache is invalidated as soon as a picked image arrives, even if no upload follows.
		photoService.invalidateCache();
		ImageUtil img_util = new ImageUtil();
		String picturePath = img_util.getPicturePath(data.getData(), getActivity());
		if (picturePath != null) {
			File file = new File(picturePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the header, without allocating pixels. A positive
			// outWidth means the file decodes as an image; otherwise the method ends with no
			// message.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, options);//Low memory
			if(options.outWidth > 0){
				// The path is resolved a second time through getRealPathFromURI, and that value is
				// what the upload screen receives. The File built from the first path is passed
				// along but is not used by goToUploadPhotoActivity.
				picturePath = img_util.getRealPathFromURI(getActivity(), data.getData());
				goToUploadPhotoActivity(hashtag, picturePath, file, null);
			}
		} else {
			if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	private void goToUploadPhotoActivity(String hashtag, String picturePath, File file, String referrer) {
		ViewCommonsApp.getInstance().getAppComponent().setAnalyticsService(analyticsService);
		// The referrer becomes the screen's type and is null for gallery picks. REQUEST_UPLOAD
		// brings the result back to onRequestUpload.
		ActivityUploadPhoto_.intent(this).type(referrer).race(raceId).imagePath(picturePath).hashtag(hashtag).startForResult(REQUEST_UPLOAD);
	}


	@OnActivityResult(REQUEST_LOGIN)
	protected void onActivityResultLogin(int requestResult, Intent data) {
		if (requestResult == Activity.RESULT_OK) {
			// After login the cache is invalidated, and the upload flow restarts from the
			// action-binding check.
			photoService.invalidateCache();
			cameraButtonClicked();
		}
	}


	// Utils - END


	// Inject

	@Override public void setAppService(AppService appService) {
		this.appService = appService;
	}
	@Override public void setAssetsService(AssetsService assetsService) {
		this.assetsService = assetsService;
	}
	@Override public void setAppUserService(AppUserService appUserService) {
		this.appUserService = appUserService;
	}


	// Inject - END
}
