/*
 * Home screen activity that sizes its tiles and a native ad area from the display metrics, then
 * routes taps: one tile takes a photo with the camera app, one opens the image picker, and two
 * open store search links. A camera shot is written to a timestamped JPEG in external storage, and
 * its Uri is kept across activity recreation through the saved instance state. On a successful
 * capture the file path is resolved and handed to the picture editor, after an interstitial ad
 * when one is loaded. The canLaunchCamera flag blocks a second capture request until the first
 * result returns.
 */
package com.seltezo.pipcam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltezo.pipcam.util.ImagePathUtils;

import java.io.File;
import java.util.ArrayList;

public class SecondActivity extends Activity implements View.OnClickListener {
	protected final static String	TAG	= SecondActivity.class.getSimpleName();

	/**
	 * Only the first entry is checked before launching the camera; the permission request itself
	 * asks for both write and read storage.
	 */
	private static String[]			permissions	= { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Tile layouts from activity_second; of the ones ending in 2, only editorLayout2 is changed
	 * after lookup (made visible).
	 */
	RelativeLayout					editorLayout2, editorLayout, colorLayout, colorLayout2, collageLayout,
			collageLayout2, frameLayout, frameLayout2;
	/**
	 * Display size in pixels, read in onCreate; margin ends up 0 there, so the tile arithmetic
	 * that adds it reduces to plain halves.
	 */
	int								screenHeight, screenWidth, margin, sdkVersion;
	/**
	 * Set to this activity in onCreate; the native ad listener uses it to build and fill ad views.
	 */
	Context							hostContext;
	LayoutInflater					layoutInflater;

	private LinearLayout			nativeAdContainer, bannerLayout, adUnitView;
	private NativeAd				nativeAd;
	private AdChoicesView			adChoicesView;
	/**
	 * Rebuilt with a single path on each successful camera result and read by both editor
	 * launches, including the interstitial close callback, so that callback always sees the latest
	 * capture.
	 */
	private ArrayList<String>		imagePaths;
	private InterstitialAd			interstitialAd;

	/**
	 * Output file for the camera app, set in launchCamera and saved and restored under "file_uri",
	 * so it survives the activity being recreated while the camera is in front.
	 */
	protected Uri					photoUri	= null;
	/**
	 * Screen height left below the ad area; setupAdLayout sets it and onCreate uses half of it as
	 * the collage tile height.
	 */
	int								remainingHeight	= 0;
	/**
	 * Cleared when a capture intent is sent and set again when request code 2 returns, so repeated
	 * taps do not start a second camera.
	 */
	boolean							canLaunchCamera	= true;
	static ViewGroup.LayoutParams	adContainerParams;

	/**
	 * Uses the system display density rather than this activity's resources, and truncates the
	 * product: 50 dp at density 2.625 gives 131 px.
	 */
	public static int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density));
		return px;
	}

	/**
	 * Fills the ad layout's title, body, call to action and icon from the loaded ad, then sizes
	 * the media view to the full screen width with the cover image's aspect ratio, capped at a
	 * third of the screen height.
	 */
	public static void populateNativeAdView(NativeAd nativeAd, View adView, Context mContext)
	{

		// Setting the Text
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		MediaView mediaView = (MediaView) adView.findViewById(R.id.nativeAdMedia);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Downloading and setting the ad icon.
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

		// Cover image of the ad.
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

		// Calculate Height & Width For mediaView
		int imageHeight = adCoverImage.getHeight();
		int imageWidth = adCoverImage.getWidth();

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int newImageWidth = outMetrics.widthPixels;
		// Scales the cover height by the width ratio in double arithmetic: a 1200x628 cover on a
		// 1080 px wide screen gives 1080 / 1200 * 628 = 565 px.
		int newImageHeight = (int) ((double) newImageWidth / imageWidth * imageHeight);

		// The media view takes at most a third of the screen height
		int maxImageHeight = outMetrics.heightPixels / 3;

		// Only the height is capped; the width stays the full screen width. On a 1920 px high
		// screen the cap is 640, so the 565 px above stands.
		if (newImageHeight > maxImageHeight)
		{
			newImageHeight = maxImageHeight;
		}

		mediaView.setLayoutParams(new LinearLayout.LayoutParams(newImageWidth, newImageHeight));
		mediaView.setNativeAd(nativeAd);

		// Register the ad view to listen for clicks.
		nativeAd.registerViewForInteraction(adView);

	}

	/**
	 * Starts a view intent only when some network reports CONNECTED, otherwise shows a toast; an
	 * exception while starting the activity is caught and nothing is shown.
	 */
	private void openUrl(String url)
	{
		if (isNetworkAvailable())
		{
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requested in onCreate and again after every close, so an ad can be ready for the next camera
	 * result.
	 */
	private void loadInterstitialAd()
	{
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Below API 23 permissions are granted at install time, so it reports true without checking.
	 */
	private boolean hasPermission(String permission) {
		if (requiresRuntimePermissions()) {
			return (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	/**
	 * Assigns a new ad object to the field before loading, which is what lets the listener's
	 * identity check drop callbacks from an ad that has since been replaced.
	 */
	private void loadNativeAd()
	{
		nativeAd = new NativeAd(this, "0000000000000000_0000000000000000");
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error)
			{

			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				// Race condition, load() called again before last ad was displayed
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Inflate Native Ad into Container
				bannerLayout.setVisibility(View.INVISIBLE);
				// Clears any earlier view registration before populateNativeAdView registers the
				// new layout.
				nativeAd.unregisterView();
				// Because a root is passed, inflate attaches the layout and returns the root
				// itself, so adUnitView is the container and the AdChoices view is inserted at its
				// first position.
				adUnitView = (LinearLayout) layoutInflater.inflate(R.layout.ad_unit_new, nativeAdContainer);
				populateNativeAdView(nativeAd, adUnitView, hostContext);

				// Add adChoicesView
				if (adChoicesView == null)
				{
					// Created only on the first successful load; later loads keep the existing
					// AdChoices view.
					adChoicesView = new AdChoicesView(hostContext, nativeAd);
					adUnitView.addView(adChoicesView, 0);
				}

				nativeAd.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{

						}
						// Returning false leaves the touch unconsumed, so normal click handling on
						// the ad view still runs.
						return false;
					}
				});
			}

			@Override
			public void onAdClicked(Ad ad)
			{

			}
		});
		nativeAd.loadAd();
	}

	/**
	 * Asks the camera app to write a full-size image named by the current milliseconds in the
	 * external storage root; request code 2 ties the result back to onActivityResult.
	 */
	private void launchCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				(String.valueOf(System.currentTimeMillis()) + ".jpg")));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		canLaunchCamera = false;

		startActivityForResult(intent, 2);
	}

	/**
	 * Returns true as soon as any listed network is CONNECTED; a null manager, a null list or any
	 * exception all give false.
	 */
	private boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
			if (connectivityManager != null)
			{
				NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
				if (networkInfo != null)
				{
					for (int i = 0; i < networkInfo.length; i++)
					{
						if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
						{
							return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}

		return false;
	}

	private boolean requiresRuntimePermissions() {
		// True from API 23 on, where dangerous permissions must be granted at runtime.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Reads bannerLayout and screenHeight, so onCreate must set both first; it gives the ad
	 * container and the banner the same height and then starts the native ad load.
	 */
	void setupAdLayout()
	{
		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
		adContainerParams = nativeAdContainer.getLayoutParams();
		int fiftyDp = dpToPx(50);
		// The ad area is a third of the screen height plus 75 dp plus 15 px. Example: 1920 px high
		// at density 3.0 gives 640 + 150 + 75 + 15 = 880 px.
		int adHeight = (screenHeight / 3) + fiftyDp + (fiftyDp / 2) + 15;
		adContainerParams.height = adHeight;
		// With the 880 px ad area above, 1920 - 880 = 1040 px remain, and the collage tile gets
		// half of that, 520 px.
		remainingHeight = screenHeight - adContainerParams.height;
		bannerLayout.getLayoutParams().height = adHeight;
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadNativeAd();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enabled for any result code, including a cancel, so the user can try the camera
		// again.
		if (requestCode == 2 && !canLaunchCamera) {
			canLaunchCamera = true;
		}
		// Only RESULT_OK for request code 2 with a known photoUri continues; every other
		// combination does nothing more.
		switch (resultCode) {
			case RESULT_OK: {
				if (requestCode == 2) {
					if (photoUri != null) {

						imagePaths = new ArrayList<String>();
						// The file path is resolved by a different helper below API 19 than from
						// 19 up.
						String path = (Build.VERSION.SDK_INT < 19) ? ImagePathUtils.getDataColumnPath(this, photoUri)
																		: ImagePathUtils.getRealPath(this, photoUri);
						imagePaths.add(path);

						// When an ad is ready the editor is started from its close callback set in
						// onCreate, with the same extras as this direct branch.
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else {
							Intent intent = new Intent(SecondActivity.this, EditorActivity_1GridPip.class);
							intent.putStringArrayListExtra("imagePathList", imagePaths);
							intent.putExtra("positionOfImageInGrid", 0);
							startActivity(intent);
						}

					}

				}
			}
			break;
			default:
				break;

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{

			case R.id.collagelayout:

				// Ignored while a capture is pending; without write permission it requests storage
				// access under code 101, and onRequestPermissionsResult starts the camera once
				// that is granted.
				if (canLaunchCamera) {

					if (hasPermission(permissions[0])) {
						launchCamera();
					} else {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
					}

				}

				break;

			case R.id.colorlayout:
				openUrl("market://search?q=pub:Example Developer");
				break;
			case R.id.framelayout:
				intent = new Intent(SecondActivity.this, SelectImagesActivity.class);
				// The picker receives poster value 2; its finishSelection opens the editor only
				// for value 1.
				intent.putExtra("poster", 2);
				startActivity(intent);
				break;

			case R.id.editorlayout:
				openUrl("market://search?q=pub:Sample Studio");
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		sdkVersion = android.os.Build.VERSION.SDK_INT;
		// The close listener is attached after the first load; it reloads the next ad before
		// opening the editor with the current imagePaths.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		loadInterstitialAd();
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed()
			{
				loadInterstitialAd();
				Intent intent = new Intent(SecondActivity.this, EditorActivity_1GridPip.class);
				intent.putStringArrayListExtra("imagePathList", imagePaths);
				intent.putExtra("positionOfImageInGrid", 0);
				startActivity(intent);

			}
		});

		bannerLayout = (LinearLayout) findViewById(R.id.banner);
		collageLayout = (RelativeLayout) findViewById(R.id.collagelayout);
		colorLayout = (RelativeLayout) findViewById(R.id.colorlayout);

		editorLayout = (RelativeLayout) findViewById(R.id.editorlayout);
		frameLayout = (RelativeLayout) findViewById(R.id.framelayout);

		/**** drawable layout ****/
		frameLayout2 = (RelativeLayout) findViewById(R.id.framelayout2);
		editorLayout2 = (RelativeLayout) findViewById(R.id.editorlayout2);
		collageLayout2 = (RelativeLayout) findViewById(R.id.collagelayout2);
		colorLayout2 = (RelativeLayout) findViewById(R.id.colorlayout2);

		editorLayout2.setVisibility(View.VISIBLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		margin = (int) (screenWidth - (screenWidth / 1.045f));
		margin = 0;
		hostContext = this;
		// Must run before the tile sizing below, because the collage height uses the
		// remainingHeight it computes.
		setupAdLayout();
		// Collage RelativeLayout
		RelativeLayout.LayoutParams collageParams = (RelativeLayout.LayoutParams) collageLayout.getLayoutParams();
		collageParams.setMargins(margin, 0, margin, margin);
		// With margin 0 each half-width tile is screenWidth / 2: 1080 px gives 540 px.
		collageParams.width = ((screenWidth - (margin + margin + margin)) / 2);
		collageParams.height = (remainingHeight / 2) - margin;
		collageLayout.setLayoutParams(collageParams);

		// ColorLayout RelativeLayout
		RelativeLayout.LayoutParams colorParams = (RelativeLayout.LayoutParams) colorLayout.getLayoutParams();
		colorParams.setMargins(margin, 0, margin, margin);
		colorParams.width = ((screenWidth - (margin + margin + margin)) / 2);
		colorLayout.setLayoutParams(colorParams);

		// The frame and editor tiles only get margins here; their sizes are left as the layout
		// defines them.
		RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		frameParams.setMargins(0, 0, margin, margin);
		frameLayout.setLayoutParams(frameParams);

		RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) editorLayout.getLayoutParams();
		editorParams.setMargins(0, 0, margin, margin);
		editorLayout.setLayoutParams(editorParams);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode)
		{
			case 101:
				// Only the first requested permission, write storage, is checked; on denial
				// canLaunchCamera is still true, so the next tap asks again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					launchCamera();

				}
				break;

			default:
				break;
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Read before the superclass restores the view state; a missing entry leaves photoUri
		// null, and onActivityResult then skips the editor.
		photoUri = savedInstanceState.getParcelable("file_uri");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("file_uri", photoUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
