/*
 * Binds ProfileItem entries to profile cards in a RecyclerView. Callers fill the public profiles
 * list. onCreateViewHolder inflates list_cardview, and the holder looks up every view and sets
 * fonts once. onBindViewHolder then uses the item's type to show the single-user, group or couple
 * fields, fills the shared fields, loads the photo with Picasso and fades a card in the first time
 * its position is reached while scrolling down. Any exception during binding is caught and handed
 * to AppUtils.ErrorLogTask rather than propagated.
 */
package com.jalveza.datingapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CardAdapter extends RecyclerView.Adapter {

    /**
     * Callers fill and change this list directly; RecyclerView only notices changes after one of
     * the adapter's notify calls.
     */
    public final List<ProfileItem> profiles = new ArrayList<>();
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    /**
     * Used for Picasso, resources, colors and loading the fade animation.
     */
    private final Context context;

    public CardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_cardview, viewGroup, false);

        // Every row uses this one holder type; viewType is not consulted.
        return new CardViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;

        // All the steps below share one try block, so a failure partway through leaves the card
        // partly filled and is only logged.
        try {

            // Se apagan las vistas no involucradas
            switch (profiles.get(position).type) {
                // Type 1 is a single profile: its own five fields are shown and the group and
                // couple fields hidden. INVISIBLE keeps their space in the layout. A type other
                // than 1, 2 or 3 matches no case, so a recycled holder keeps the visibilities of
                // the item it showed before.
                case 1:
                    // Valores del usuario en si
                    cardViewHolder.heightText.setVisibility(View.VISIBLE);
                    cardViewHolder.distanceText.setVisibility(View.VISIBLE);
                    cardViewHolder.ageText.setVisibility(View.VISIBLE);
                    cardViewHolder.weightText.setVisibility(View.VISIBLE);
                    cardViewHolder.raceText.setVisibility(View.VISIBLE);

                    // Grupos
                    cardViewHolder.groupDistanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.groupAgeRangeText.setVisibility(View.INVISIBLE);

                    // Parejas
                    cardViewHolder.coupleDistanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.coupleAgeRangeText.setVisibility(View.INVISIBLE);

                    // Each of the three types sets the sexuality icon itself, so a recycled card
                    // does not keep an older item's icon.
                    cardViewHolder.sexualityImage.setImageDrawable(profiles.get(position).sexualityIcon);
                    //Pone los datos: edad, peso y altura
                    cardViewHolder.ageText.setText(profiles.get(position).age);
                    cardViewHolder.weightText.setText(profiles.get(position).weight);
                    cardViewHolder.heightText.setText(profiles.get(position).height);
                    cardViewHolder.raceText.setText(profiles.get(position).race);
                    cardViewHolder.distanceText.setText(profiles.get(position).distance);
                    break;
                // Type 2 is a group: the individual fields are hidden, and the age range, people
                // count and distance go into the group views. peopleCountText is filled here, but
                // its visibility is not changed by any case.
                case 2:
                    // Valores del usuario en si
                    cardViewHolder.heightText.setVisibility(View.INVISIBLE);
                    cardViewHolder.distanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.ageText.setVisibility(View.INVISIBLE);
                    cardViewHolder.weightText.setVisibility(View.INVISIBLE);
                    cardViewHolder.raceText.setVisibility(View.INVISIBLE);

                    // Grupos
                    cardViewHolder.groupDistanceText.setVisibility(View.VISIBLE);
                    cardViewHolder.groupAgeRangeText.setVisibility(View.VISIBLE);

                    // Parejas
                    cardViewHolder.coupleDistanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.coupleAgeRangeText.setVisibility(View.INVISIBLE);

                    cardViewHolder.sexualityImage.setImageDrawable(profiles.get(position).sexualityIcon);
                    //Pone los datos: grupos
                    cardViewHolder.groupAgeRangeText.setText(profiles.get(position).ageRange);
                    cardViewHolder.peopleCountText.setText(profiles.get(position).peopleCount);
                    cardViewHolder.groupDistanceText.setText(profiles.get(position).distance);
                    break;
                // Type 3 is a couple: only the couple distance and age range views are shown and
                // filled.
                case 3:
                    // Valores del usuario en si
                    cardViewHolder.heightText.setVisibility(View.INVISIBLE);
                    cardViewHolder.distanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.ageText.setVisibility(View.INVISIBLE);
                    cardViewHolder.weightText.setVisibility(View.INVISIBLE);
                    cardViewHolder.raceText.setVisibility(View.INVISIBLE);

                    // Grupos
                    cardViewHolder.groupDistanceText.setVisibility(View.INVISIBLE);
                    cardViewHolder.groupAgeRangeText.setVisibility(View.INVISIBLE);

                    // Parejas
                    cardViewHolder.coupleDistanceText.setVisibility(View.VISIBLE);
                    cardViewHolder.coupleAgeRangeText.setVisibility(View.VISIBLE);

                    cardViewHolder.sexualityImage.setImageDrawable(profiles.get(position).sexualityIcon);
                    //Pone los datos: parejas
                    cardViewHolder.coupleAgeRangeText.setText(profiles.get(position).ageRange);
                    cardViewHolder.coupleDistanceText.setText(profiles.get(position).distance);
                    break;
            }

            //Pone el nombre
            cardViewHolder.nameText.setText(profiles.get(position).name);

            // Pone el avatar
            Picasso.with(context)
                    .load(profiles.get(position).photoUrl)
                    .placeholder(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .error(AppUtils.createPlaceholderDrawable(context, ContextCompat.getColor(context, R.color.primary_light)))
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles),
                            context.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
                    .into(cardViewHolder.userImage, null);

            //Pone el nº de estrellass
            cardViewHolder.starsText.setText(profiles.get(position).stars);

            //Pone la estrella
            cardViewHolder.starImage.setImageDrawable(profiles.get(position).starIcon);

            //Pone el quiero dejar claro
            if (profiles.get(position).wantToBeClear == null) {
                // A null wantToBeClear uses GONE, so the card reserves no space for it. Any
                // non-null value, even an empty one, makes the text visible.
                cardViewHolder.clarifyText.setVisibility(View.GONE);
            } else {
                cardViewHolder.clarifyText.setVisibility(View.VISIBLE);
                cardViewHolder.clarifyText.setText(profiles.get(position).wantToBeClear);
            }


            // Formatea la fecha de último acceso
            String  formattedDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault())
                    .format(profiles.get(position).lastSeen);

            // lastSeen is formatted as a MEDIUM date in the device's default locale and passed as
            // the format argument of the last-access string resource.
            cardViewHolder.lastSeenText.setText(context.getResources().getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_ULTIMO_ACCESO, formattedDate));

            // Iconos de premium, casa, coche y moto
            cardViewHolder.premiumImage.setImageDrawable(profiles.get(position).premiumIcon);
            // Each icon comes ready-made from the item; a null drawable leaves that image empty.
            cardViewHolder.houseImage.setImageDrawable(profiles.get(position).houseIcon);
            cardViewHolder.carImage.setImageDrawable(profiles.get(position).carIcon);
            cardViewHolder.motorcycleImage.setImageDrawable(profiles.get(position).motorcycleIcon);

            // Animación de entrada
            View itemView = cardViewHolder.infoCard;

            // lastPosition only grows, so the fade plays once per position while scrolling down.
            // For example, after positions 0 to 5 are bound, rebinding 3 does not animate but
            // binding 6 does.
            if (position > lastPosition) {
                // Plays the platform fade_in animation on the info card rather than on the whole
                // row.
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                itemView.startAnimation(animation);
                // Recorded after the animation starts, so this position does not animate again
                // while lastPosition is at or above it.
                lastPosition = position;
            }

        } catch (Exception e) {
            // Hands the exception text, paired with an empty string, to AppUtils.ErrorLogTask.
            // Nothing is rethrown, so the list keeps working with this card partly bound.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onBindViewHolder de RecyclerView_Principal_Adapter: " + e));
        }
    }

    /**
     * Holds the card's views, looked up once per inflated row so that rebinding only sets values.
     */
    public final class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Package-visible so that onBindViewHolder can start the entry animation on it.
         */
        final CardView infoCard;
        //Información - usuarios
        private final TextView ageText;
        private final TextView heightText;
        private final TextView weightText;
        private final TextView raceText;
        private final TextView distanceText;
        private final TextView lastSeenText;
        private final TextView clarifyText;
        // Grupos
        private final TextView groupDistanceText;
        private final TextView peopleCountText;
        private final TextView groupAgeRangeText;
        // Parejas
        private final TextView coupleDistanceText;
        private final TextView coupleAgeRangeText;
        // General
        private final TextView nameText;
        private final AppCompatImageView userImage;
        private final AppCompatTextView starsText;
        private final AppCompatImageView starImage;
        private final AppCompatImageView premiumImage;
        private final AppCompatImageView houseImage;
        private final AppCompatImageView carImage;
        private final AppCompatImageView motorcycleImage;
        private final ImageView sexualityImage;
        private final AppCompatImageView onlineImage;


        public CardViewHolder(View v) {

            super(v);

            // The holder itself receives taps on the whole row.
            v.setOnClickListener(this);

            // findViewById is generic here, so each field takes its declared type without a cast.
            ageText = v.findViewById(R.id.Cardview_list_persona_TextView_edad);
            heightText = v.findViewById(R.id.Cardview_list_persona_TextView_altura);
            weightText = v.findViewById(R.id.Cardview_list_persona_TextView_peso);
            raceText = v.findViewById(R.id.Cardview_list_persona_TextView_raza);
            distanceText = v.findViewById(R.id.Cardview_list_persona_TextView_distancia);
            groupAgeRangeText = v.findViewById(R.id.Cardview_list_grupo_TextView_rango_edades);
            groupDistanceText = v.findViewById(R.id.Cardview_list_grupo_TextView_distancia);
            coupleAgeRangeText = v.findViewById(R.id.Cardview_list_pareja_TextView_rango_edades);
            coupleDistanceText = v.findViewById(R.id.Cardview_list_pareja_TextView_distancia);
            nameText = v.findViewById(R.id.Cardview_list_persona_TextView_nombre);
            userImage = v.findViewById(R.id.Cardview_list_persona_ImageView_usuario);
            lastSeenText = v.findViewById(R.id.Cardview_list_persona_Last_seen);
            starsText = v.findViewById(R.id.Cardview_list_persona_TextView_estrellas);
            starImage = v.findViewById(R.id.Cardview_list_persona_ImageView_estrella);
            premiumImage = v.findViewById(R.id.Cardview_list_persona_ImageView_premium);
            houseImage = v.findViewById(R.id.Cardview_list_persona_ImageView_casa);
            carImage = v.findViewById(R.id.Cardview_list_persona_ImageView_coche);
            motorcycleImage = v.findViewById(R.id.Cardview_list_persona_ImageView_moto);
            sexualityImage = v.findViewById(R.id.Cardview_list_persona_ImageView_sexualidad);
            clarifyText = v.findViewById(R.id.Cardview_list_persona_TextView_quiero_dejar_claro);
            onlineImage = v.findViewById(R.id.Cardview_list_persona_ImageView_online);
            // Fuentes
            Typeface bold = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            Typeface light = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Roboto-Light.ttf");

            nameText.setTypeface(bold);
            distanceText.setTypeface(light);
            coupleDistanceText.setTypeface(light);
            groupDistanceText.setTypeface(light);
            ageText.setTypeface(light);
            weightText.setTypeface(light);
            heightText.setTypeface(light);
            raceText.setTypeface(light);
            clarifyText.setTypeface(light);
            // infoCard and peopleCountText are looked up after the fonts are set, but still before
            // any bind uses them.
            infoCard = v.findViewById(R.id.Layout_un_perfil_LinearLayout_info);
            peopleCountText = v.findViewById(R.id.Cardview_list_grupo_TextView_num_personas);
        }

        public final void onClick(View view) {
        }
    }
}
