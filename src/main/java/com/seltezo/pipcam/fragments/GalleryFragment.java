/*
 * Shows the images of one folder in a grid and hands a tapped image to the host activity. The
 * folder arrives as the uri of one image in it. onCreateView reads that uri back from the
 * arguments and starts a background task, which scans the whole external image store newest first
 * and keeps the non-GIF entries whose parent path equals that image's parent. The matches are
 * bound through GalleryAdapter, held in a static field that the click handler reads. A tap checks
 * that the file's bounds can be decoded before calling addImage on the activity; otherwise it
 * shows a toast.
 */
package com.seltezo.pipcam.fragments;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seltezo.pipcam.R;
import com.seltezo.pipcam.SelectImagesActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    private SelectImagesActivity activity;
    private Uri folderUri;
    private String folderName;

    /**
     * Being static, it is shared by every instance of this fragment, and the click handler reads
     * items from whichever adapter was set last.
     */
    public static GalleryAdapter galleryAdapter;

    private GridView gridView;

    /** The framework recreates the fragment through this one; onCreateView reads the arguments. */
    public GalleryFragment() {

    }

    /**
     * Values go both into fields and into arguments; only the arguments survive recreation, which
     * is why onCreateView reads them.
     */
    public GalleryFragment(SelectImagesActivity activity, Uri folderUri, String folderName) {

        this.activity = activity;

        this.folderUri = folderUri;

        this.folderName = folderName;

        Bundle arguments = new Bundle();
        arguments.putParcelable("folderUri", folderUri);
        arguments.putString("folderName", folderName);
        setArguments(arguments);

    }

    class ImageLoadTask extends AsyncTask<Void, Void, List<Uri>> {

        @Override
        protected void onPostExecute(List<Uri> result) {
            super.onPostExecute(result);

            // Runs on the main thread; showImages ignores a null or empty list, leaving the grid
            // empty.
            showImages(result);

        }

        @Override
        protected List<Uri> doInBackground(Void... arg0) {

            return queryFolderImages();

        }

        protected List<Uri> queryFolderImages() {

            List<Uri> resultUris = new ArrayList<Uri>();

            Cursor cur = null;

            try {

                String[] columns = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION};

               // Runs on the background thread; any exception here, including one from a detached
               // fragment, falls into the catch below.
               cur = getActivity()
                        .getApplicationContext()
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, null, null,
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

                while (cur.moveToNext()) {

                    Uri uri = Uri.parse(cur.getString(cur
                            .getColumnIndex(MediaStore.Images.Media.DATA)));

                    // Both sides drop the file name at the last slash, so only images directly in
                    // that directory match: with "/sdcard/DCIM/Camera/a.jpg" as the folder uri,
                    // "/sdcard/DCIM/Camera/old/b.jpg" yields "/sdcard/DCIM/Camera/old" and is
                    // skipped.
                    String currentPath = folderUri.toString().substring(0,
                            folderUri.toString().lastIndexOf("/"));

                    String path = uri.toString().substring(0, uri.toString().lastIndexOf("/"));

                    if (path.contentEquals(currentPath)) {

                        if (!isGifFile(uri.toString())) {

                            resultUris.add(uri);
                        }

                    }

                }

                return resultUris;

            } catch (Exception e) {

                e.printStackTrace();

                // On failure, the images matched before the exception are still returned.
                return resultUris;

            } finally {
                if (cur != null && !(cur.isClosed())) {
                    cur.close();
                }

            }
        }
    }

    /**
     * Reads only the image header, so no bitmap memory is allocated; the path is a plain file path
     * because it came from the DATA column.
     */
    private boolean isDecodableImage(String imagePath) {

        boolean decodable = true;

        BitmapFactory.Options dimensions = new BitmapFactory.Options();

        //  Set to true to decode only the dimensions of the image.
        //  Decoding an image returns null but the inJustDecodeBounds field will contain the outWidth
        //  and outHeight of the image without taking up memory to create the bitmap.
        dimensions.inJustDecodeBounds = true;

        try {
            FileInputStream in = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(in, null, dimensions);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A width or height of 0 means no size was read at all, and -1 means the decoder could not
        // parse the file; either way the image is rejected.
        if (dimensions.outWidth == 0 || dimensions.outWidth == -1 || dimensions.outHeight == 0 || dimensions.outHeight == -1) {
            decodable = false;
        }

        return decodable;
    }

    private void showImages(List<Uri> result) {

        if ((result != null) && (result.size() > 0)) {

            // Uses the host activity as the adapter's context; the result list backs the adapter's
            // items directly.
            galleryAdapter = new GalleryAdapter(getActivity(), result);

            gridView.setAdapter(galleryAdapter);
        }

    }

    public boolean isGifFile(String path) {

        if (path.endsWith(".GIF") || path.endsWith(".gif")) {
            return true;
        } else
            return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery_fragment, container,
                false);

        gridView = (GridView) rootView.findViewById(R.id.gallery_grid);

        activity = (SelectImagesActivity) getActivity();
        // Needs arguments set by the three-argument constructor; without them getArguments()
        // returns null here.
        folderUri = getArguments().getParcelable("folderUri");
        folderName = getArguments().getString("folderName");

        // The task runs before the listener is attached, but grid cells, and with them clicks,
        // only exist once showImages binds the adapter.
        new ImageLoadTask().execute();
        
        ((TextView) getActivity().findViewById(R.id.titleActionBar)).setText(folderName);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The item is the image Uri itself, taken from the static adapter.
                Uri uri = galleryAdapter.getItem(position);

                if (isDecodableImage(uri.toString())) {
                    
                    activity.addImage(uri);
                    
                } else {

                    Toast.makeText(getActivity(),
                            "Image format not supported.Please select other image",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }

    /**
     * boundUri remembers which image a cell shows, so getView can skip reloading when the same uri
     * is bound again.
     */
    class ThumbnailHolder {

        Uri boundUri;
        ImageView thumbnail;
        FrameLayout root;

        public ThumbnailHolder(View view) {
            root = (FrameLayout) view.findViewById(R.id.root);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);

        }

    }

    public class GalleryAdapter extends ArrayAdapter<Uri> {

        Context context;

        /**
         * Passes resource id 0 because getView inflates its own layout and never uses
         * ArrayAdapter's default view.
         */
        public GalleryAdapter(Context context, List<Uri> objects) {
            super(context, 0, objects);

            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ThumbnailHolder holder = null;

            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_fragment_thumbnail, null);

                holder = new ThumbnailHolder(convertView);

                convertView.setTag(holder);
            } else {

                holder = (ThumbnailHolder) convertView.getTag();
            }

            Uri uri = getItem(position);

            // Loads only when the cell's uri changed; thumbnail(0.1f) first shows a tenth-size
            // version, then the center-cropped image with a placeholder and an error drawable.
            if (!(holder.boundUri != null && (holder.boundUri.equals(uri)))) {


                Glide.with(context).load(uri.toString()).thumbnail(0.1f).centerCrop().dontAnimate()
                        .placeholder(R.drawable.place_holder_gallery)
                        .error(R.drawable.no_image)
                        .into(holder.thumbnail);

                holder.boundUri = uri;
            }


            return convertView;


        }

    }

}
