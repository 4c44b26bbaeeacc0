/*
 * Checks what the main screen's drawer does for a signed-in user: choosing a profile picture from
 * the gallery or the camera, and logging out. Each test opens the drawer through drawerDialog,
 * answers the dialog, and plays the other app's part with Robolectric's shadows by recording the
 * started intent and feeding a result back. The picture tests compare the file that BitmapHelper
 * keeps with the exact bytes of a generated PNG. The logout test first waits for the server to
 * link the device, then checks that cancel leaves the session intact and OK ends it on the phone
 * and the server.
 */
package android.padidar.madarsho.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisDevice;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityDrawerTest extends AppTestBase {

    /**
     * Built once when the class loads: a 4×4 RGB image encoded as PNG bytes.
     */
    private static final byte[] PICTURE = picture();

    /** A small PNG, which the drawer can show. */
    private static byte[] picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            // ImageIO.write declares IOException, so it is wrapped unchecked to let picture()
            // serve as a static initializer.
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    @Test
    public void aPictureFromTheGalleryIsKeptOnThePhoneAndShownInTheDrawer() throws Exception {
        final MainActivity main = mainScreenWithStoragePermission("gallery@example.com");
        Dialog choice = drawerDialog(main, R.id.profilePicture);
        choice.findViewById(R.id.gallery).performClick();
        // getNextStartedActivityForResult takes the intent the gallery tap started, so the result
        // can be sent back under the same request.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery request is a chooser wrapping ACTION_GET_CONTENT in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Reading the picked URI through the content resolver now yields PICTURE's bytes.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));
        // RESULT_OK comes back with the picked URI as data, just as a gallery app would return it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The progress shows as soon as the result arrives, before the picture has loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.profileProgress).getVisibility());
        waitUntil("the picture in the drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finished means the image is visible, the progress INVISIBLE again, and the
                // drawable came through Glide.
                return main.findViewById(R.id.profilePictureImage).getVisibility() == View.VISIBLE
                        && main.findViewById(R.id.profileProgress).getVisibility() == View.INVISIBLE
                        && ((ImageView) main.findViewById(R.id.profilePictureImage)).getDrawable() instanceof GlideDrawable;
            }
        });
        File kept = BitmapHelper.getProfileFile(main);
        assertNotNull(kept);
        // Equal bytes show the file was copied unchanged, not decoded and re-encoded.
        assertArrayEquals(PICTURE, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void aPictureFromTheCameraIsWrittenThroughTheFileProviderAndKept() throws Exception {
        final MainActivity main = mainScreenWithStoragePermission("camera@example.com");
        // Deleting any earlier file at that path means the later comparison can only pass with the
        // bytes this test writes.
        new File(BitmapHelper.getProfileImagePath()).delete();
        Dialog choice = drawerDialog(main, R.id.profilePicture);
        choice.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output URI must be a content URI from the app's FileProvider authority, not a plain
        // file path.
        assertEquals("com.padidar.madarsho.my.package.name.provider", output.getAuthority());

        // The camera writes the picture where the provider's URI leads.
        try (FileOutputStream out = new FileOutputStream(new File(BitmapHelper.getProfileImagePath()))) {
            out.write(PICTURE);
        }
        // The data intent is null because the camera leaves the picture in the output file, not in
        // the result.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        File kept = BitmapHelper.getProfileFile(main);
        assertNotNull(kept);
        assertArrayEquals(PICTURE, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void loggingOutAfterTheConfirmationRemovesTheDeviceClearsTheSessionAndReturnsToTheStart() throws Exception {
        signIn("leaving@example.com", 2, 10);
        startLauncher();
        final MainActivity main = nextActivity(MainActivity.class);
        // The MAC address is the key of the server's device map, so it is read before logout
        // clears anything.
        final String mac = ThisDevice.getInstance(main).device.macAddress;
        // The device must be linked to this user before logout, otherwise the later removal check
        // could pass for a device never added.
        waitUntil("the device on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject device = server.store().devices().get(mac);
                return device != null && device.get("userId").equals(server.store().user("leaving@example.com").get("id"));
            }
        });

        Dialog confirmation = drawerDialog(main, R.id.exitButton);
        // Cancel closes the dialog and keeps the access token, so logout needs the confirmation.
        confirmation.findViewById(R.id.cancel).performClick();
        assertFalse(confirmation.isShowing());
        assertNotNull(SecurityService.getInstance().GetAccessToken(main));

        // drawerDialog is called again because the first dialog was dismissed by cancel.
        drawerDialog(main, R.id.exitButton).findViewById(R.id.ok).performClick();
        Activity splash = nextActivity(Splash.class);
        assertTrue(main.isFinishing());
        // Logout clears the token and ThisUser's user locally, and the device entry on the server.
        assertNull(SecurityService.getInstance().GetAccessToken(main));
        assertNull(ThisUser.getInstance().user);
        waitUntil("the device removed on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.store().devices().containsKey(mac);
            }
        });
        waitUntil("the intro", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(splash, R.id.login) && isShown(splash, R.id.register);
            }
        });
    }

    private static MainActivity mainScreenWithStoragePermission(String mail) throws Exception {
        // Storage permissions are granted before sign-in and launch, so the main screen already
        // has them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(mail, 1, 70);
        startLauncher();
        return nextActivity(MainActivity.class);
    }

    /**
     * Opens the drawer and taps one of its views: the profile picture offers the camera or the gallery,
     * the exit button asks for a confirmation.
     */
    private static Dialog drawerDialog(MainActivity main, int viewId) {
        main.findViewById(R.id.navig).performClick();
        // A second of main-looper time lets the drawer finish opening before its view is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed earlier dialog would still be the latest one, so isShowing confirms this tap
        // opened a new one.
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
