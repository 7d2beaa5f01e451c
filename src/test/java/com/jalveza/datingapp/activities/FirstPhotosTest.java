/*
 * Walks the first-photo step after registration. Tapping the first photo slot opens the
 * change-photo dialog, and its gallery button starts a pick. A picked JPEG is then decoded, shown
 * in the slot, saved on the device and uploaded to storage with a thumbnail. The pick result is
 * delivered while the activity is stopped, to check that the screen still applies it once it comes
 * back. A second pick whose data is not an image must show an error toast and leave the saved
 * photo unchanged. Finally, the accept button must move on to the radar screen.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first photo after registering (Activity_Primeras_fotos with ChangePhotoDialog). */
@RunWith(RobolectricTestRunner.class)
public class FirstPhotosTest extends AppTest {

    @Test
    public void theProfilePhotoIsChosenUploadedAndShown() throws Exception {
        // storage() returns the folder in which the uploaded files are checked.
        File storage = storage();
        // Both external storage permissions are granted before the activity starts.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The session token is also the folder name and the file-name prefix checked below.
        session("facebook_600", "Pepe", 10);

        ActivityController<Activity_Primeras_fotos> controller = Robolectric.buildActivity(Activity_Primeras_fotos.class).setup();
        Activity_Primeras_fotos fotos = controller.get();
        ImageView photo = fotos.findViewById(R.id.Layout_primeras_fotos_ImageButton_1);
        // Before any pick, the slot holds no bitmap drawable.
        assertFalse(photo.getDrawable() instanceof BitmapDrawable);

        photo.performClick();
        // Idling the main looper runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.Dialogo_cambiar_foto_Button_galeria).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(fotos).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // startActivityForResult is recorded in both the for-result list and the plain started
        // list. Popping the plain record keeps it from being mistaken for the accept button's
        // intent at the end.
        shadowOf(fotos).getNextStartedActivity();

        // the gallery answers with a picture while this screen is stopped
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 640 by 480 JPEG is registered under the content Uri, so the screen's
        // ContentResolver read returns bytes that decode.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(fotos.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result arrives between stop and restart, as when the gallery covers the screen. The
        // checks after resume show that the result is applied once the screen is back.
        controller.pause().stop();
        shadowOf(fotos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // After resume the slot shows a bitmap, the dialog is closed, its fragment is gone, and
        // both the photo and its _thumb copy sit in the token's storage folder.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertFalse(dialog.isShowing());
        assertNull(fotos.getSupportFragmentManager().findFragmentByTag("cambiar_foto"));
        assertTrue(new File(storage, "facebook_600/facebook_600_0.jpg").isFile());
        assertTrue(new File(storage, "facebook_600/facebook_600_0_thumb.jpg").isFile());

        // a pick that isn't a picture says so and leaves the photo on the device as it was
        File local = new File(fotos.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "facebook_600_0.jpg");
        // This is the length of the local photo before the failed pick; an equal length afterwards
        // shows it was not overwritten.
        long size = local.length();
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialogo_cambiar_foto_Button_galeria).performClick();
        pick = shadowOf(fotos).getNextStartedActivityForResult();
        // With invalid image data disallowed, Robolectric's BitmapFactory shadow fails to decode
        // the text bytes instead of producing a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://media/external/file/8");
        shadowOf(fotos.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("hola".getBytes()));
        shadowOf(fotos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(text));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.DIALOGO_CAMBIAR_FOTO_ERROR), ShadowToast.getTextOfLatestToast());
        // The decode failure leaves the previously saved file as it was.
        assertEquals(size, local.length());

        // Accept starts the radar screen and finishes this one.
        fotos.findViewById(R.id.Layout_primeras_fotos_AppCompatImageView_aceptar).performClick();
        assertEquals(Activity_Principal.class.getName(), shadowOf(fotos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fotos.isFinishing());
    }
}
