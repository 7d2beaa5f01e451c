/*
 * Lets the user replace or hide one of their own profile photos, chosen by the num_foto argument.
 * onCreateView reads the profile preferences, token and photo index, wires the gallery button to
 * an ACTION_PICK request and sets the private switch from the stored flag. Toggling the switch
 * stores that flag, sends all twelve flags to the backend through PrivatePhotosTask and asks a
 * PhotosFragment target to reload. A picked image comes back through onActivityResult. There it is
 * copied, decoded at reduced size, written as a JPEG to the local photo file and uploaded,
 * together with a smaller thumbnail, to Firebase Storage.
 */
package com.jalveza.datingapp.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.fragments.PhotosFragment;
import com.jalveza.datingapp.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialogo para cambiar una de mis fotos (argumento "num_foto", 0 = la principal): se elige en la
 * galeria, se guarda como archivo local de esa foto y se sube con su miniatura a Firebase Storage.
 * Tambien marca la foto como privada o publica. Quien lo abre lo cierra y repinta la foto al
 * volver de la galeria (onResume).
 */
public final class ChangePhotoDialog extends DialogFragment {

    /**
     * Request code that onActivityResult checks to recognise the gallery result.
     */
    private static final int GALERIA = 1;

    // Lado maximo en pixeles de la foto guardada y subida
    private static final int TAMAÑO_MAXIMO_FOTO = 1024;

    /**
     * Claves de preferencias de las fotos privadas, por numero de foto
     */
    public static final int[] FOTOS_PRIVADAS = {
            R.string.PERFIL_USUARIO_FOTO_PRIVADA_0, R.string.PERFIL_USUARIO_FOTO_PRIVADA_1, R.string.PERFIL_USUARIO_FOTO_PRIVADA_2,
            R.string.PERFIL_USUARIO_FOTO_PRIVADA_3, R.string.PERFIL_USUARIO_FOTO_PRIVADA_4, R.string.PERFIL_USUARIO_FOTO_PRIVADA_5,
            R.string.PERFIL_USUARIO_FOTO_PRIVADA_6, R.string.PERFIL_USUARIO_FOTO_PRIVADA_7, R.string.PERFIL_USUARIO_FOTO_PRIVADA_8,
            R.string.PERFIL_USUARIO_FOTO_PRIVADA_9, R.string.PERFIL_USUARIO_FOTO_PRIVADA_10, R.string.PERFIL_USUARIO_FOTO_PRIVADA_11};

