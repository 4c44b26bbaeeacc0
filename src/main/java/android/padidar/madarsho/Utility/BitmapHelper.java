package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Loads images with Glide and keeps the profile picture file.
 *
 * An image list holds versions of one picture at low (0), medium (1) and high (2) quality,
 * optionally named (e.g. "header", "fruit") when one list serves several views. loadImage picks
 * one version by quality and, in builds with thumbnails, shows the low one while it loads.
 */
public class BitmapHelper {

    /**
     * Screens at least this many pixels wide get the high quality version.
     */
    static final int HIGH_QUALITY_MIN_WIDTH = 1080;
    static final String PROFILE_IMAGE_NAME = "profile_picture.jpg";

    /**
     * animate fades the image in; false shows it at once, as views in shared-element transitions
     * and round image views need. progress, if given, is hidden when the load ends either way.
     */
    public static void loadImage(Context context, ImageView imageView, ArrayList<ImageViewmodel> images, String key, View progress, boolean animate) {
        load(context, imageView, images, key, progress, animate, false, true, null);
    }

    /**
     * isBig asks for the high quality version whatever the screen size, for big cards.
     */
    public static void loadImage(Context context, ImageView imageView, ArrayList<ImageViewmodel> images, String key, View progress, boolean animate, boolean isBig) {
        load(context, imageView, images, key, progress, animate, isBig, true, null);
    }

    /**
     * The receiver gets OnSuccess(GlideDrawable) when the image is shown, or OnFailure.
     */
    public static void loadImage(Context context, ImageView imageView, ArrayList<ImageViewmodel> images, String key, View progress, boolean animate, IRemoteDataReceiver receiver) {
        load(context, imageView, images, key, progress, animate, false, true, receiver);
    }

    /**
     * Same as loadImage but never shows the low quality version first.
     */
    public static void loadImageNoPreview(Context context, ImageView imageView, ArrayList<ImageViewmodel> images, String key, View progress, boolean animate) {
        load(context, imageView, images, key, progress, animate, false, false, null);
    }

    /**
     * Loads one URL, showing the placeholder drawable (if any) until it arrives or if it fails.
     */
    public static void loadImageInteger(Context context, ImageView imageView, String url, Integer placeholder, final View progress) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).centerCrop();
        if (placeholder != null)
            request = request.placeholder(placeholder).error(placeholder);
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                hide(progress);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                hide(progress);
                return false;
            }
        }).into(imageView);
    }

    /**
     * URL of the version loadImage would show for this list and key, or null if there is none.
     */
    public static String getActualImage(Context context, ArrayList<ImageViewmodel> images, String key) {
        ImageViewmodel image = chooseImage(images, key, wantedQuality(context, false));
        return image == null ? null : image.url;
    }

    private static void load(Context context, ImageView imageView, ArrayList<ImageViewmodel> images, String key, final View progress,
                             boolean animate, boolean isBig, boolean withPreview, final IRemoteDataReceiver receiver) {
        ImageViewmodel image = chooseImage(images, key, wantedQuality(context, isBig));
        if (image == null) {
            hide(progress);
            if (receiver != null && !receiver.isIrrelevant())
                receiver.OnFailure(null, "no image");
            return;
        }

        DrawableRequestBuilder<String> request = Glide.with(context).load(image.url).centerCrop();
        request = animate ? request.crossFade() : request.dontAnimate();

        if (withPreview && MyBuildManager.hasPadidarThumbnail()) {
            ImageViewmodel preview = chooseImage(images, key, ImageViewmodel.LOW_QUALITY);
            if (preview != null && preview.isLowQuality() && !preview.url.equals(image.url))
                request = request.thumbnail(Glide.with(context).load(preview.url).centerCrop());
        }

        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                hide(progress);
                if (receiver != null && !receiver.isIrrelevant())
                    receiver.OnFailure(null, e == null ? null : e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                hide(progress);
                if (receiver != null && !receiver.isIrrelevant())
                    receiver.OnSuccess(resource);
                return false;
            }
        }).into(imageView);
    }

    private static int wantedQuality(Context context, boolean isBig) {
        if (isBig || context.getResources().getDisplayMetrics().widthPixels >= HIGH_QUALITY_MIN_WIDTH)
            return ImageViewmodel.HIGH_QUALITY;
        return ImageViewmodel.MEDIUM_QUALITY;
    }

    /**
     * Among the images with a URL (and, when key is set, that name), the one of the wanted
     * quality, else the nearest: for high 2, 1, 0; for medium 1, 2, 0; for low 0, 1, 2.
     */
    static ImageViewmodel chooseImage(ArrayList<ImageViewmodel> images, String key, int quality) {
        if (images == null)
            return null;
        int[] order;
        if (quality == ImageViewmodel.HIGH_QUALITY)
            order = new int[]{ImageViewmodel.HIGH_QUALITY, ImageViewmodel.MEDIUM_QUALITY, ImageViewmodel.LOW_QUALITY};
        else if (quality == ImageViewmodel.MEDIUM_QUALITY)
            order = new int[]{ImageViewmodel.MEDIUM_QUALITY, ImageViewmodel.HIGH_QUALITY, ImageViewmodel.LOW_QUALITY};
        else
            order = new int[]{ImageViewmodel.LOW_QUALITY, ImageViewmodel.MEDIUM_QUALITY, ImageViewmodel.HIGH_QUALITY};
        for (int q : order) {
            for (ImageViewmodel image : images) {
                if (image == null || TextUtils.isEmpty(image.url) || !image.hasQuality(q))
                    continue;
                if (!TextUtils.isEmpty(key) && !key.equals(image.name))
                    continue;
                return image;
            }
        }
        return null;
    }

    private static void hide(View progress) {
        if (progress != null)
            progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Where the profile picture is kept, in the external storage root that the app's FileProvider
     * ("external_files") serves, so the camera can write it through a content URI.
     */
    public static String getProfileImagePath() {
        return new File(Environment.getExternalStorageDirectory(), PROFILE_IMAGE_NAME).getPath();
    }

    /**
     * The saved profile picture (path in "parent2"/"profileImage"), or null if none was saved or
     * the file is gone.
     */
    public static File getProfileFile(Context context) {
        String path = SharedPreferencesHelper.GetString(context, "parent2", "profileImage", null);
        if (path == null)
            return null;
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Copies the picture picked in the gallery (data's URI) to the profile picture file on a worker
     * thread, stores its path and hands the File to receiver.OnSuccess, or calls OnFailure.
     */
    public static void SaveIntentAsImage(final Activity activity, final IRemoteDataReceiver receiver, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(getProfileImagePath());
                try {
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            out.write(buffer, 0, read);
                    } finally {
                        in.close();
                        if (out != null)
                            out.close();
                    }
                    SharedPreferencesHelper.SetString(activity, "parent2", "profileImage", file.getPath());
                    // No isIrrelevant check: the activity gets the result before it resumes, while
                    // it still reports itself irrelevant.
                    receiver.OnSuccess(file);
                } catch (Exception e) {
                    receiver.OnFailure(null, e.getMessage());
                }
            }
        }).start();
    }
}
