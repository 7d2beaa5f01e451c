/*
 * Binds ProfileItem entries to chat rows that show a name and a round avatar. Callers fill the
 * public chats list. Each bind sets the name and loads photoUrl through Picasso. A primary_light
 * placeholder is shown while loading and on error, and the image is resized to the grid photo
 * dimension. Exceptions during binding are caught and handed to AppUtils.ErrorLogTask.
 */
package com.jalveza.datingapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public final class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Filled directly by callers; RecyclerView sees changes only after a notify call.
     */
    public final List<ProfileItem> chats = new ArrayList<>();
    private int lastPosition = -1;

    private final Context context;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.chats.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_chat, viewGroup, false);

        return new ChatViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only creates ChatViewHolder instances.
        ChatViewHolder chatViewHolder = (ChatViewHolder) viewHolder;

        // A failure inside this block is only logged, so the row keeps the name if it was already
        // set and any older image.
        try {
            // Pone el texto
            chatViewHolder.text.setText(chats.get(position).name);
            // Pone la foto
            Picasso.with(context)
                    .load(chats.get(position).photoUrl)
                    .placeholder(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .error(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles),
                            context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
                    .into(chatViewHolder.avatar, null);

        } catch (Exception e) {
            // Passes the exception text, paired with an empty string, to AppUtils.ErrorLogTask;
            // nothing is rethrown.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onBindViewHolder de RecyclerView_Principal_Adapter: " + e));
        }
    }

    public final class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView text;
        private final CircleImageView avatar;

        public ChatViewHolder(View v) {

            super(v);

            // The holder receives taps on the whole row.
            v.setOnClickListener(this);

            text = v.findViewById(R.id.Chat_List_TextView);
            // CircleImageView extends ImageView, so Picasso can load into it directly.
            avatar = v.findViewById(R.id.Chat_List_ImageView);

            // Fuentes
            text.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        }

        public final void onClick(View view) {
        }
    }
}
