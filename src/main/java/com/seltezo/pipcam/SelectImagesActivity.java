/*
 * Image picker screen that shows a gallery folder list fragment, keeps the chosen images as Uri
 * strings and mirrors them as removable thumbnails in a strip. On API 23 and up it asks for
 * storage read access before the fragment is added, and it finishes if access is denied.
 * selectionLimit is fixed at 1, so a pick made while the list is full replaces the last image
 * instead of adding one. Once the count matches the limit, the tick or done button opens the
 * editor, after an interstitial ad if one is loaded. removeImage also refreshes the gallery
 * fragment's static adapter, so its item state follows the list.
 */
package com.seltezo.pipcam;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltezo.pipcam.fragments.GalaryFolderListFragment;
import com.seltezo.pipcam.fragments.GalleryFragment;

import java.util.ArrayList;

public class SelectImagesActivity extends Activity implements View.OnClickListener
{
	/**
	 * Holds each Uri's toString(); thumbnails are tagged with the Uri object itself, so removal
	 * matches the list by string and the views by Uri equality.
	 */
	private ArrayList<String>						selectedPaths;
	private InterstitialAd							interstitialAd;
	private LinearLayout							selectedPhotosContainer, doneLayout;
	private TextView								imageCountView;
	/**
	 * permissionRequestCode ties the storage request to onRequestPermissionsResult; gridPosition
	 * is passed to the editor as positionOfImageInGrid.
	 */
	private int										selectionLimit, gridPosition, permissionRequestCode = 111;
	private boolean									adShown = false, fragmentShown = false;

	/**
	 * Callers pass selectionLimit, which is 1, so the editor opens; finish runs in every case,
	 * right after openEditor returns.
	 */
	private void finishSelection(int posterType)
	{
		switch (posterType)
		{
			case 1:

				openEditor();

				break;

			default:
				break;
		}

		finish();
	}

	/**
	 * Shows DONE when the list is full, otherwise count over limit, so the screen starts at 0/1.
	 */
	private void updateCountText()
	{
		if (selectedPaths.size() == selectionLimit)
		{
			imageCountView.setText("DONE");
		}
		else
		{
			imageCountView.setText("" + selectedPaths.size() + "/" + selectionLimit);
		}
	}

