/*
 * Lists the device's image folders. A background task queries the external image store newest
 * first and drops GIF paths, then hands the list to showFolders, which groups paths by parent
 * directory, counts images per folder and binds a FolderAdapter. Each row shows the folder name
 * with its count, and a Glide thumbnail of the folder's newest image. Tapping a row replaces the
 * fragment holder with a GalleryFragment for that folder and adds the swap to the back stack. The
 * folderUris list built in showFolders is read by the click handler, which indexes it by row
 * position.
 */
package com.seltezo.pipcam.fragments;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltezo.pipcam.R;
import com.seltezo.pipcam.SelectImagesActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GalaryFolderListFragment extends Fragment {

	private ListView folderListView;
	private SelectImagesActivity activity;
	private List<Uri> folderUris;
	private Context context;

	/** The framework recreates the fragment through this one; onCreateView sets the activity. */
	public GalaryFolderListFragment() {

	}

	/**
	 * The stored activity is overwritten with getActivity() in onCreateView anyway.
	 */
	public GalaryFolderListFragment(SelectImagesActivity activity) {

		this.activity = activity;

	}

	/**
	 * Picks the second-to-last slash-separated segment, which is the parent directory of the image
	 * path.
	 */
	private String getFolderName(Uri uri) {

		String str = uri.toString(); // abc/xyz/pqrs.jpg

		String[] imgPath = str.split("/"); // will return {"abc","xyz","pqrs.jpg"}

		return imgPath[imgPath.length - 2];
	}

	/**
	 * Runs the media query off the main thread and binds the result back on it.
	 */
	class FolderLoadTask extends AsyncTask<Void, Void, List<Uri>> {

		@Override
		protected void onPostExecute(List<Uri> result) {
			super.onPostExecute(result);

			// A null or empty result leaves the list without an adapter, so there are no rows to
			// tap.
			if ((result != null) && (result.size() > 0)) {

				showFolders(result);

			}
		}

		@Override
		protected List<Uri> doInBackground(Void... arg0) {

			return queryImages();

		}

		protected List<Uri> queryImages() {

			Cursor cur = null;
			List<Uri> resultUris = new ArrayList<Uri>();

			try {
				String[] columns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };

				// Relies on context, which onCreateView assigns before it starts this task;
				// sorting by DATE_ADDED DESC makes each folder's first entry its newest image.
				cur = context.getApplicationContext()
						.getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								columns, null, null,
								MediaStore.Images.Media.DATE_ADDED + " DESC");

				while (cur.moveToNext()) {

					// The DATA column holds a plain file path, so the parsed Uri's string is that
					// path, and the substring work downstream depends on this.
					Uri uri = Uri.parse(cur.getString(cur
							.getColumnIndex(MediaStore.Images.Media.DATA)));

					if (!isGifFile(uri.toString())) {

						resultUris.add(uri);
					}
				}

			} catch (Exception e) {

				e.printStackTrace();

			} finally {
				if (cur != null && !(cur.isClosed())) {
					cur.close();
				}

			}
			// Also reached after an exception, in which case it holds only the rows read before
			// the failure.
			return resultUris;
		}
	}

	/**
	 * Builds one entry per distinct folder, keyed by its path (held in folderPaths) so that folders
	 * of the same name under different parents stay apart, in order of first appearance. The input is newest
	 * first, so each folder's stored uri is its newest image. folderUris and folderPaths stay
	 * index-aligned, which the click handler relies on.
	 */
	private void showFolders(List<Uri> result) {

		List<String> folderPaths = new ArrayList<String>();
		folderUris = new ArrayList<Uri>();

		Hashtable<String, Integer> folderCounts = new Hashtable<String, Integer>();

		String folderPath;

		for (Uri uri : result) {
			// Cuts at the last slash, so "/sdcard/DCIM/Camera/a.jpg" gives the key
			// "/sdcard/DCIM/Camera".
			folderPath = uri.toString().substring(0, uri.toString().lastIndexOf("/"));

			// The folder was seen before, so the table already holds its count; add one.
			if (folderPaths.contains(folderPath)) {
				int count = folderCounts.get(folderPath);

				count++;

				folderCounts.remove(folderPath);

				folderCounts.put(folderPath, count);

			} else {

				folderPaths.add(folderPath);
				folderUris.add(uri);

				folderCounts.put(folderPath, 1);

			}

		}
		Log.i("", "");

		folderListView.setAdapter(new FolderAdapter(folderPaths, folderUris,
				folderCounts));

	}

	/**
	 * Matches only all-lower or all-upper ".gif"; a mixed-case ending such as ".Gif" is kept.
	 */
	public boolean isGifFile(String path) {

		if (path.endsWith(".GIF") || path.endsWith(".gif")) {
			return true;
		} else
			return false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.galary_folder_fragment,
				container, false);

		folderListView = (ListView) rootView
				.findViewById(R.id.listViewImageFolders);

		// The host must be a SelectImagesActivity, or the cast throws.
		context = getActivity();
		activity = (SelectImagesActivity) getActivity();
		
		
		((TextView) getActivity().findViewById(R.id.titleActionBar)).setText("Album");

		new FolderLoadTask().execute();

		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Passes the folder's newest image uri; GalleryFragment recovers the folder path
				// from it by trimming the file name.
				GalleryFragment fragment = new GalleryFragment(activity,
						folderUris.get(position),
						getFolderName(folderUris.get(position)));

				// The back-stack entry lets the back key return to this folder list.
				activity.getFragmentManager().beginTransaction()
						.replace(R.id.fragHolder, fragment)
						.addToBackStack("")
						.commit();

			}
		});

		return rootView;
	}

	/**
	 * Holds three structures aligned by position: folderPaths entry i keys folderCounts, and
	 * firstUris entry i is that folder's cover image.
	 */
	class FolderAdapter extends BaseAdapter {

		List<String> folderPaths;
		List<Uri> firstUris;
		Hashtable<String, Integer> folderCounts;

		public FolderAdapter(List<String> folderPaths, List<Uri> firstUris,
				Hashtable<String, Integer> folderCounts) {

			this.folderPaths = folderPaths;
			this.firstUris = firstUris;
			this.folderCounts = folderCounts;

		}

		@Override
		public int getCount() {

			return folderPaths.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.galary_list_items, null);

				viewHolder = new ViewHolder();

				viewHolder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageViewThumbnail);

				viewHolder.folderName = (TextView) convertView
						.findViewById(R.id.textViewFolderName);

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Produces labels such as "Camera(12)": the name comes from the cover uri's parent
			// segment, and the count is looked up by the full folder path.
			viewHolder.folderName.setText(getFolderName(firstUris.get(position))
					+ "("
					+ String.valueOf(folderCounts.get(folderPaths
							.get(position))) + ")");

			// The cover is decoded at a square size taken from a dimension resource,
			// center-cropped, and falls back to no_image on load error.
			int size = (int) getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);

			Glide.with(context.getApplicationContext()).load(firstUris.get(position).toString())
					.override(size, size).centerCrop().dontAnimate()
					.error(R.drawable.no_image).into(viewHolder.thumbnail);

			return convertView;
		}

		class ViewHolder {

			ImageView thumbnail;
			TextView folderName;

		}

	}
}
