/*
 * onCreateViewHolder inflates row_image into an ImageViewHolder, which looks up its ImageView
 * once; onBindViewHolder then decodes the string at that position into a Bitmap and sets the click
 * handler. The adapter keeps the caller's list itself rather than a copy, so the caller's changes
 * show only when the RecyclerView is told of them and rebinds.
 */
package com.welsazo.welsazo.adapters.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.helpers.OnItemClickListener;

import java.util.ArrayList;

/**
 * Shows one thumbnail per image, each given as Base64 JPEG text. Tapping an image reports its
 * position to the listener.
 */
public class ImageViewAdapter extends RecyclerView.Adapter<ImageViewAdapter.ImageViewHolder>
{
    public ArrayList<String> images;
    OnItemClickListener listener;

    public ImageViewAdapter(ArrayList<String> images, OnItemClickListener listener)
    {
        this.images = images;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return images.size();
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position)
    {
        // Decoding runs again on every bind, with no cache. Text that is not Base64 makes decode
        // throw, and bytes that are not an image give a null Bitmap, which leaves the view blank.
        byte[] bytes = Base64.decode(images.get(position), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        holder.vImage.setImageBitmap(bitmap);

        holder.vImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The position is the one captured at this bind, so a tap after an insert or
                // removal that did not trigger a rebind reports the old index.
                listener.rowClicked(position);
            }
        });
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_image, parent, false);

        return new ImageViewHolder(view);
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        protected ImageView vImage;

        public ImageViewHolder(View v)
        {
            super(v);

            vImage = (ImageView) v.findViewById(R.id.imgImage);
        }
    }
}
