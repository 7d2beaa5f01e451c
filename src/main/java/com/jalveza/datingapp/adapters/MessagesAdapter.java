/*
 * Binds MessageItem entries to message rows with text, an unread marker and an avatar. Callers
 * fill the public messages list. Each bind sets the text and the unread icon from the item, then
 * loads avatarUrl through Picasso. A primary_light placeholder is shown while loading and on
 * error, and the image is resized to the grid photo dimension. Fonts and view lookups happen once
 * per holder, and exceptions during binding are caught and handed to AppUtils.ErrorLogTask.
 */
package com.jalveza.datingapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalveza.datingapp.Classes.MessageItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class MessagesAdapter extends RecyclerView.Adapter {

    /**
     * Callers change this list directly and must call a notify method before the rows update.
     */
    public final List<MessageItem> messages = new ArrayList<>();
    private int lastPosition = -1;

    private final Context context;

    public MessagesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_mensajes, viewGroup, false);

        return new MessageViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only creates MessageViewHolder instances.
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;

        try {
            // Pone el texto
            messageViewHolder.text.setText(messages.get(position).text);
            // The item supplies the marker drawable; a null drawable clears it, so read and unread
            // rows differ only in what the item holds.
            messageViewHolder.unreadIcon.setImageDrawable(messages.get(position).unreadIcon);
            // Pone la foto
            Picasso.with(context)
                    .load(messages.get(position).avatarUrl)
                    .placeholder(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .error(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles),
                            context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
                    .into(messageViewHolder.avatar, null);

        } catch (Exception e) {
            // Nothing is rethrown; the row keeps whatever was set before the failure.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onBindViewHolder de RecyclerView_Principal_Adapter: " + e));
        }
    }

    public final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatImageView unreadIcon;
        private final TextView text;
        private final AppCompatImageView avatar;

        public MessageViewHolder(View v) {

            super(v);

            // Taps anywhere on the row go to this holder.
            v.setOnClickListener(this);

            // The views are found once here, so binds only set values; the bold font is also
            // applied once per holder.
            text = v.findViewById(R.id.Mensajes_list_TextView);
            avatar = v.findViewById(R.id.Mensajes_list_ImageView);
            unreadIcon = v.findViewById(R.id.Mensajes_list_ImageView_mensaje_sin_leer);

            // Fuentes
            text.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
        }

        public final void onClick(View view) {
        }
    }
}
