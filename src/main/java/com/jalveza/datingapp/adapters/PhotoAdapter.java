/*
 * Shows PhotoItem entries as tiles with a photo and a key icon. No image is loaded here: each item
 * holds an AppCompatImageView, assigned through setImage, and binding copies that view's current
 * drawable into the tile.
 */
package com.jalveza.datingapp.adapters;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalveza.datingapp.Classes.PhotoItem;
import com.jalveza.datingapp.R;

import java.util.ArrayList;

public final class PhotoAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list; setImage writes into its items.
     */
    private final ArrayList<PhotoItem> photos;

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    public PhotoAdapter(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }

    /**
     * Replaces the image view of the item at index; the tile changes only when that position is
     * next rebound.
     */
    public final void setImage(int index, AppCompatImageView image) {
        this.photos.get(index).image = image;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mi_foto, viewGroup, false);

        return new PhotoViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;

        PhotoItem currentPhoto = photos.get(position);

        // Requires the item's image to be non-null before it is bound. The same Drawable object is
        // set on both views, so they share it.
        photoViewHolder.photoView.setImageDrawable(currentPhoto.image.getDrawable());

        // A null keyIcon leaves the key image empty.
        photoViewHolder.keyIcon.setImageDrawable(currentPhoto.keyIcon);
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {

        final ImageView photoView;

        final ImageView keyIcon;

        public PhotoViewHolder(View v) {

            super(v);

            photoView =  v.findViewById(R.id.ImageView_mi_foto);
            keyIcon = v.findViewById(R.id.ImageView_llavecita);
        }
    }
}
