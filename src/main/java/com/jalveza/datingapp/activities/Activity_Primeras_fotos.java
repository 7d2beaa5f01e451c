/*
 * Lets the user set a first profile photo, then go on to Activity_Principal. Tapping the image
 * button adds a ChangePhotoDialog for photo index 0 under the tag "cambiar_foto". onResume removes
 * that fragment, dismisses the held dialog, and reloads photo 0 from the app's external Pictures
 * directory into the same button, or a placeholder when the file is absent. Both the accept button
 * and back open Activity_Principal with CLEAR_TOP and finish this screen. Each stage catches its
 * own exceptions and reports them through AppUtils.ErrorLogTask instead of letting them propagate.
 */
package com.jalveza.datingapp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.dialogs.ChangePhotoDialog;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})

public class Activity_Primeras_fotos extends AppCompatActivity {
	private AppCompatImageView addPhotoButton;
	private AppCompatImageView acceptButton;
	// Kept in a field so onResume can dismiss the most recently created dialog.
	private ChangePhotoDialog changePhotoDialog;
	// Profile preferences whose social-auth token, or "" if it is missing, names the photo file
	// read in onResume.
	private SharedPreferences profilePrefs;
	private TextView insertPhotosLabel;
	private TextView warningText;

	@Override
	public void onBackPressed() {
		try {
			Intent intent = new Intent(Activity_Primeras_fotos.this, Activity_Principal.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Activity_Primeras_fotos.this.startActivity(intent);
			Activity_Primeras_fotos.this.finish();
		} catch (Exception e) {
			// Errors are sent as a Pair with an empty first element and a message naming the
			// method and class.
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onBackPressed de Activity_Primeras_fotos: " + e));
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings({"UnnecessaryMethodRecreation", "deprecation"})
	protected void onCreate(Bundle savedInstanceState) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_primeras_fotos);
			profilePrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
			// Errors here are logged and onCreate goes on, but a view left null makes the setText
			// or setOnClickListener calls below throw into the outer catch. That catch then skips
			// the remaining listeners and the permission request.
			try {
				warningText = ((TextView) findViewById(R.id.advertencia));
				insertPhotosLabel = (TextView) findViewById(R.id.Layout_primeras_fotos_TextView_pon_fotos);
				addPhotoButton = (AppCompatImageView) findViewById(R.id.Layout_primeras_fotos_ImageButton_1);
				acceptButton = (AppCompatImageView) findViewById(R.id.Layout_primeras_fotos_AppCompatImageView_aceptar);
				final IconicsDrawable iconDrawable = new IconicsDrawable(Activity_Primeras_fotos.this)
						.icon(GoogleMaterial.Icon.gmd_done)
						.color(ContextCompat.getColor(Activity_Primeras_fotos.this, R.color.accent))
						.sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
				acceptButton.setImageDrawable(iconDrawable);
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_Views de Activity_Primeras_fotos: " + e));
			}
			try {
				// Both fonts come from the assets folder. A missing file is logged by this inner
				// catch, and the labels keep their default typeface.
				final Typeface typefaceRobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
				final Typeface typefaceRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
				insertPhotosLabel.setTypeface(typefaceRobotoLight);
				warningText.setTypeface(typefaceRobotoBold);
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_Typeface de Activity_Primeras_fotos: " + e));
			}
			insertPhotosLabel.setText(getString(R.string.ACTIVITY_PRIMERAS_FOTOS_INSERTA_FOTOS));
			warningText.setText(getString(R.string.ADVERTENCIA));
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					Intent intent = new Intent(Activity_Primeras_fotos.this, Activity_Principal.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Activity_Primeras_fotos.this.startActivity(intent);
					Activity_Primeras_fotos.this.finish();
				}
			});
			addPhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressWarnings("UnnecessaryMethodRecreation")
				public final void onClick(final View v) {
					try {
						// A new dialog is built on every tap, always for photo index 0 via the
						// "num_foto" argument.
						changePhotoDialog = new ChangePhotoDialog();
						final Bundle args = new Bundle();
						args.putInt("num_foto", 0);
						changePhotoDialog.setArguments(args);
						final FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
						// The fragment is added with no container view, under the tag that
						// onResume later searches for.
						fragmentManager.add(changePhotoDialog, "cambiar_foto");
						fragmentManager.commit();
					} catch (Exception e) {
						new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de Activity_Primeras_fotos: " + e));
					}
				}
			});
			// Both storage permissions are requested together if either one is missing. The result
			// arrives with request code 2.
			if (ContextCompat.checkSelfPermission(Activity_Primeras_fotos.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Activity_Primeras_fotos.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
			}
		} catch (Exception e) {
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreate de Activity_Primeras_fotos: " + e));
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// The transaction is only committed when a "cambiar_foto" fragment exists.
			// commitAllowingStateLoss lets the removal go through even if state has already been
			// saved.
			final FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			final Fragment fragment = getSupportFragmentManager().findFragmentByTag("cambiar_foto");
			if (fragment != null) {
				fragmentManager.remove(fragment);
				fragmentManager.commitAllowingStateLoss();
			}
			if (changePhotoDialog != null) {
				changePhotoDialog.dismiss();
			}
			// Photo 0's file name is derived from the stored token, so an empty token still yields
			// a name, which simply may not exist on disk.
			String filename = AppUtils.getProfilePhotoFileName(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
			AppUtils.getProfilePhotoFileName(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 1);

			final AppCompatImageView photoImageView = addPhotoButton;
			try {
				File fileProfile;
				Bitmap bitmapProfile;
				fileProfile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
				// The bitmap is decoded before the existence check and sampled to the grid photo
				// size for both width and height. It is only shown if the file exists.
				bitmapProfile = AppUtils.decodeSampledBitmap(fileProfile.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles));
				if (fileProfile.exists()) {
					photoImageView.setImageBitmap(bitmapProfile);
				} else {
					// With no file on disk, a placeholder tinted primary_light fills the button
					// instead.
					photoImageView.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
				}
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en coloca_ImageView de Activity_Primeras_fotos: " + e));
			}
		} catch (Exception e) {
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onResume de Activity_Primeras_fotos: " + e));
		}
	}
}
