/*
 * Supplies one grid cell per drawable resource id in the given array. It inflates the cell layout
 * only when no recycled view is offered, and caches the cell's ImageView in a holder stored as the
 * view's tag, so reused cells skip the lookup and just get a new image resource.
 */
package com.seltezo.pipcam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltezo.pipcam.R;

public class ImageAdapter extends BaseAdapter {
    // Keep all Images in array
    private int[] imageIds;
    private Context context;

    public ImageAdapter(int [] ids,Context c) {
       this.imageIds=ids;
       this.context=c;
    }

    @Override
    public int getCount() {
        // The cell count follows the array length, so an empty array shows no cells.
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the resource id; callers map positions back to the id array
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null) {
            holder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gird_item,null);
            holder.imageView=(ImageView)convertView.findViewById(R.id.imgTile);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.imageView.setImageResource(imageIds[position]);

        return convertView;
    }
    public class ViewHolder{
        ImageView imageView;
    }
}
