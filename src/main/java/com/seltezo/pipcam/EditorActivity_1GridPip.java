/*
 * An Android editor screen that places one photo inside a masked picture-in-picture frame over a
 * blurred, square-cropped copy of the same photo, then saves the composed square to a PNG and
 * shares it. onCreate reads exactly one image path from the intent. LoadImageTask decodes that
 * photo off the UI thread and wraps it in a SandboxView inside maskFrame, and ApplyEffectTask
 * blurs a centre-square crop for the background. Frame, background, sticker, text, mirror and save
 * actions are routed through onClick and the gallery listeners. They share bitmap fields that are
 * recycled in current/previous pairs, and a popupVisible flag that freezes all editing while the
 * native ad popup is open.
 */
package com.seltezo.pipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;
import com.seltezo.pipcam.fragments.StickerFragment;
import com.seltezo.pipcam.util.MyImagePickerActivity;
import com.seltezo.pipcam.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activity is its own click listener for the toolbar buttons and popupButton, and its own
 * StickerListener so that StickerFragment can hand back a chosen sticker's resource id.
 */
public class EditorActivity_1GridPip extends Activity implements OnClickListener, StickerFragment.StickerListener{

	/**
	 * inflateLayout holds the inflated frame layout (mask plus frame overlay), which is the part
	 * that Mirror flips; mainFrame is the square that gets captured on save and also holds every
	 * sticker.
	 */
	private FrameLayout inflateLayout, pipFrameLayout,mainFrame;
	private MaskFrameLayout maskFrame;
	private ImageView pipFrameImage, changeBackgroundImage, stickerImage, mirrorImageView,textImageView;
	private ImageButton saveButton;
	private LinearLayout pipFrameGallery, backgroundGallery,popupButton;
	private SquareImageView backgroundImageView;
	private View sandboxView;
	/**
	 * touchX and touchY keep the last touch position that was tested against the mask;
	 * sandboxViewId is compared in onTouch so the mask test runs only for the photo view;
	 * screenWidth sizes the square editing area, the loaded image and the text bitmaps.
	 */
	private int sandboxViewId, touchX, touchY, screenWidth;
	private Resources resources;
	private Display display;
	private Context context;
	private ArrayList<String> imagePathList;
	private int imagePosition;
	private String imagePath;
	/**
	 * While true, onTouch, onClick, the sticker and gallery listeners ignore input; it is set when
	 * the ad popup opens and cleared by back or the popup's close button.
	 */
	private boolean popupVisible=false;
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
    Animation popupAnimation;
	LinearLayout popupLayout;
	ImageView popupImageView;
	FrameLayout adPlaceholder;
	/**
	 * Chooses which native ad layout the popup inflates; it is set by whichever ad type loaded
	 * last in loadNativeAd.
	 */
	boolean isAppInstallAd = false;
	/**
	 * This instance, created in onCreate, is never added to a layout here; it is only told through
	 * checkadVisibility whenever the popup opens or closes.
	 */
	ClipArt clipArt;
	private InterstitialAd interstitialAd;
	private Uri shareUri;

	/**
	 * Draws the user's photo under a transform built from translation, scale and rotation, and
	 * changes that transform from one- and two-finger gestures. Touches land only where the mask
	 * is opaque.
	 */
	public class SandboxView extends View implements OnTouchListener {

		private final Bitmap bitmap;

		/**
		 * The bitmap size is cached so that onDraw can centre the bitmap on the origin without
		 * querying it on every frame.
		 */
		private final int bitmapWidth, bitmapHeight;

		private Matrix matrix = new Matrix();

		/**
		 * Screen position, in view coordinates, of the bitmap's centre; it is set to the view
		 * centre on the first draw.
		 */
		private TouchPoint translation = new TouchPoint();

		private float scale = 1.0f;

		/**
		 * Kept in radians; onDraw converts it with toDegrees before passing it to
		 * Matrix.postRotate, which expects degrees.
		 */
		private float rotation = 0.0f;

		public PointerTracker touchHandler = new PointerTracker(2);

		/**
		 * The first onDraw centres the photo here, because getWidth and getHeight are zero until
		 * the view has been laid out, so the constructor cannot do it.
		 */
		private boolean initialized = false;

		private TouchPoint firstPoint = null;

		private TouchPoint secondPoint = null;

		private TouchPoint firstStartPoint = null;

		private TouchPoint secondStartPoint = null;

		Paint paint;