    /**
     * These three are set in onCreateView and read by the switch handler and onActivityResult, so
     * those only work once the view has been created.
     */
    private SharedPreferences prefs;
    private String token;
    /**
     * Index into FOTOS_PRIVADAS and into the local and storage file names; it has to be 0 to 11.
     */
    private int numFoto;

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        onCreateDialog(bundle);
        View view = layoutInflater.inflate(R.layout.dialog_cambiar_foto, viewGroup, false);
        try {
            // The no-title feature has to be requested on the dialog window before its content is
            // set.
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            this.token = this.prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            // A missing num_foto argument reads as 0, the main photo. A value outside 0 to 11
            // makes the FOTOS_PRIVADAS lookup below throw, which is logged and leaves the switch
            // without its listener.
            this.numFoto = this.getArguments().getInt("num_foto");

            Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            ((TextView) view.findViewById(R.id.Dialogo_cambiar_foto_title)).setTypeface(typeface);

            view.findViewById(R.id.Dialogo_cambiar_foto_Button_galeria).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Started from the fragment rather than the activity, so the result is
                        // delivered to this dialog's onActivityResult.
                        ChangePhotoDialog.this.startActivityForResult(intent, GALERIA);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>(token, "Exception en Button_galeria dentro de ChangePhotoDialog: " + e));
                    }
                }
            });

            SwitchCompat privada = (SwitchCompat) view.findViewById(R.id.Dialogo_cambiar_foto_Switch_privada);
            // The switch is set before its listener is attached, so showing the stored value does
            // not trigger setFotoPrivada.
            privada.setChecked(this.prefs.getBoolean(getResources().getString(FOTOS_PRIVADAS[this.numFoto]), false));
            privada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setFotoPrivada(isChecked);
                }
            });
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView de ChangePhotoDialog: " + e));
        }
        return view;
    }

    /**
     * Guarda si la foto es privada en las preferencias y en el servidor (las 12 a la vez)
     */
    private void setFotoPrivada(boolean privada) {
        try {
            // The local flag is written first, and apply makes it visible to the reads below
            // straight away, so the list sent to the server already holds the new value.
            this.prefs.edit().putBoolean(getResources().getString(FOTOS_PRIVADAS[this.numFoto]), privada).apply();

            Profile perfil = new Profile();
            perfil.tokenSocialauth = this.token;
            List<Boolean> fotosPrivadas = new ArrayList<>();
            // The server gets all twelve flags in photo order, not just the one that changed;
            // flags never stored count as false.
            for (int clave : FOTOS_PRIVADAS) {
                fotosPrivadas.add(this.prefs.getBoolean(getResources().getString(clave), false));
            }
            perfil.fotosPrivadas = fotosPrivadas;
            // Sent in the background; the outcome only shows up, in the error log, if the call
            // fails.
            new PrivatePhotosTask().execute(perfil);

            // La pestaña de fotos repinta la llavecita
            if (getTargetFragment() instanceof PhotosFragment) {
                ((PhotosFragment) getTargetFragment()).cargaFotos();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(this.token, "Exception en setFotoPrivada de ChangePhotoDialog: " + e));
        }
    }

    /**
     * La foto elegida se guarda como archivo local de la foto numFoto y se sube con su miniatura
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without an image URI return without
        // touching any file.
        if (requestCode != GALERIA || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Taken before the try so the catch block and the upload failure listeners can show toasts
        // through it.
        final Context contexto = j().getApplicationContext();
        try {
            File archivo = new File(j().getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppUtils.getProfilePhotoFileName(this.token, this.numFoto));
            // Makes sure the pictures folder exists before the JPEG is written there.
            archivo.getParentFile().mkdirs();

            // Copia tal cual de la imagen elegida, para poder leerla reducida sin tocar la foto local
            File copia = new File(j().getCacheDir(), archivo.getName());
            // A content URI is not a file path, so the stream is first copied byte for byte, 8192
            // bytes at a time, into a cache file that the path-based decoder can read.
            InputStream in = j().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(copia);
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            out.close();
            in.close();

            // 1024 is passed as both requested width and height.
            Bitmap foto = AppUtils.decodeSampledBitmap(copia.getPath(), TAMAÑO_MAXIMO_FOTO, TAMAÑO_MAXIMO_FOTO);
            // The cache copy is deleted right after decoding, whether or not decoding worked.
            copia.delete();
            // If the image could not be decoded, the existing local photo stays as it was and
            // nothing is uploaded.
            if (foto == null) {
                Toast.makeText(contexto, contexto.getResources().getString(R.string.DIALOGO_CAMBIAR_FOTO_ERROR), Toast.LENGTH_LONG).show();
                return;
            }

            // El archivo local queda en JPEG, igual que lo subido
            ByteArrayOutputStream bytesFoto = new ByteArrayOutputStream();
            // Quality 90. The same bytes go to the local file and, further down, to storage, so
            // both hold identical JPEG data.
            foto.compress(Bitmap.CompressFormat.JPEG, 90, bytesFoto);
            out = new FileOutputStream(archivo);
            out.write(bytesFoto.toByteArray());
            out.close();

            // Miniatura con el lado mayor del tamaño de las fotos de la rejilla
            int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles);
            // The scale never exceeds 1, so small images are not enlarged. With a 200 px grid
            // size, a 1024 x 768 photo gives 200/1024 ≈ 0.195 and a 200 x 150 thumbnail, while a
            // 150 x 100 photo stays 150 x 100.
            float escala = Math.min(1f, (float) tam / Math.max(foto.getWidth(), foto.getHeight()));
            // Math.max(1, ...) keeps each side at least one pixel, since a very thin image could
            // otherwise round to zero, which createScaledBitmap rejects.
            Bitmap miniatura = Bitmap.createScaledBitmap(foto, Math.max(1, Math.round(foto.getWidth() * escala)), Math.max(1, Math.round(foto.getHeight() * escala)), true);
            ByteArrayOutputStream bytesMiniatura = new ByteArrayOutputStream();
            miniatura.compress(Bitmap.CompressFormat.JPEG, 90, bytesMiniatura);

            // The bucket comes from the my_bucket resource; photo and thumbnail go to separate
            // paths that AppUtils builds from the token and photo index.
            StorageReference carpeta = FirebaseStorage.getInstance().getReferenceFromUrl(getResources().getString(R.string.my_bucket));
            // The two uploads run independently, and each reports its own failure with a toast;
            // success is not signalled here.
            carpeta.child(AppUtils.getPhotoStoragePath(this.token, this.numFoto)).putBytes(bytesFoto.toByteArray())
                    .addOnFailureListener(e -> Toast.makeText(contexto, contexto.getResources().getString(R.string.DIALOGO_CAMBIAR_FOTO_ERROR), Toast.LENGTH_LONG).show());
            carpeta.child(AppUtils.getThumbnailPath(this.token, this.numFoto)).putBytes(bytesMiniatura.toByteArray())
                    .addOnFailureListener(e -> Toast.makeText(contexto, contexto.getResources().getString(R.string.DIALOGO_CAMBIAR_FOTO_ERROR), Toast.LENGTH_LONG).show());
        } catch (Exception e) {
            // Any failure while copying, decoding or writing shows the same error toast and is
            // logged with the token.
            Toast.makeText(contexto, contexto.getResources().getString(R.string.DIALOGO_CAMBIAR_FOTO_ERROR), Toast.LENGTH_LONG).show();
            new AppUtils.ErrorLogTask().execute(new Pair<>(this.token, "Exception en onActivityResult de ChangePhotoDialog: " + e));
        }
    }

    /**
     * Envia al servidor que fotos son privadas
     */
    private static final class PrivatePhotosTask extends AsyncTask<Profile, Void, Exception> {

        @Override
        protected Exception doInBackground(Profile... perfiles) {
            try {
                // Static nested class, so the running task holds no reference to the dialog.
                PerfilApi service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://dating-backend.example/_ah/api/").build();
                service.updateProfile(perfiles[0]).execute();
                return null;
            } catch (Exception e) {
                // The exception is returned rather than thrown so onPostExecute, on the main
                // thread, can log it; null means the update went through.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en PrivatePhotosTask de ChangePhotoDialog: " + error));
            }
        }
    }
}
