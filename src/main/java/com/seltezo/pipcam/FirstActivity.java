/*
 * Shows a full-screen start screen whose button opens SecondActivity, with several ad surfaces
 * arranged around it. On create it sizes a promotional WebView and loads it only when a network is
 * connected, wires the start button, and requests two native ads. The pop-up ad's icon appears on
 * a pulsing button, and the dialog ad is only stored in fields for later. Tapping the pulsing
 * button inflates the stored pop-up ad into an overlay and sets popupOpened, which blocks the
 * start button and WebView touches until the overlay's close button or Back clears it and requests
 * a fresh pop-up ad. Back with no overlay open shows a confirm dialog, filled with the dialog ad
 * if one is loaded.
 */
package com.seltezo.pipcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class FirstActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.firstscreen);
		context = this;
		// When the activity is not the root of its task, it finishes at once and skips all setup
		// below, so the view and ad fields stay unset.
		if (!isTaskRoot()) {
			finish();
		} else {

			// Find the dimensions of the display on the current device
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// Pixel sizes are kept for later layout: screenWidth sets the WebView height below,
			// and screenHeight sizes the image in both dialog ad layouts.
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;

			webView = (WebView) findViewById(R.id.webView);

			try { // WebView for Application advertizement
				// The WebView is shown only when some network reports CONNECTED; otherwise it is
				// set to GONE so it takes no space. Any exception during setup is swallowed, and
				// the WebView keeps whatever visibility it already had.
				if (isNetworkAvailable()) {
					ViewGroup.LayoutParams params = webView.getLayoutParams();
					// Height is 72% of screen width with integer division, e.g. 1080 px wide gives
					// 1080*72/100 = 777 px (777.6 truncated).
					params.height = (screenWidth * 72) / 100;
					webView.setLayoutParams(params);
					WebSettings settings = webView.getSettings();
					settings.setJavaScriptEnabled(true);
					settings.setLoadWithOverviewMode(true);
					settings.setUseWideViewPort(true);
					webView.loadUrl(webUrl);
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.setVisibility(View.VISIBLE);
					webView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true consumes the touch, so the WebView ignores input
							// while the pop-up ad overlay is open.
							if (popupOpened) {
								return true;
							} else {
								return false;
							}
						}
					});
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							String packageId = url.replace("market://details?id=", "");
							webView.loadUrl(webUrl);
							openUrl("market://details?id=" + packageId);
							return true;
						}
					});
				} else {
					webView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			findViewById(R.id.btnStart)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Taps on Start are ignored while the pop-up overlay is open.
							if (popupOpened) {

							} else {
								Intent i = new Intent(FirstActivity.this,
										SecondActivity.class);
								startActivity(i);
							}
						}
					});
			// Initialize Mobile Adds
			MobileAds.initialize(FirstActivity.this,
					"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

			popupButton = (LinearLayout) findViewById(R.id.popupButton);
			popupAdContainer = (FrameLayout) findViewById(R.id.popup_adplaceholder);
			contentContainer = (LinearLayout) findViewById(R.id.layoutContainer);
			scaleAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale);
			popUpImage = (ImageView) findViewById(R.id.popUpImageView);

			LinearLayout.LayoutParams layout;
			layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// The pop-up icon is a square one ninth of the display width on each side, e.g. 1080/9
			// = 120 px.
			layout.width = display.getWidth() / 9;
			layout.height = display.getWidth() / 9;
			popUpImage.setLayoutParams(layout);

			// The overlay starts hidden; only a tap on popupButton makes it visible.
			contentContainer.setVisibility(View.INVISIBLE);

			popupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The pulse is cancelled and reset here, so the next startAnimation in a
					// loader callback begins from the start of the animation.
					popupButton.clearAnimation();
					scaleAnimation.cancel();
					scaleAnimation.reset();
					popupButton.setVisibility(View.GONE);
					popupButton.setEnabled(false);
					contentContainer.setVisibility(View.VISIBLE);
					popupOpened = true;
					if (contentContainer.getVisibility() == View.VISIBLE) {
						// The layout to inflate follows isAppInstallAd, which is set by whichever
						// pop-up loader callback ran last; appInstallAd or contentAd holds that
						// ad.
						if (isAppInstallAd) {
							NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
									.inflate(R.layout.ad_app_install_popup,
											null);
							populateAppInstallView(appInstallAd, adView);
							popupAdContainer.removeAllViews();
							popupAdContainer.addView(adView);
						} else {
							NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
									.inflate(R.layout.native_content_ads, null);
							populateContentView(contentAd, adView);
							popupAdContainer.removeAllViews();
							popupAdContainer.addView(adView);
						}
					}
				}
			});

			// Infinite repeat is set before loadPopupAds, so the pulse started in a loader
			// callback keeps running until the button is tapped.
			scaleAnimation.setRepeatCount(Animation.INFINITE);

			loadPopupAds();
			loadDialogAds();
		}
	}

	/**
	 * Binds the dialog-free pop-up layout's asset views to the ad view, fills them from the ad,
	 * and calls setNativeAd last, once every asset view is registered. Only the first image is
	 * shown, and only when the ad has one. The close button hides the overlay, clears popupOpened
	 * and requests a fresh pop-up ad, which is the same reset Back performs.
	 */
	private void populateAppInstallView(NativeAppInstallAd ad,
			NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupAdContainer.removeAllViews();
						contentContainer.setVisibility(View.GONE);
						popupOpened = false;
						loadPopupAds();
					}
				});

		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		((TextView) adView.getBodyView()).setText(ad.getBody());
		adView.getCallToActionView().setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon()
				.getDrawable());

		List<NativeAd.Image> images = ad.getImages();

		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
					.getDrawable());
		}
		adView.setNativeAd(ad);
	}

	/**
	 * Does the same binding for content ads, with a logo instead of an icon. The logo view is set
	 * to GONE when the ad has no logo, so an empty image does not take space. Its close button
	 * performs the same reset as the app-install layout's close button.
	 */
	private void populateContentView(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {

		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
		adView.setImageView(adView.findViewById(R.id.contentAdsImage));
		adView.setCallToActionView(adView.findViewById(R.id.contentAction));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

		adView.findViewById(R.id.close_ad_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupAdContainer.removeAllViews();
						contentContainer.setVisibility(View.GONE);
						popupOpened = false;
						loadPopupAds();
					}
				});

		((TextView) adView.getHeadlineView()).setText(nativeContentAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		adView.getCallToActionView().setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());

		NativeAd.Image logoImage = nativeContentAd.getLogo();
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		if (nativeContentAd.getImages().size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd
					.getImages().get(0).getDrawable());
		}
		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Opens the URL with ACTION_VIEW only when a network is connected; otherwise it shows a short
	 * toast. An exception from startActivity is ignored, for example when no installed app handles
	 * the market scheme.
	 */
	private void openUrl(String actionURL) {

		if (isNetworkAvailable()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(actionURL));
				startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(FirstActivity.this,
					"Please Check Internet Connection..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Check Network.
	 * 
	 * @return true, if is network available
	 */
	private boolean isNetworkAvailable() {
		// Scans every network reported by getAllNetworkInfo and returns true at the first one in
		// CONNECTED state. It returns false when the manager or the array is null, when no network
		// matches, or when any call throws.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}

					}

				}

			}
		} catch (Exception e) {
		}
		return false;
	}

	// #############################################
	// ################ PopUp Ads ##################
	// #############################################
	private void loadPopupAds() {
		// A native ad loader is used to load ads from the AdMob mediation
		// platform.
		@SuppressWarnings("deprecation")
		AdLoader.Builder builder = new AdLoader.Builder(
				getApplicationContext(),
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// One load may return either format, and only the callback for the format that arrives
		// runs. Each callback overwrites the stored ad, flips isAppInstallAd, replaces the button
		// icon, then shows, enables and pulses the button. A failed load leaves the button and
		// stored ads as they were.
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				isAppInstallAd = true;
				// The icon drawable is cast to BitmapDrawable to get a Bitmap for popUpImage.
				Bitmap bitmapImage = ((BitmapDrawable) ad.getIcon()
						.getDrawable()).getBitmap();
				popUpImage.setImageBitmap(bitmapImage);
				appInstallAd = ad;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				isAppInstallAd = false;
				// The button image falls back to the bundled ic_action_ads bitmap when the logo or
				// its drawable is missing, or when extracting it throws, e.g. a ClassCastException
				// if the drawable is not a BitmapDrawable.
				Bitmap bitmapImage = null;
				try {
					if (ad.getLogo() == null
							|| ad.getLogo().getDrawable() == null) {
					} else {
						bitmapImage = ((BitmapDrawable) ad.getLogo()
								.getDrawable()).getBitmap();
					}
					if (bitmapImage == null) {
						bitmapImage = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					if (bitmapImage == null) {
						bitmapImage = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_action_ads);
					}
				}
				popUpImage.setImageBitmap(bitmapImage);
				contentAd = ad;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		};
		// A new loader is built on every call; calls come from onCreate, from either close button
		// and from Back while the overlay is open.
		builder.withAdListener(adListener).build()
				.loadAd(new AdRequest.Builder().build());
	}

	// ################ Dialog Ads ##################
	private void populateDialogAppInstallView(NativeAppInstallAd ad,
			NativeAppInstallAdView adView) {
		// Mirrors the pop-up binding with the dialog layout's ids, but has no close button. The
		// main image height is fixed to screenHeight/3.5, e.g. 1920/3.5 = 548 px (548.57
		// truncated), with width left as wrap_content.
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline_dialog));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = (int) (screenHeight / 3.5f);
		adView.findViewById(R.id.popup_appinstall_image_dialog).setLayoutParams(
				lp);
		adView.setImageView(adView
				.findViewById(R.id.popup_appinstall_image_dialog));
		adView.setBodyView(adView
				.findViewById(R.id.popup_appinstall_body_dialog));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action_dialog));
		adView.setIconView(adView
				.findViewById(R.id.popup_appinstall_app_icon_dialog));

		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		((TextView) adView.getBodyView()).setText(ad.getBody());
		adView.getCallToActionView().setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon()
				.getDrawable());

		List<NativeAd.Image> images = ad.getImages();

		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
					.getDrawable());
		}

		adView.setNativeAd(ad);
	}

	private void populateDialogContentView(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {
		// Content ad version of the dialog binding: the same fixed image height, and the same rule
		// of hiding the logo when there is none.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = (int) (screenHeight / 3.5f);
		adView.findViewById(R.id.contentAdsImage_dialog).setLayoutParams(lp);
		adView.setHeadlineView(adView
				.findViewById(R.id.contentAdsTitle_dialog));
		adView.setBodyView(adView.findViewById(R.id.contentAdsBody_dialog));
		adView.setImageView(adView.findViewById(R.id.contentAdsImage_dialog));
		adView.setCallToActionView(adView
				.findViewById(R.id.contentAction_dialog));
		adView.setLogoView(adView.findViewById(R.id.contentAdsLogo_dialog));

		((TextView) adView.getHeadlineView()).setText(nativeContentAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		adView.getCallToActionView().setVisibility(View.VISIBLE);
		((Button) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());

		NativeAd.Image logoImage = nativeContentAd.getLogo();

		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		if (nativeContentAd.getImages().size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd
					.getImages().get(0).getDrawable());
		}

		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Loads an ad without showing it; showConfirmDialog reads the stored result later. hasDialogAd
	 * tells whether an ad is available, and isDialogAppInstallAd tells which field holds it. A
	 * failure clears hasDialogAd but leaves the last stored ad in its field.
	 */
	private void loadDialogAds() {

		@SuppressWarnings("deprecation")
		AdLoader.Builder builder = new AdLoader.Builder(
				getApplicationContext(),
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				hasDialogAd = true;
				isDialogAppInstallAd = true;
				dialogAppInstallAd = ad;
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				hasDialogAd = true;
				isDialogAppInstallAd = false;
				dialogContentAd = ad;
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				hasDialogAd = false;
			}
		};
		builder.withAdListener(adListener).build()
				.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Builds a full-screen dialog with the given texts. The ad section is made visible and filled
	 * only when hasDialogAd is set; otherwise it keeps the visibility given by the layout. The
	 * positive button dismisses the dialog and finishes the activity. The negative button
	 * dismisses it, opens a store search through openUrl, then finishes. The caller argument is
	 * not read.
	 */
	public void showConfirmDialog(final String message, String title,
			String positiveTxt, String negativeTxt, int caller) {

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
		dialog.setContentView(R.layout.pic_reset_dialog);

		FrameLayout adFrameLayout = (FrameLayout) dialog
				.findViewById(R.id.popup_adplaceholder_dialog);
		LinearLayout contentLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.layoutContainer_dialog);
		View bottomLine = dialog.findViewById(R.id.bottomline);

		// The dialog ad state is read once, at show time; an ad that arrives after the dialog
		// opens is not added to it.
		if (hasDialogAd) {
			contentLinearLayout.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			if (isDialogAppInstallAd) {
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.ad_app_install_popup_dialog, null);
				populateDialogAppInstallView(dialogAppInstallAd, adView);
				adFrameLayout.removeAllViews();
				adFrameLayout.addView(adView);
			} else {
				NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
						.inflate(R.layout.native_content_ads_dialog, null);
				populateDialogContentView(dialogContentAd, adView);
				adFrameLayout.removeAllViews();
				adFrameLayout.addView(adView);
			}
		}

		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.pic_reset_txt);
		TextView dialogBody = (TextView) dialog
				.findViewById(R.id.pic_reset_confirm);
		dialogTitle.setText(title);
		dialogBody.setText(message);

		TextView yesButton = (TextView) dialog.findViewById(R.id.pic_dialog_yes);
		TextView noButton = (TextView) dialog.findViewById(R.id.pic_dialog_no);
		yesButton.setText(positiveTxt);
		noButton.setText(negativeTxt);

		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FirstActivity.this.finish();
			}
		});

		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				FirstActivity.this.openUrl("market://search?q=pub:Demo Publisher");
				FirstActivity.this.finish();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back event is handled here, with repeat count 0; repeats from a held key
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back while the overlay is open closes it the same way the close buttons do, and
			// consumes the event without showing the dialog.
			if (contentContainer.getVisibility() == View.VISIBLE) {
				loadPopupAds();
				popupAdContainer.removeAllViews();
				contentContainer.setVisibility(View.GONE);
				popupOpened = false;
				return true;
			}
			// Loading is asynchronous, so this dialog shows the ad stored by an earlier load, and
			// the new request only serves a later dialog.
			loadDialogAds();
			// Arguments are message, title, positive text and negative text. "No" therefore labels
			// the button that just finishes the activity, and "Yes" labels the one that opens the
			// store search first.
			showConfirmDialog("Thanks for using this app",
					"Would you like to try more?", "No", "Yes", 4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Instance Variables
	private Context context;
	/**
	 * The latest pop-up ad of each format; a new load overwrites the matching field, and
	 * isAppInstallAd chooses which one the overlay shows.
	 */
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	Animation scaleAnimation;
	private WebView webView;
	private int screenWidth, screenHeight;
	boolean isAppInstallAd;
	FrameLayout popupAdContainer;
	LinearLayout contentContainer;
	private LinearLayout popupButton;
	private String webUrl = "http://www.ads-host.example/BadgeAd/Android/startadsnew.php?id=com.seltezo.pipcam";
	/**
	 * Shared gate for the overlay: set by the pulsing button, cleared by the close buttons and
	 * Back, and read by the WebView touch listener and the start button.
	 */
	private boolean popupOpened = false;
	ImageView popUpImage;
	/**
	 * Dialog ad storage, filled only by loadDialogAds and read only by showConfirmDialog.
	 */
	private NativeAppInstallAd dialogAppInstallAd;
	private NativeContentAd dialogContentAd;
	boolean hasDialogAd = false;
	boolean isDialogAppInstallAd;
}
