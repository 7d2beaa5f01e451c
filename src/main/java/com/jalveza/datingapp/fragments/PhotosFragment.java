/*
 * Shows the user's photo slots in a three-column grid and opens ChangePhotoDialog for a tapped
 * slot. onCreateView sets up `prefs`, the grid and a tap listener, and onResume repaints through
 * cargaFotos. cargaFotos rebuilds the whole adapter from the local photo files and the per-slot
 * private flags in `prefs`. A single tap is mapped to its adapter position, which is the slot
 * index. lanza_dialogo stores the dialog it opens in `changePhotoDialog`, and the next onResume
 * dismisses it before repainting.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveza.datingapp.Classes.PhotoItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.PhotoAdapter;
import com.jalveza.datingapp.dialogs.ChangePhotoDialog;
import com.jalveza.datingapp.util.AppUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;

/**
 * Pestaña "Tus fotos" de Activity_Mi_Perfil: mis huecos de foto (NUM_MAX_FOTOS_PREMIUM siendo
 * premium, NUM_MAX_FOTOS si no), con la llavecita en las privadas. Al tocar un hueco se abre
 * ChangePhotoDialog para cambiar esa foto o hacerla privada.
 */
public final class PhotosFragment extends Fragment {

    // Columnas de la rejilla de fotos
    private static final int COLUMNAS = 3;

    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
    private ChangePhotoDialog changePhotoDialog;

    public PhotosFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure here is only logged. Because `recyclerView` is assigned after `prefs`, any
        // failure before that point leaves `recyclerView` null, and cargaFotos then returns early
        // instead of touching a null `prefs`.
        try {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_fotos, container, false);
            prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);

            Typeface tf = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            ((TextView) rootView.findViewById(R.id.Fragment_fotos_TextView_toca)).setTypeface(tf);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.Fragment_fotos_RecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNAS));
            // The listener only observes gestures and never claims the touch stream, so the grid
            // still scrolls normally.
            recyclerView.addOnItemTouchListener(new PhotoTouchListener(getContext()));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView de PhotosFragment: " + e));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Las fotos se pintan aquí, también al volver de la galería, tras cerrar el diálogo
            if (changePhotoDialog != null) {
                changePhotoDialog.dismiss();
                changePhotoDialog = null;
            }
            cargaFotos();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onResume de PhotosFragment: " + e));
        }
    }

    /**
     * Pinta los huecos: la foto local de cada uno (o el color de fondo) y la llavecita si es
     * privada
     */
    public final void cargaFotos() {
        // This guard also covers calls made before onCreateView has run, or after it failed part
        // way.
        if (recyclerView == null || j() == null) return;
        try {
            // The premium flag, which defaults to false, picks how many slots are built, and every
            // slot is shown even when it has no photo.
            int huecos = getResources().getInteger(prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false) ? R.integer.NUM_MAX_FOTOS_PREMIUM : R.integer.NUM_MAX_FOTOS);
            // The session token names the files: with token "abc", slot 2 is read from "abc_2.jpg"
            // in the pictures directory.
            String token = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            // `tam` is passed as both required width and height. With a 2000x1500 file and `tam`
            // 300, the halves are 1000x750 and the sample size doubles 1→2→4, stopping because
            // 1000/4 is below 300, so a 500x375 bitmap is decoded.
            int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles);
            File directorio = j().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            ArrayList<PhotoItem> fotos = new ArrayList<>();
            for (int n = 0; n < huecos; n++) {
                AppCompatImageView imagen = new AppCompatImageView(getContext());
                File archivo = new File(directorio, AppUtils.getProfilePhotoFileName(token, n));
                // Both a missing file and a failed decode (decodeFile returns null) fall through
                // to the solid-colour placeholder.
                Bitmap bitmap = archivo.exists() ? AppUtils.decodeSampledBitmap(archivo.getPath(), tam, tam) : null;
                if (bitmap != null) {
                    imagen.setImageBitmap(bitmap);
                } else {
                    imagen.setImageDrawable(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)));
                }

                Drawable llavecita = null;
                // The private flag of slot n is stored under the string resource at index n of
                // FOTOS_PRIVADAS. A missing key counts as public, so no key is drawn.
                if (prefs.getBoolean(getResources().getString(ChangePhotoDialog.FOTOS_PRIVADAS[n]), false)) {
                    llavecita = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_vpn_key).color(ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
                }
                fotos.add(new PhotoItem(imagen, llavecita));
            }
            // Each call builds a new adapter, replacing all items rather than updating changed
            // ones.
            recyclerView.setAdapter(new PhotoAdapter(fotos));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en cargaFotos de PhotosFragment: " + e));
        }
    }

    /**
     * Abre ChangePhotoDialog para la foto numFoto
     */
    private void lanza_dialogo(int numFoto) {
        try {
            changePhotoDialog = new ChangePhotoDialog();
            Bundle args = new Bundle();
            // The slot index passed to the dialog equals the adapter position, because cargaFotos
            // adds items in slot order.
            args.putInt("num_foto", numFoto);
            changePhotoDialog.setArguments(args);
            // Setting the target lets the dialog reach back to this fragment.
            changePhotoDialog.setTargetFragment(this, 0);
            FragmentTransaction transaction = j().getSupportFragmentManager().beginTransaction();
            transaction.add(changePhotoDialog, "cambiar_foto");
            transaction.commit();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de PhotosFragment: " + e));
        }
    }

    private final class PhotoTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;

        PhotoTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        int posicion = recyclerView.getChildAdapterPosition(child);
                        // `getChildAdapterPosition` gives a negative value for a view no longer
                        // bound to the adapter, for example during a layout change, and such taps
                        // are ignored.
                        if (posicion >= 0) {
                            lanza_dialogo(posicion);
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);
            // The detector only watches the events, and returning false leaves the touch with the
            // RecyclerView, so onTouchEvent above is never needed.
            return false;
        }
    }
}