		/**
		 * The view listens to its own touches; filtering, anti-aliasing and dithering smooth the
		 * bitmap when the matrix scales or rotates it.
		 */
		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);
			paint=new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);		
		}

		/**
		 * Plain radians-to-degrees conversion, for example pi/2 gives 90.
		 */
		private float toDegrees(float radians) {
			return (float) (radians * 180.0 / Math.PI);
		}

		/**
		 * Builds the matrix in a fixed order: move the bitmap centre to the origin, rotate, scale,
		 * then move to translation, so that rotation and scale pivot on the photo's centre. For a
		 * 200x100 bitmap in a 400x400 view, the centre (100,50) first goes to (0,0) and ends at
		 * (200,200).
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!initialized) {
				int width = getWidth();
				int height = getHeight();
				translation.set(width / 2, height / 2);
				initialized = true;
			}
			matrix.reset();
			matrix.postTranslate(-bitmapWidth / (float) 2, -bitmapHeight
					/ (float) 2);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(translation.getX(), translation.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		/**
		 * Always returns true once it passes the mask test, so the view keeps receiving the
		 * gesture; a false return hands the touch to views underneath. While the popup is open,
		 * every event is consumed and nothing moves.
		 */
		public boolean onTouch(View v, MotionEvent event) {			
			if(!popupVisible){
				// Touching the photo deselects all stickers first, so only one layer appears
				// active.
				clearStickerSelection();			
					if(v.getId()==sandboxViewId){
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					// A touch is accepted only when it is strictly inside the view and the mask
					// bitmap pixel at that point is non-zero. A fully transparent pixel (value 0),
					// or a touch at x or y of 0 or beyond the edge, returns false so the touch is
					// not taken.
					if(touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()){
						int pixel = maskFrame.getMaskBitmap().getPixel(touchX, touchY); 
						if(pixel==0){
							return false;
						}
					}else{
						return false;
					}
				}
				// The four point references are cleared on every event so that values from an
				// earlier gesture are never mixed with this one.
				firstPoint = null;
				secondPoint = null;
				firstStartPoint = null;
				secondStartPoint = null;
				try {
					touchHandler.track(event);
					// One pointer pans. Two pointers scale and rotate; a third is not handled by
					// either branch, so the transform is left as it was.
					if (touchHandler.pointerCount() == 1) {
						firstPoint = touchHandler.current(0);
						firstStartPoint = touchHandler.start(0);
						// The photo moves by the finger's travel since the previous event.
						translation.set(translation.getX() + firstPoint.getX() - firstStartPoint.getX(),
								translation.getY() + firstPoint.getY() - firstStartPoint.getY());
					} else if (touchHandler.pointerCount() == 2) {
						firstPoint = touchHandler.current(0);
						firstStartPoint = touchHandler.start(0);
						secondPoint = touchHandler.current(1);
						secondStartPoint = touchHandler.start(1);
						TouchPoint d = touchHandler.difference(0, 1);
						TouchPoint s = touchHandler.startDifference(0, 1);
						// The scale factor is the ratio of the two difference vectors' lengths;
						// with 100 at start and 150 now, scale grows by 1.5. The slen check avoids
						// dividing by zero when both start points coincide.
						float len = d.length();
						float slen = s.length();
						if (slen != 0) {
							scale *= (len / slen);
						}
						// The angle is subtracted, so the photo turns against the sign that
						// angleBetween returns.
						rotation -= TouchPoint.angleBetween(d, s);
					}
					// invalidate schedules onDraw, which rebuilds the matrix from the new
					// translation, scale and rotation.
					invalidate();
				} catch (Throwable e) {
				}
				return true;			
		
			}else{
				return true;
			}
		}

	}

	/**
	 * Binds the toolbar and gallery views, inflates the one-grid frame layout into inflateLayout,
	 * and sets the starting toolbar state: frame gallery shown, background gallery hidden, frame
	 * icon green.
	 */
	void initViews() {
		inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
		pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
		mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
		backgroundImageView = (SquareImageView) findViewById(R.id.squareImageview);
		saveButton = (ImageButton) findViewById(R.id.save);
		pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
		stickerImage = (ImageView) findViewById(R.id.Sticker_image);
		mirrorImageView = (ImageView) findViewById(R.id.Mirror_image);
		textImageView=(ImageView) findViewById(R.id.Text_image);

		// The inflated layout is measured against mainFrame's parameters but is not attached to
		// it; it is added to inflateLayout on the next line.
		View inflate = getLayoutInflater().inflate(R.layout.frameinflate_for1grid, mainFrame, false);
		inflateLayout.addView(inflate);
    	maskFrame = (MaskFrameLayout) inflate.findViewById(R.id.one_maskedframelayout1);
		pipFrameLayout = (FrameLayout) inflate.findViewById(R.id.one_framelayout2);
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		mirrorImageView.setBackgroundResource(R.drawable.mirror);
		textImageView.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);

	}

	/**
	 * Adds the sticker chosen in StickerFragment as a ClipArt, returns the sticker icon to plain,
	 * and turns save back on after the Sticker button turned it off.
	 */
	@Override
	public void onStickerSelected(int id) {
		addClipArt(this, BitmapFactory.decodeResource(getResources(), id));
		stickerImage.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);
	}

	//------------------------------------------Sticker add------------------------------------------//

	private int clipArtId_1grid=1000;

	/**
	 * Adds a ClipArt sized to the display to mainFrame with ids counting up from 1000, one per
	 * sticker. API 17 and later use screenWidth and getHeight; older devices read getRawWidth and
	 * getRawHeight by reflection, and if those methods are missing both sizes stay 0. A null
	 * bitmap adds nothing.
	 */
	@TargetApi(17)
	public void addClipArt(Context context, Bitmap bitmap) {
		int width = 0;
		int height = 0;
		if (bitmap != null) {
			if (Build.VERSION.SDK_INT >= 17) {
				width = screenWidth;
				height = display.getHeight();
			} else {
				try {
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");
					try {
						width = (Integer) getRawWidth.invoke(display);
						height = (Integer) getRawHeight.invoke(display);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e3) {
					e3.printStackTrace();
				}
			}
			ClipArt clipArt = new ClipArt(context, bitmap, width, height);
			mainFrame.addView(clipArt);
			clipArt.setId(clipArtId_1grid++);
			// Tapping a sticker clears the selection of every sticker unless the ad popup is open.
			clipArt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!popupVisible){
						clearStickerSelection();
					}			
				}
			});
		}
	}

	/**
	 * Puts a new mask on maskFrame and the frame artwork on pipFrameLayout, then re-attaches the
	 * same sandboxView, so the photo keeps its position, scale and rotation across frame changes.
	 * It needs sandboxView to exist; the galleries that call it are built only after LoadImageTask
	 * has created it.
	 */
	void setMaskAndPicture(Drawable mask, Drawable image) {
		maskFrame.setmDrawableMask(mask);
		pipFrameLayout.setBackgroundDrawable(image);
		// The children are removed first because a view may have only one parent; adding
		// sandboxView while it is still attached throws IllegalStateException.
		maskFrame.removeAllViews();
		maskFrame.addView(sandboxView);
	}

	/**
	 * Starts the asynchronous load of imagePath; all later setup continues in
	 * LoadImageTask.onPostExecute.
	 */
	void loadImages() {
		new LoadImageTask().execute();
	}

	/**
	 * Loads the photo, builds the SandboxView with the initial frame, fills both galleries and
	 * starts the background blur. Its result string is unused; sourceBitmap carries the data
	 * between threads.
	 */
	class LoadImageTask extends AsyncTask<String, Integer, String> {

		/**
		 * A non-cancelable dialog blocks the screen until the load finishes.
		 */
		ProgressDialog pd=new ProgressDialog(EditorActivity_1GridPip.this);
		
		@Override
		protected void onPreExecute() {		
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}
		
		/**
		 * Runs off the UI thread and passes screenWidth to ImageLoader.load; a null result is
		 * handled in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... sUrl) {	
			sourceBitmap = new ImageLoader(context).load(imagePath,screenWidth);		
			return null;
		}


		/**
		 * On success the view gets an id so onTouch can recognise it. Before API 17 generateViewId
		 * is unavailable, so the fixed id 1 is used.
		 */
		@SuppressWarnings("deprecation")
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (sourceBitmap != null) {	
				sandboxView = new SandboxView(context, sourceBitmap);
				if(Build.VERSION.SDK_INT>=17){
					sandboxViewId=View.generateViewId();
					sandboxView.setId(sandboxViewId);
				}else{
					sandboxView.setId(1);
					sandboxViewId=1;
				}
				// imagePosition from the intent picks the starting frame in the parallel arrays,
				// so it must be 0 to 14 or the lookup throws ArrayIndexOutOfBoundsException.
				maskBitmap = BitmapFactory.decodeResource(resources,maskGridIds[imagePosition]); 
				pipBitmap = BitmapFactory.decodeResource(resources, pipGridIds[imagePosition]); 
				setMaskAndPicture(new BitmapDrawable(resources, maskBitmap),
						new BitmapDrawable(resources, pipBitmap));
					
				// The bitmap held as previous is recycled only after the new one is in use, and
				// the new one then becomes previous, so at most one old mask and one old frame are
				// kept.
				if(previousMaskBitmap!=null && !previousMaskBitmap.isRecycled()){
					previousMaskBitmap.recycle();
					previousMaskBitmap=null;
				}
				previousMaskBitmap=maskBitmap;
				if(previousPipBitmap!=null && !previousPipBitmap.isRecycled()){
					previousPipBitmap.recycle();
					previousPipBitmap=null;
				}
				previousPipBitmap=pipBitmap;
				populatePipGallery();
				populateBackgroundGallery();		
				// The photo itself also feeds the first background: ApplyEffectTask blurs a square
				// crop of it.
				if(sourceBitmap!=null){
					new ApplyEffectTask().execute(sourceBitmap);
				}	
			} else {
				// Without a decodable photo the editor has nothing to show, so it reports the
				// error and closes.
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Crops the centred square whose side is the shorter edge. For 400x300, both sides become 300,
	 * cropW = 50 and cropH = -50 clamped to 0, so columns 50 to 349 are kept. The newHeight
	 * expression reduces to width when the image is taller, which is again the shorter side.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width)? height - ( height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0)? 0: cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0)? 0: cropH;
		Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
		return cropImg;
	}
	
	/**
	 * Adds one thumbnail per previewThumbnailIds entry, each with its array index as its view id;
	 * the click switch relies on those ids 0 to 14. Case i loads pipmask1grid_(i+1) and
	 * pip1grid_(i+1), the same resources as maskGridIds[i] and pipGridIds[i].
	 */
	void populatePipGallery() {
		for (int i = 0; i < previewThumbnailIds.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.lookup_img);
			img.setId(i);
			img.setImageResource(previewThumbnailIds[i]);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(view);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!popupVisible){
						try {
							switch (v.getId()) {
							case 0:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_1);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_1); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));					
								break;
							case 1:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_2);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_2); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 2:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_3);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_3); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 3:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_4);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_4); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 4:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_5);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_5);
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 5:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_6);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_6); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 6:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_7);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_7); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 7:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_8);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_8); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 8:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_9);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_9); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 9:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_10);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_10); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 10:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_11);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_11);
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 11:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_12);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_12); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 12:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_13);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_13); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 13:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_14);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_14); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							case 14:
								maskBitmap = BitmapFactory.decodeResource(resources,R.drawable.pipmask1grid_15);
								pipBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip1grid_15); 
								setMaskAndPicture(
										new BitmapDrawable(resources,maskBitmap),
										new BitmapDrawable(resources,pipBitmap));
								break;
							}
						} catch (Exception e) {
							// A decoding failure is caught so a tap cannot crash the editor;
							// System.gc is requested in that case before the trace is printed.
							System.gc();
							e.printStackTrace();
						}
						// The same current/previous swap as in LoadImageTask: the old mask and
						// frame are recycled only after setMaskAndPicture has attached the new
						// ones.
						if(previousMaskBitmap!=null &&  !previousMaskBitmap.isRecycled()){
							previousMaskBitmap.recycle();
							previousMaskBitmap=null;
						}
						previousMaskBitmap=maskBitmap;
						if (previousPipBitmap!= null && !previousPipBitmap.isRecycled()) {
							previousPipBitmap.recycle();
							previousPipBitmap = null;
						}
						previousPipBitmap = pipBitmap;
					}			
				}
			});
		}
	}

	/**
	 * Adds one thumbnail per backgroundIds entry, with the index as view id. Id 0 opens the image
	 * picker, whose result comes back through onActivityResult and is blurred; ids 1 to 15 show
	 * gradiantbig1 to gradiantbig15 full size.
	 */
	void populateBackgroundGallery() {
		for (int i = 0; i < backgroundIds.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.lookup_img);
			img.setId(i);
			img.setImageResource(backgroundIds[i]);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(view);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!popupVisible){
						// The old background is remembered before the switch so it can be recycled
						// after the new one is showing.
						previousBackgroundBitmap=backgroundBitmap;
						switch (v.getId()) {
						case 0:
							openImagePicker();
							break;
						case 1:								
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig1);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 2:					
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig2);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 3:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig3);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 4:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig4);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 5:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig5);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 6:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig6);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 7:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig7);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 8:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig8);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 9:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig9);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 10:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig10);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 11:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig11);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 12:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig12);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 13:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig13);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 14:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig14);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						case 15:
							backgroundBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.gradiantbig15);
							backgroundImageView.setImageBitmap(backgroundBitmap);
							break;
						}
						// The identity check matters for id 0: the picker leaves backgroundBitmap
						// unchanged, so previous equals current, and recycling it would recycle
						// the bitmap still on screen.
						if(previousBackgroundBitmap!=null && (previousBackgroundBitmap!= backgroundBitmap) && !previousBackgroundBitmap.isRecycled()){
							previousBackgroundBitmap.recycle();
							previousBackgroundBitmap=null;
						}
					}
				}
			});
		}
	}

	//------------------------------------------------Save start----------------------------------------------------//
	private long  lastSaveTime = 0;
	/**
	 * Renders the editing area to a PNG under a random UUID name in the Pipcam folder, registers
	 * it with the media scanner, then shows an ad or the share screen. The views are drawn on the
	 * UI thread, in onPreExecute; only the scan runs in the background.
	 */
	private class SaveImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * outputFile is set in onPreExecute and read by the other two steps, which AsyncTask runs
		 * after it.
		 */
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
		File outputFile ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
			// A random UUID name means each save creates a new file rather than overwriting an
			// earlier one.
			String name = UUID.randomUUID().toString()+".png";
			// Capturing mainFrame takes everything inside it: background, masked photo, frame and
			// stickers. onClick clears the sticker selection before starting this task.
			saveLayoutAsPng(mainFrame,Environment.getExternalStorageDirectory() + "/Pipcam/"+ name);		
			outputFile = new File(Environment.getExternalStorageDirectory() + "/Pipcam/" + name);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			// The path is handed to the media scanner so the image can appear in gallery apps; the
			// empty listener means nothing waits for the scan to finish.
			MediaScannerConnection.scanFile(context, new String[] { outputFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
			return null;
		}

		/**
		 * System.gc is requested after the large capture and write.
		 */
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			System.gc();
			// The file is only shared if it exists; saveLayoutAsPng deletes it when the write fails.
			if(outputFile.exists()){
				// share image
				shareUri=Uri.fromFile(outputFile);
				if(shareUri!=null) 
					showAdThenShare();
			}
		}
	}
			
	/**
	 * Requests the next interstitial; it is called once in onCreate and again each time an ad is
	 * closed, so one is ready for the next save.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
			.build();

		interstitialAd.loadAd(adRequest);
	}
		
	/**
	 * Both branches reach the share screen: if an ad is shown, the onAdClosed listener set in
	 * onCreate calls openPhotoShare after it closes.
	 */
	public void showAdThenShare(){
		//check for ad is loaded or not
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}else{
			openPhotoShare();
		}
		
	
	}
	
	/**
	 * One loader accepts either an app-install ad or a content ad. Each callback stores the ad,
	 * records its type in isAppInstallAd, sets the popup button image and reveals the button with
	 * its endless scale animation. A failed load only reaches the empty onAdFailedToLoad, so
	 * nothing changes on screen.
	 */
	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "ca-app-pub-0000000000000000/0000000001");
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				isAppInstallAd = true;
				Bitmap icon = ((BitmapDrawable)appInstallAd.getIcon().getDrawable()).getBitmap();
				popupImageView.setImageBitmap(icon);
				EditorActivity_1GridPip.this.appInstallAd = appInstallAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation( popupAnimation);
			}
		});
		
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd contentAd) {
				isAppInstallAd = false;
				// The content ad's logo is used when it is a BitmapDrawable; a missing logo, or
				// any exception such as a failed cast, falls back to ic_action_ads.
				Bitmap bitmap = null;
				try{
					if(contentAd.getLogo()!=null && contentAd.getLogo().getDrawable()!=null){
						bitmap = ((BitmapDrawable)contentAd.getLogo().getDrawable()).getBitmap();
					}
					
					if(bitmap==null){
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				
				}catch(Exception e){
					if(bitmap==null){
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				}		
				
				popupImageView.setImageBitmap(bitmap);
				EditorActivity_1GridPip.this.contentAd = contentAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(popupAnimation);
			}
		});
		
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}
	
	
	/**
	 * Captures the layout through its drawing cache; the cached bitmap is kept as layoutBitmap and
	 * the earlier capture recycled, unless both are the same object. A failed write leaves no file.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout layout,String path) {
	    // The drawing cache has to be turned on and built before getDrawingCache returns a bitmap
	    // of the layout's current contents.
	    layout.setDrawingCacheEnabled(true);
	    layout.buildDrawingCache();
	    // The earlier capture is kept as previous so it can be recycled once the new capture
	    // exists.
	    previousLayoutBitmap=layoutBitmap;
	    layoutBitmap=layout.getDrawingCache();	    
	    FileOutputStream fos = null;
	    try {
	        String baseDir = Environment.getExternalStorageDirectory() + File.separator + "Pipcam" + File.separator;
	        // mkdirs makes sure the Pipcam folder exists before the stream opens, since
	        // FileOutputStream does not create missing folders.
	        new File(baseDir).mkdirs();
	        fos = new FileOutputStream(path);
	        // PNG is lossless, so the quality value of 100 does not affect the output; a false
	        // return from compress means the file is deleted on the next lines.
	        boolean written = layoutBitmap.compress(Bitmap.CompressFormat.PNG, 100,fos);
	        fos.flush();
	        fos.close();
	        if (!written) new File(path).delete();
	    } catch (Exception e) {
	        // On any exception the stream is closed if it was opened, and the partial file is
	        // deleted.
	        try { if (fos != null) fos.close(); } catch (IOException closeFailed) { }
	        new File(path).delete();
	    }
	    finally{
	    	 layout.destroyDrawingCache();        
	    }
	    //recycling previous layout bitmap
		if(previousLayoutBitmap!=null && (previousLayoutBitmap!=layoutBitmap) && !previousLayoutBitmap.isRecycled() ){
			previousLayoutBitmap.recycle();
			previousLayoutBitmap=null;
		}
		System.gc();
	    return layoutBitmap;
	}
	//------------------------------------------------Save end----------------------------------------------------//
	

	//------------------------------------Text sticker start----------------------------------------------------//
	private Bitmap textBitmap;
	/**
	 * Lays out a TextView on a screenWidth square, draws it, and returns the TextView's drawing
	 * cache rather than the canvas bitmap; the result is kept in textBitmap so onBackPressed can
	 * recycle it. setTextSize treats size as scaled pixels.
	 */
	public Bitmap renderTextBitmap(String text,float size,int color,Typeface typeface) {
		
		TextView textView=new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth));
		textView.setText(text);
		textView.setTypeface(typeface);
		textView.setTextSize(size);
		// A color of 0 would be fully transparent text, so it is replaced with white.
		if(color==0){
			color=Color.WHITE;
		}
		textView.setTextColor(color);
        Bitmap  bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        textView.layout(0, 0,screenWidth,screenWidth);  
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap=textView.getDrawingCache();
		return textBitmap;
	}
		
	/**
	 * Reads the text, size, color and typeface from TextActivity's static fields, which must
	 * already hold values when REQUEST_TEXT returns RESULT_OK, and adds the rendered text as a
	 * movable sticker.
	 */
	void addTextSticker(){
		addClipArt(this, renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
	}
	
	//---------------------------------------Text sticker end-------------------------------------------------//

	public void clearStickerSelection(){
		// Calls disableAll on each ClipArt child of mainFrame; other children such as the
		// background are skipped by the instanceof test.
		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * The toolbar is ignored while the sticker fragment is showing or the ad popup is open. Each
	 * branch turns its own icon green and resets the others, so exactly one icon shows as active.
	 */
	@Override
	public void onClick(View v) {
		if ((getFragmentManager().findFragmentByTag("stickerFragment") == null|| !getFragmentManager().findFragmentByTag("stickerFragment").isVisible())  &&  !popupVisible) {
				switch (v.getId()) {
				case R.id.Pipframe_btn:
					clearStickerSelection();
					pipFrameGallery.setVisibility(View.VISIBLE);
					backgroundGallery.setVisibility(View.GONE);
					pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
					stickerImage.setBackgroundResource(R.drawable.sticker);
					mirrorImageView.setBackgroundResource(R.drawable.mirror);
					textImageView.setBackgroundResource(R.drawable.text);
					saveButton.setBackgroundResource(R.drawable.save);
					break;

				case R.id.ChangeBackground_btn:
					clearStickerSelection();
					pipFrameGallery.setVisibility(View.GONE);
					backgroundGallery.setVisibility(View.VISIBLE);
					pipFrameImage.setBackgroundResource(R.drawable.pipframe);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
					stickerImage.setBackgroundResource(R.drawable.sticker);
					mirrorImageView.setBackgroundResource(R.drawable.mirror);
					textImageView.setBackgroundResource(R.drawable.text);
					saveButton.setBackgroundResource(R.drawable.save);
					break;

				case R.id.Sticker_btn:
					clearStickerSelection();
					StickerFragment stickerFragment = new StickerFragment();
					stickerFragment.setOnStickerSelectedListener(this);
					getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
					pipFrameImage.setBackgroundResource(R.drawable.pipframe);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
					stickerImage.setBackgroundResource(R.drawable.stickergreen);
					mirrorImageView.setBackgroundResource(R.drawable.mirror);
					textImageView.setBackgroundResource(R.drawable.text);
					saveButton.setBackgroundResource(R.drawable.save);
					// Save stays off while the sticker picker is open; onStickerSelected turns it
					// back on.
					saveButton.setEnabled(false);
					break;
				case R.id.save:
					pipFrameImage.setBackgroundResource(R.drawable.pipframe);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
					stickerImage.setBackgroundResource(R.drawable.sticker);
					mirrorImageView.setBackgroundResource(R.drawable.mirror);
					textImageView.setBackgroundResource(R.drawable.text);
					saveButton.setBackgroundResource(R.drawable.savegreen);
					// ignore repeated saves within ten seconds
					if((SystemClock.elapsedRealtime() - lastSaveTime)>=10000){
						lastSaveTime = SystemClock.elapsedRealtime();	
						clearStickerSelection();
						new SaveImageTask().execute();
					}										
					break;
					//Text sticker click	
				case R.id.Text_btn:
					pipFrameImage.setBackgroundResource(R.drawable.pipframe);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
					stickerImage.setBackgroundResource(R.drawable.sticker);
					mirrorImageView.setBackgroundResource(R.drawable.mirror);
					textImageView.setBackgroundResource(R.drawable.textgreen);
					saveButton.setBackgroundResource(R.drawable.save);
					clearStickerSelection();
					startActivityForResult(new Intent(this, TextActivity.class),REQUEST_TEXT);
					break;
					//advertisement popup
				case R.id.popupButton:
					// The repeating scale animation is cancelled, reset and cleared before the
					// button is hidden, so it does not keep running on a hidden view.
					popupAnimation.cancel();
					popupAnimation.reset();
					popupButton.clearAnimation();
					popupButton.setVisibility(View.GONE);
					popupButton.setEnabled(false);
					popupLayout.setVisibility(View.VISIBLE);
					// Setting popupVisible before the ad view is built makes every other touch
					// path ignore input at once.
					popupVisible=true;
					clipArt.checkadVisibility(popupVisible);
					if (popupLayout.getVisibility() == View.VISIBLE) {
						// The ad that loaded last decides which layout is inflated; adPlaceholder
						// is emptied first so it holds only one ad view.
						if(isAppInstallAd){
							NativeAppInstallAdView appInstallView = (NativeAppInstallAdView)getLayoutInflater().inflate(R.layout.ad_app_install_popup, null);
							populateAppInstallAd(appInstallAd, appInstallView);
							adPlaceholder.removeAllViews();
							adPlaceholder.addView(appInstallView);
						}else{
							NativeContentAdView contentView = (NativeContentAdView)getLayoutInflater().inflate(R.layout.native_content_ads, null);
							populateContentAd(contentAd, contentView);
							adPlaceholder.removeAllViews();
							adPlaceholder.addView(contentView);
						}				    
				    }
				    break;
					//Mirror click
				case R.id.Mirror_btn:	
					// mirrorState alternates between 0 and 1, and scaleX of -1 flips only
					// inflateLayout, the masked photo and frame; the background and stickers in
					// mainFrame are not flipped.
					if(mirrorState==0){
						inflateLayout.setScaleX(-1);
						mirrorState++;
					}
					else{
						inflateLayout.setScaleX(1);
						mirrorState--;
					}					
					pipFrameImage.setBackgroundResource(R.drawable.pipframe);
					changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
					stickerImage.setBackgroundResource(R.drawable.sticker);
					mirrorImageView.setBackgroundResource(R.drawable.mirrorgreen);
					textImageView.setBackgroundResource(R.drawable.text);
					saveButton.setBackgroundResource(R.drawable.save);
					break;
				}
			}
		}
	
	/**
	 * Parallel to pipGridIds: index i is the mask for frame i, and both arrays hold 15 entries so
	 * imagePosition and the gallery ids index them alike.
	 */
	private int[] maskGridIds = { R.drawable.pipmask1grid_1, R.drawable.pipmask1grid_2, R.drawable.pipmask1grid_3,
			R.drawable.pipmask1grid_4, R.drawable.pipmask1grid_5, R.drawable.pipmask1grid_6,
			R.drawable.pipmask1grid_7, R.drawable.pipmask1grid_8, R.drawable.pipmask1grid_9,
			R.drawable.pipmask1grid_10, R.drawable.pipmask1grid_11, R.drawable.pipmask1grid_12,
			R.drawable.pipmask1grid_13, R.drawable.pipmask1grid_14, R.drawable.pipmask1grid_15
			};

	private int[] pipGridIds = { R.drawable.pip1grid_1, R.drawable.pip1grid_2, R.drawable.pip1grid_3,
			R.drawable.pip1grid_4, R.drawable.pip1grid_5, R.drawable.pip1grid_6, R.drawable.pip1grid_7,
			R.drawable.pip1grid_8, R.drawable.pip1grid_9, R.drawable.pip1grid_10,
			R.drawable.pip1grid_11, R.drawable.pip1grid_12, R.drawable.pip1grid_13,
			R.drawable.pip1grid_14, R.drawable.pip1grid_15
			};

	/**
	 * Thumbnails for the frame gallery; their count sets how many frame choices appear, and it
	 * matches the 15 switch cases in populatePipGallery.
	 */
	private int[] previewThumbnailIds = { R.drawable.pipprev1, R.drawable.pipprev2, R.drawable.pipprev3,
			R.drawable.pipprev4, R.drawable.pipprev5, R.drawable.pipprev6,
			R.drawable.pipprev7, R.drawable.pipprev8, R.drawable.pipprev9,
			R.drawable.pipprev10, R.drawable.pipprev11, R.drawable.pipprev12,
			R.drawable.pipprev13, R.drawable.pipprev14, R.drawable.pipprev15
	};

	/**
	 * Sixteen background thumbnails; entry 0 is the picker button, and entries 1 to 15 pair with
	 * gradiantbig1 to gradiantbig15 in populateBackgroundGallery.
	 */
	private int[] backgroundIds = { R.drawable.backgroundgallery, R.drawable.gradiantsmall1,
			R.drawable.gradiantsmall2, R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
			R.drawable.gradiantsmall5, R.drawable.gradiantsmall6, R.drawable.gradiantsmall7,
			R.drawable.gradiantsmall8, R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
			R.drawable.gradiantsmall11, R.drawable.gradiantsmall12, R.drawable.gradiantsmall13,
			R.drawable.gradiantsmall14, R.drawable.gradiantsmall15

	};
	
	private int mirrorState=0;

	/**
	 * Back first closes the ad popup, if it is open, and requests a fresh native ad. Otherwise it
	 * lets the activity handle back, then recycles every bitmap field that is non-null and not yet
	 * recycled, drops the photo view and takes the view tree apart.
	 */
	@Override
	public void	onBackPressed() {
		if (popupLayout.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adPlaceholder.removeAllViews();
		    popupLayout.setVisibility(View.GONE);
		    popupVisible=false;
		    clipArt.checkadVisibility(popupVisible);	    
		 } else {		 
				super.onBackPressed();
				
				if(blurredBitmap!=null && !blurredBitmap.isRecycled()){
					blurredBitmap.recycle();
					blurredBitmap=null;
				}
				
				if(croppedBitmap!=null && !croppedBitmap.isRecycled()){
					croppedBitmap.recycle();
					croppedBitmap=null;
				}
				
				if(sourceBitmap!=null && !sourceBitmap.isRecycled()){
					sourceBitmap.recycle();
					sourceBitmap=null;
				}
				if(maskBitmap!=null && !maskBitmap.isRecycled()){
					maskBitmap.recycle();
					maskBitmap=null;
				}
				if(pipBitmap!=null && !pipBitmap.isRecycled()){
					pipBitmap.recycle();
					pipBitmap=null;
				}
			
				
				if(previousMaskBitmap!=null && !previousMaskBitmap.isRecycled()){
					previousMaskBitmap.recycle();
					previousMaskBitmap=null;
				}
				if(previousPipBitmap!=null && !previousPipBitmap.isRecycled()){
					previousPipBitmap.recycle();
					previousPipBitmap=null;
				}
				if(backgroundBitmap!=null && !backgroundBitmap.isRecycled()){
					backgroundBitmap.recycle();
					backgroundBitmap=null;
				}
				if(previousBackgroundBitmap!=null && !previousBackgroundBitmap.isRecycled()){
					previousBackgroundBitmap.recycle();
					previousBackgroundBitmap=null;
				}
				if(layoutBitmap!=null && !layoutBitmap.isRecycled()){
					layoutBitmap.recycle();
					layoutBitmap=null;
				}
				if(previousLayoutBitmap!=null && !previousLayoutBitmap.isRecycled()){
					previousLayoutBitmap.recycle();
					previousLayoutBitmap=null;
				}
				if(textBitmap!=null && !textBitmap.isRecycled()){
					textBitmap.recycle();
					textBitmap=null;
					System.gc();
				}	
				if(pickedBitmap!=null && !pickedBitmap.isRecycled()){
					pickedBitmap.recycle();
					pickedBitmap=null;
				}
				
		
				// clear memory
				sandboxView = null;		
				clearViewTree(findViewById(R.id.parent));	
				System.gc();			
		}
	}
	
	/**
	 * Walks the tree depth-first, detaching each background drawable's callback and then removing
	 * the children of every group. UnsupportedOperationException is caught because
	 * AdapterView-based groups throw it from removeAllViews.
	 */
	private void clearViewTree(View view) {
	    Drawable background = view.getBackground();
	    if (background != null) {
	        background.setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View child = ((ViewGroup) view).getChildAt(i);
	            clearViewTree(child);
	        }
	        try{
	        	 ((ViewGroup) view).removeAllViews();
	        }catch (UnsupportedOperationException e) {
			}
	       
	    }
	}
	
	/**
	 * Three request codes that let onActivityResult tell apart the picker, the text editor and the
	 * share screen.
	 */
	private static int REQUEST_PICK_IMAGE = 123;
	private static int REQUEST_TEXT = 1;
	private static int REQUEST_SHARE = 3;

	/**
	 * Bitmaps kept as fields so they can be recycled explicitly; the previous-prefixed ones hold
	 * the last replaced mask, frame, background or capture until the next swap recycles it.
	 */
	private Bitmap blurredBitmap=null,croppedBitmap=null, sourceBitmap = null,pickedBitmap=null,maskBitmap = null, pipBitmap = null,previousMaskBitmap=null, previousPipBitmap = null,backgroundBitmap=null,previousBackgroundBitmap = null, layoutBitmap = null,previousLayoutBitmap = null;

	private void openImagePicker(){
		Intent intent=new Intent(this,MyImagePickerActivity.class);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}
	
	/**
	 * Sends the saved file's Uri and a native ad unit id extra to the share screen, started for
	 * result so its return can reset the save throttle.
	 */
	private void openPhotoShare(){
		Intent intent = new Intent(EditorActivity_1GridPip.this,Photoshare.class);
		 intent.setData(shareUri);
		 intent.putExtra("NativeAdId", "0000000000000000_0000000000000000");//Your native ad unit ID
         startActivityForResult(intent, REQUEST_SHARE);
	}
	/**
	 * A picked image is decoded here on the UI thread and then blurred as the new background by
	 * ApplyEffectTask. The text result always resets the text icon but adds a sticker only on
	 * RESULT_OK. A share result resets the throttle and the save icon whatever the result code.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if(reqCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK){
			String path=data.getStringExtra("NewImagePath");
			ImageLoader imageLoader = new ImageLoader(getApplicationContext());
			 pickedBitmap= imageLoader.load(path , screenWidth);
			if( pickedBitmap != null){
				new ApplyEffectTask().execute(pickedBitmap);
			}else{
				Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			}			
		}
		
		 if(reqCode==REQUEST_TEXT){
				textImageView.setBackgroundResource(R.drawable.text);
				if(resultCode==RESULT_OK)	
					addTextSticker();
		 }
		 
		 if( reqCode == REQUEST_SHARE){
				lastSaveTime = 0;
				saveButton.setBackgroundResource(R.drawable.save);
		 }
	}
		
	//-----------------------------image blur filter Task------------------------------//
	private class ApplyEffectTask extends AsyncTask<Bitmap, Integer, String> {
		/**
		 * Crops, blurs and shows a background; it is used for both the original photo and a picked
		 * image, and it overwrites croppedBitmap and blurredBitmap on each run.
		 */
		ProgressDialog pd=new ProgressDialog(EditorActivity_1GridPip.this);
		@Override
		protected void onPreExecute() {		
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		/**
		 * The blur runs on the square crop, with 35 passed as the blur amount, so the background
		 * fills the square mainFrame.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Bitmap... bitmap) {	
			croppedBitmap = cropToSquare(bitmap[0]);	
			BlurProcessor blurProcessor = new BlurProcessor();
			blurredBitmap = blurProcessor.blur(croppedBitmap,35);
			return null;
		}

		/**
		 * The blurred bitmap replaces whatever background was shown, and a hint about adjusting
		 * the photo is then displayed.
		 */
		protected void onPostExecute(String result) {
			pd.dismiss();
			backgroundImageView.setImageBitmap(blurredBitmap);	
			new ToastHelper().showAdjustHint(EditorActivity_1GridPip.this);
		}
	}

	/**
	 * The order matters: views are bound before initViews and the ad setup, initViews runs before
	 * mainFrame's layout parameters are read, and the screen width is known before mainFrame is
	 * made a screenWidth square. Only an intent list with exactly one path sets imagePath;
	 * otherwise the activity reports the error and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorpip);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		popupLayout = (LinearLayout) findViewById(R.id.layoutContainer);
		popupAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		popupImageView = (ImageView) findViewById(R.id.popUpImageView);
		context = this;
		resources = context.getResources();
		imagePathList = new ArrayList<>();
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		imagePosition=getIntent().getIntExtra("positionOfImageInGrid",0);
		if (imagePathList != null && imagePathList.size()==1) {
			imagePath = imagePathList.get(0);
		}
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		initViews();
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002"); //your admob ad unit id
		loadInterstitialAd();
		// After an interstitial closes, the next one is requested and the share screen opens,
		// which completes the path started by showAdThenShare.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				openPhotoShare();
			}			
		});		
		
		RelativeLayout.LayoutParams  relLayoutParams = (RelativeLayout.LayoutParams)mainFrame.getLayoutParams();
		relLayoutParams.width = screenWidth;
		relLayoutParams.height = screenWidth;
		mainFrame.setLayoutParams(relLayoutParams);
		
		if (imagePath != null) {
			loadImages();	
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported),Toast.LENGTH_SHORT).show();
			finish();
		}
		
		clipArt  = new ClipArt(context);
		Bitmap popUpImagebmp= BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The popup image is made square at 90 percent of the save icon's width, so a
		// 100-pixel-wide icon gives 90x90.
		params.width = (int) (popUpImagebmp.getWidth()*0.9);
		params.height = (int) (popUpImagebmp.getWidth()*0.9);
		popupImageView.setLayoutParams(params);
		// The popup starts invisible; onBackPressed and the Back test in onClick check for
		// VISIBLE.
		popupLayout.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		popupAnimation.setRepeatCount(Animation.INFINITE);
		
		loadNativeAd();
	}

	/**
	 * Registers each asset view with the ad view, fills in the text and images, and calls
	 * setNativeAd last so the ad is bound to fully populated views. When the ad has no images, the
	 * image view is left unchanged.
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		
        // Closing the popup restores editing and requests a new native ad, which shows the popup
        // button again once it loads.
        View closeButton = adView.findViewById(R.id.close_ad_popup);
        closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adPlaceholder.removeAllViews();
				popupLayout.setVisibility(View.GONE);
			    popupVisible=false;
			    clipArt.checkadVisibility(popupVisible);
				loadNativeAd();				
			}
		});
        

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<Image> images = nativeAppInstallAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Same binding as the app-install popup, but for a content ad: the logo view is hidden when
	 * the ad has no logo and shown when it does.
	 */
	private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
		
        // Like the app-install close button, this clears the placeholder, re-enables editing and
        // requests a new ad.
        View closeButton = adView.findViewById(R.id.close_ad_content);
        closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adPlaceholder.removeAllViews();
				popupLayout.setVisibility(View.GONE);
			    popupVisible=false;
			    clipArt.checkadVisibility(popupVisible);
				loadNativeAd();
			}
		});
        
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
    	    	
        Image logoImage = nativeContentAd.getLogo();

        // A content ad may come without a logo, so the view is hidden rather than left showing an
        // earlier image.
        if (logoImage == null) {
        	 adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        
        List<Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
		
	}
}