	private void loadAd()
	{
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Open Image Edit Activity.
	 */
	public void openEditor()
	{
		// Without a loaded ad the editor starts directly; otherwise the close listener, attached
		// right after show, reloads an ad and then starts the editor.
		if (interstitialAd.isLoaded())
		{
			interstitialAd.show();
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed()
				{
					loadAd();
					Intent intent = new Intent(SelectImagesActivity.this, EditorActivity_1GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedPaths);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);
				}
			});
		}
		else
		{
			Intent intent = new Intent(SelectImagesActivity.this, EditorActivity_1GridPip.class);
			intent.putStringArrayListExtra("imagePathList", selectedPaths);
			intent.putExtra("positionOfImageInGrid", gridPosition);
			startActivity(intent);
		}
	}

	/**
	 * Image select and add this to selected image list.
	 * 
	 * @param uri
	 */
	public boolean addImage(final Uri uri)
	{
		boolean result;
		if (selectedPaths.size() == selectionLimit)
		{
			// Relies on the strip holding exactly one view per selected path in the same order,
			// which addImage and removeImage keep in step.
			final View child = selectedPhotosContainer.getChildAt(selectionLimit - 1);
			final ImageView image = (ImageView) child.findViewById(R.id.selected_photo);
			int size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);

			// Loads a square, center-cropped thumbnail at the dimension size, without animation,
			// falling back to the no_image drawable on error.
			Glide.with(getApplicationContext()).load(uri.toString()).override(size, size).centerCrop().dontAnimate().error(R.drawable.no_image).into(image);
			selectedPaths.remove(selectedPaths.size() - 1);
			selectedPaths.add(uri.toString());
			child.setTag(uri);
			ImageView imgClose = (ImageView) child.findViewById(R.id.iv_close);
			imgClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			// The new listener captures the new Uri, so closing this thumbnail removes the
			// replacement, not the image it replaced; the count is unchanged, so the text is not
			// refreshed.
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					removeImage(uri);
				}
			});
			result = true;
		}
		else if (selectedPaths.size() < selectionLimit)
		{
			if (selectedPaths.add(uri.toString()))
			{
				// Inflated without a parent, so the item root's own layout params are dropped and
				// addView applies the container's defaults.
				final View child = LayoutInflater.from(this).inflate(R.layout.list_item_selected_thumbnail, null);
				ImageView image = (ImageView) child.findViewById(R.id.selected_photo);
				ImageView imgClose = (ImageView) child.findViewById(R.id.iv_close);
				imgClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				child.setTag(uri);
				selectedPhotosContainer.addView(child);
				int size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);

				Glide.with(getApplicationContext()).load(uri.toString()).override(size, size).centerCrop().dontAnimate().error(R.drawable.no_image).into(image);
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						removeImage(uri);
					}
				});
				updateCountText();
				if (selectedPaths.size() >= 1)
				{
					selectedPhotosContainer.setVisibility(View.VISIBLE);
				}
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	public boolean removeImage(Uri p_fileUri)
	{
		// Removes the first list entry equal to the Uri's string; if none matches it returns false
		// and nothing else changes.
		boolean result = selectedPaths.remove(p_fileUri.toString());
		if (result)
		{
			updateCountText();
			if (GalleryFragment.galleryAdapter != null)
				GalleryFragment.galleryAdapter.notifyDataSetChanged();
			for (int i = 0; i < selectedPhotosContainer.getChildCount(); i++)
			{
				final View child = selectedPhotosContainer.getChildAt(i);
				// Removes only the first thumbnail whose tag equals the Uri, then stops.
				if (child.getTag().equals(p_fileUri))
				{
					selectedPhotosContainer.removeViewAt(i);
					break;
				}
			}

			if (selectedPaths.size() == 0)
			{
				selectedPhotosContainer.setVisibility(View.GONE);
			}
		}

		return result;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.doneLayout)
		{

			// The done area and the tick button behave alike: they proceed only at exactly
			// selectionLimit images, otherwise they show a toast.
			if (selectionLimit == selectedPaths.size())
			{
				finishSelection(selectionLimit);
			}
			else
			{
				Toast.makeText(this, "Please select " + selectionLimit + " images", Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.buttonTick)
		{

			if (selectionLimit == selectedPaths.size())
			{
				finishSelection(selectionLimit);
			}
			else
			{
				Toast.makeText(this, "Please select " + selectionLimit + " images", Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.imgButtonBack)
		{
			// popBackStack is asynchronous, so the folder list check sees the state before the
			// pop; if the folder list is already visible, the activity finishes.
			getFragmentManager().popBackStack();
			GalaryFolderListFragment fr = (GalaryFolderListFragment) getFragmentManager()
							.findFragmentByTag("folder_list");
			if (fr != null && fr.isVisible())
			{
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select_images_activity);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		loadAd();

		// A single image, placed at grid position 0, is all this screen collects.
		selectionLimit = 1;
		gridPosition = 0;

		// Permission check
		if(Build.VERSION.SDK_INT >= 23)
		{
			// The folder list is added here only if read access is already granted; otherwise
			// onRequestPermissionsResult adds it.
			if(ContextCompat.checkSelfPermission(SelectImagesActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// Create a request
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

			}
			else
			{
				// create a fragment transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// Create a folder list fragment and add it to the fragment manager
				Fragment folderListFragment = new GalaryFolderListFragment(SelectImagesActivity.this);
				ft.replace(R.id.fragHolder, folderListFragment, "folder_list");
				ft.commit();
			}
		}
		else
		{
			// create a fragment transaction
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			// Create a folder list fragment and add it to the fragment manager
			Fragment folderListFragment = new GalaryFolderListFragment(SelectImagesActivity.this);
			ft.replace(R.id.fragHolder, folderListFragment, "folder_list");

			ft.commit();
		}

		// The fragment commit runs later on the main thread, so these fields are set before the
		// fragment can call addImage or removeImage.
		selectedPhotosContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
		selectedPaths = new ArrayList<String>();
		imageCountView = (TextView) findViewById(R.id.tvImageCount);
		updateCountText();
		LinearLayout imageTickButton = (LinearLayout) findViewById(R.id.buttonTick);
		imageTickButton.setOnClickListener(this);
		LinearLayout backButton = (LinearLayout) findViewById(R.id.imgButtonBack);
		backButton.setOnClickListener(this);

		doneLayout = (LinearLayout)findViewById(R.id.doneLayout);
		doneLayout.setOnClickListener(this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Denial finishes the picker, since no folder list is shown without read access.
		if (requestCode == permissionRequestCode) {

			// If the permission is granted create the folder list fragment
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// create a fragment transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// Create a folder list fragment and add it to the fragment manager
				Fragment folderListFragment = new GalaryFolderListFragment(SelectImagesActivity.this);
				ft.replace(R.id.fragHolder, folderListFragment, "folder_list");
				ft.commit();

			} else {
				finish();
			}
		}
	}
}
