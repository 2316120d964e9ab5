/*
 * Lets the user pick one image from the device's media store in two full-screen steps, then
 * returns that image's file path to the caller. FolderFragment queries every non-GIF image, groups
 * them by parent directory and lists each directory with its newest image and a count. Tapping a
 * directory opens GalleryFragment2, which receives one image from that directory, queries the
 * media store again and shows the directory's images in a grid. Tapping an image that decodes puts
 * its path in the "NewImagePath" extra, sets RESULT_OK and finishes the activity. In
 * FolderFragment, onCreateView must find folderList before scanImages runs, because showFolders
 * sets the adapter on it.
 */
package com.seltezo.pipcam.util;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seltezo.pipcam.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyImagePickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.my_image_picker_activity);

        // savedInstanceState is not checked, so this runs on every creation and always puts a
        // fresh folder list into fragmentHolder.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentHolder, new FolderFragment(getSupportActionBar()))
                .commit();
    }

    /** Public and static, with an empty constructor, so that the framework can recreate it. */
    public static class FolderFragment extends Fragment {

        /**
         * Set in onCreateView and used by the adapter to inflate rows and to start Glide.
         */
        private Context context;
        private ListView folderList;
        /**
         * The first image seen for each folder, at the same index as that folder in the adapter.
         * The click handler reads it by list position.
         */
        private List<Uri> images;
        private ActionBar actionBar;

        public FolderFragment() {
        }

        /**
         * Whatever is passed here is replaced in onCreateView by the hosting activity's action
         * bar.
         */
        public FolderFragment(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /**
         * Takes the second-to-last path segment, so "/sdcard/DCIM/Camera/a.jpg" gives "Camera".
         */
        private String getFolderName(Uri uri) {
            String s = uri.toString();
            String[] parts = s.split("/");
            // A string with fewer than two "/"-separated parts gives a negative index here, and
            // the call throws.
            String folderName = parts[parts.length - 2];
            return folderName;
        }

        /**
         * Groups images by folder path (held in folders), so that folders of the same name under
         * different parents stay apart, in the order they arrive. Because the query sorts newest
         * first, each folder's thumbnail is its most recently added image.
         */
        private void showFolders(List<Uri> allImages) {
            List<String> folders = new ArrayList<String>();
            images = new ArrayList<Uri>();
            final Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
            for (Uri image : allImages) {
                // Cuts at the last "/", so "/sdcard/DCIM/Camera/a.jpg" gives
                // "/sdcard/DCIM/Camera". GalleryFragment2.loadImages matches images on this same
                // prefix.
                final String folderPath = image.toString().substring(0, image.toString().lastIndexOf("/"));
                // The first sighting of a folder adds its path and image to the parallel lists at
                // the same index, which the adapter and the click handler rely on.
                if (folders.contains(folderPath)) {
                    // For example, three images in /sdcard/DCIM/Camera leave a count of 3 and one
                    // entry in folders and images.
                    int count = counts.get(folderPath);
                    count++;
                    counts.remove(folderPath);
                    counts.put(folderPath, count);
                } else {
                    folders.add(folderPath);
                    images.add(image);
                    counts.put(folderPath, 1);
                }
            }
            Log.i("", "");
            // images is passed as firstImages, so the adapter and the click handler index the same
            // list.
            folderList.setAdapter(new FolderAdapter(folders, images, counts));
        }

        public void scanImages(Context context) {
            Cursor cursor = null;
            final List<Uri> imageUris = new ArrayList<Uri>();
            try {

                // Only DATA is read below. It holds each image's file path, which Uri.parse turns
                // into a Uri whose string is that path again.
                String[] columns = { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION };

                // Sorting by DATE_ADDED descending is what makes the first image met for each
                // folder its newest one.
                cursor = context
                        .getApplicationContext()
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, null, null,
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

                // If the query returns null, moveToNext throws here, the catch below prints it,
                // and showFolders never runs, so the list gets no adapter.
                while (cursor.moveToNext()) {
                    final Uri uri = Uri.parse(cursor.getString(cursor
                            .getColumnIndex(columns[0])));

                    // The check is case-sensitive on two spellings only: "a.gif" and "a.GIF" are
                    // dropped, but "a.Gif" is kept.
                    if (!isGif(uri.toString())) {
                        imageUris.add(uri);
                    }
                }

                showFolders(imageUris);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released whether grouping succeeded or
                // threw.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        public boolean isGif(String imagePath) {
            if (imagePath.endsWith(".GIF") || imagePath.endsWith(".gif")) {
                return true;
            }
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.galary_folder_fragment,
                    container, false);

            folderList = (ListView) rootView
                    .findViewById(R.id.listViewImageFolders);
            context = getActivity();
            // The action bar is read from the hosting activity here, so a fragment recreated
            // through the empty constructor still has one.
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle("Album");
            // The query runs synchronously inside onCreateView, before the view is returned.
            scanImages(context);

            folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The tapped folder's first image is handed over. GalleryFragment2 derives the
                    // folder path from it, and the title comes from its parent folder name.
                    GalleryFragment2 gallery = new GalleryFragment2(
                            images.get(position), actionBar,
                            getFolderName(images.get(position)));
                    // Adding to the back stack lets the back button return from the grid to the
                    // folder list.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragmentHolder, gallery)
                            .addToBackStack("").commit();

                }
            });
            return rootView;
        }

        class FolderAdapter extends BaseAdapter {
            List<String> folderPaths;
            List<Uri> firstImages;
            Hashtable<String, Integer> counts;

            public FolderAdapter(List<String> folderPaths,
                    List<Uri> firstImages, Hashtable<String, Integer> counts) {
                this.folderPaths = folderPaths;
                this.firstImages = firstImages;
                this.counts = counts;
            }

            @Override
            public int getCount() {
                return folderPaths.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than a folder, because callers read the parallel
                // lists directly.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FolderHolder holder = null;
                if (convertView == null) {
                    // Inflating with a null parent drops the layout parameters of the row's root
                    // element.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.galary_list_items, null);
                    holder = new FolderHolder();
                    holder.thumbnail = (ImageView) convertView
                            .findViewById(R.id.imageViewThumbnail);
                    holder.folderName = (TextView) convertView
                            .findViewById(R.id.textViewFolderName);
                    convertView.setTag(holder);

                } else {
                    holder = (FolderHolder) convertView.getTag();
                }
                // Shows the label as "Camera(12)". The count is looked up by path, matching how
                // showFolders grouped the images.
                holder.folderName.setText(getFolderName(firstImages.get(position)) + "("
                        + String.valueOf(counts.get(folderPaths.get(position)))
                        + ")");

                // The dimension is already in pixels and is truncated to int. Glide then scales
                // each thumbnail to a square of that size and crops its centre.
                int size = (int) getResources().getDimension(
                        R.dimen.ted_picker_selected_image_height);

                Glide.with(context.getApplicationContext())
                        .load(firstImages.get(position).toString())
                        .override(size, size).centerCrop().dontAnimate()
                        .error(R.drawable.no_image)
                        .into(holder.thumbnail);

                return convertView;
            }

            class FolderHolder {
                ImageView thumbnail;
                TextView folderName;
            }

        }
    }

    /** Public and static, with an empty constructor, so that the framework can recreate it. */
    public static class GalleryFragment2 extends Fragment {
        private GalleryAdapter adapter;
        private Uri folderUri;
        private ActionBar actionBar;
        private String title;

        public GalleryFragment2() {
        }

        /**
         * Values go into the arguments Bundle as well as the fields, because the framework keeps
         * arguments when it recreates a fragment through the empty constructor.
         */
        public GalleryFragment2(Uri uri, ActionBar actionBar, String title) {
            folderUri = uri;
            this.actionBar = actionBar;
            this.title = title;
            Bundle arguments = new Bundle();
            arguments.putParcelable("folderUri", uri);
            arguments.putString("title", title);
            // setArguments runs in the constructor, before the fragment is added by a transaction,
            // which is when the framework allows it.
            setArguments(arguments);
        }

        private boolean isValidImage(String newImagePath) {
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            try {
                // The path is the DATA column string, so it opens a plain file. A missing file
                // throws FileNotFoundException, an IOException, which is caught.
                FileInputStream in = new FileInputStream(newImagePath);
                BitmapFactory.decodeStream(in, null, bitmapFactoryOptions);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // BitmapFactory sets the size to -1 when the stream can't be decoded. The size stays 0
            // when the file could not be opened, because decoding was skipped. Either value marks
            // the image invalid.
            boolean result = !(bitmapFactoryOptions.outWidth == 0
                    || bitmapFactoryOptions.outWidth == -1
                    || bitmapFactoryOptions.outHeight == 0 || bitmapFactoryOptions.outHeight == -1);
            Log.i("verifyImageHeightWidth", "result :" + result);
            return result;

        }

        /**
         * Re-queries the whole media store and keeps the non-GIF images whose parent path equals
         * that of folderUri, the same path that the folder list grouped by.
         */
        public List<Uri> loadImages(Context context) {
            List<Uri> imageUris = new ArrayList<Uri>();
            Cursor cursor = null;
            try {

                String[] columns = { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION };

                cursor = context
                        .getApplicationContext()
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, null, null,
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

                // Rows arrive newest first, so the grid shows the folder's images in that order.
                while (cursor.moveToNext()) {
                    final Uri uri = Uri.parse(cursor.getString(cursor
                            .getColumnIndex(columns[0])));
                    String imageUriParentFoldername = uri.toString().subSequence(
                            0, uri.toString().lastIndexOf("/")).toString();
                    // This prefix is the same on every row; it is the directory of the image
                    // passed in from the folder list.
                    String folderUriParentFolderName = folderUri.toString()
                            .subSequence(0, folderUri.toString().lastIndexOf("/"))
                            .toString();
                    // The match is exact, so images in subfolders of the chosen folder are left
                    // out.
                    if (imageUriParentFoldername
                            .contentEquals(folderUriParentFolderName)) {
                        if (!isGif(uri.toString())) {
                            imageUris.add(uri);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            // On any exception the images gathered so far are returned, so the grid may be partial
            // or empty.
            return imageUris;
        }

        public boolean isGif(String imagePath) {
            if (imagePath.endsWith(".GIF") || imagePath.endsWith(".gif")) {
                return true;
            }
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gallery_fragment,
                    container, false);

            GridView gridView = (GridView) rootView
                    .findViewById(R.id.gallery_grid);
            // Read from the arguments rather than from the fields, so a recreated fragment gets
            // the folder and title again.
            folderUri = getArguments().getParcelable("folderUri");
            title = getArguments().getString("title");
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            List<Uri> uris = loadImages(getActivity());
            adapter = new GalleryAdapter(getActivity(), uris);
            actionBar.setTitle(title);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Uri uri = adapter.getItem(position);
                    // The list already excludes GIFs, so isValidImage decides in practice. It
                    // reads only the image bounds, not the pixels.
                    if (isValidImage(uri.toString()) && !isGif(uri.toString())) {
                        Intent resultIntent = new Intent();
                        // The result is the file path string, not a content Uri. Callers read it
                        // under the "NewImagePath" key.
                        resultIntent.putExtra("NewImagePath", uri.toString());
                        getActivity().setResult(RESULT_OK, resultIntent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                "Image format not supported.Please select other image",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return rootView;
        }

        public class GalleryAdapter extends ArrayAdapter<Uri> {

            Context context;

            public GalleryAdapter(Context context, List<Uri> uris) {
                // A layout id of 0 is passed because getView below inflates its own rows.
                super(context, 0, uris);
                this.context = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ThumbnailHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.gallery_fragment_thumbnail, null);
                    holder = new ThumbnailHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ThumbnailHolder) convertView.getTag();
                }
                Uri uri = getItem(position);
                // A recycled row that already shows this Uri is not reloaded. A new holder has a
                // null imageUri, so its first use always loads.
                if (holder.imageUri == null || !holder.imageUri.equals(uri)) {
                    // Glide shows a tenth-size preview first, with the placeholder while loading
                    // and no_image if loading fails.
                    Glide.with(context).load(uri.toString())
                            .thumbnail(0.1f).centerCrop().dontAnimate()
                            .placeholder(R.drawable.place_holder_gallery)
                            .error(R.drawable.no_image)
                            .into(holder.thumbnail);
                    holder.imageUri = uri;
                }
                return convertView;
            }
        }

        /**
         * Kept on each row view through setTag, so recycled rows skip findViewById and remember
         * which Uri they show.
         */
        class ThumbnailHolder {
            FrameLayout root;
            ImageView thumbnail;
            Uri imageUri;

            public ThumbnailHolder(View convertView) {
                root = (FrameLayout) convertView.findViewById(R.id.root);
                thumbnail = (ImageView) convertView
                        .findViewById(R.id.thumbnail_image);
            }
        }
    }
}
