/*
 * Lets a Unity receiver pick an image with the system document picker, shrinks it so its longer
 * side is at most 256 pixels, saves it as a PNG in the app cache and reports the file path. pick
 * adds a fragment with no view, whose onCreate launches the open-document request.
 * onActivityResult decodes and encodes the image on a worker thread, then returns to the UI thread
 * for finishPick. finishPick sends the result to the receiver's OnImagePicked method and removes
 * the fragment. The result is the absolute path on success, "!" on failure, or an empty string
 * when the user cancels.
 */
package com.jaldalix.faction;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FactionTopPicker extends Fragment {

    private static final String TAG = "FactionTopPicker";
    private static final int REQUEST_IMAGE = 1;
    private static final int MAX_SIDE = 256;

    /**
     * Fragment transactions must run on the UI thread, hence runOnUiThread.
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     * If the add throws, no fragment exists to report back, so "!" is sent here directly.
     */
    public static void pick(final Activity activity, final String receiver) {
        activity.runOnUiThread(() -> {
            FactionTopPicker picker = new FactionTopPicker();
            Bundle args = new Bundle();
            args.putString("receiver", receiver);
            picker.setArguments(args);
            try {
                activity.getFragmentManager().beginTransaction().add(picker, TAG).commitAllowingStateLoss();
            } catch (RuntimeException e) {
                send(receiver, "!");
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored fragment does not launch the picker again.
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            // A RuntimeException, such as ActivityNotFoundException when no app handles the
            // intent, still reports "!" and removes the fragment through finishPick.
            safedk_FactionTopPicker_startActivityForResult_98bd6f4fe091ae1e855a73d0a6af1ef3(this, intent, REQUEST_IMAGE);
        } catch (RuntimeException e) {
            finishPick("!");
        }
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void safedk_FactionTopPicker_startActivityForResult_98bd6f4fe091ae1e855a73d0a6af1ef3(
            final FactionTopPicker picker, final Intent intent, final int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/jaldalix/faction/FactionTopPicker;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        picker.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started in onCreate is handled here.
        if (requestCode != REQUEST_IMAGE) {
            return;
        }

        // Cancellation or a missing URI sends an empty string, which the receiver can tell apart
        // from the "!" failure result.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finishPick("");
            return;
        }

        final Activity activity = getActivity();
        final Uri uri = data.getData();
        // Decoding and PNG encoding run off the main thread. The result is posted back to the UI
        // thread because finishPick changes the fragment manager.
        new Thread(() -> {
            final String result = transcode(activity, uri);
            activity.runOnUiThread(() -> finishPick(result));
        }, TAG).start();
    }

    private void finishPick(final String result) {
        send(getArguments().getString("receiver"), result);
        // The fragment may no longer be attached, so removal is skipped when there is no manager.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static void send(final String receiver, final String result) {
        UnityPlayer.UnitySendMessage(receiver, "OnImagePicked", result);
    }

    private static String transcode(final Activity activity, final Uri uri) {
        Bitmap source = null;
        File output = null;
        try {
            final ContentResolver resolver = activity.getContentResolver();
            // ImageDecoder exists from API 28 (P), and older devices fall back to BitmapFactory.
            source = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? decodeImage(resolver, uri)
                    : decodeLegacy(resolver, uri);
            if (source == null) {
                return "!";
            }

            // createTempFile gives each pick a new, uniquely named file, and this method does not
            // delete it on success.
            output = File.createTempFile("faction-top-", ".png", activity.getCacheDir());
            try (FileOutputStream stream = new FileOutputStream(output)) {
                if (!source.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IOException("Unable to encode image");
                }
            }
            return output.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            if (output != null) {
                output.delete();
            }
            return "!";
        } finally {
            if (source != null) {
                source.recycle();
            }
        }
    }

    private static Bitmap decodeImage(final ContentResolver resolver, final Uri uri) throws IOException {
        ImageDecoder.Source source = ImageDecoder.createSource(resolver, uri);
        return ImageDecoder.decodeBitmap(source, (decoder, info, src) -> {
            final int width = info.getSize().getWidth();
            final int height = info.getSize().getHeight();
            // For example, 1024x768 gives scale 0.25 and a 256x192 target, while 100x50 keeps
            // scale 1 and stays unchanged. Math.max(1, …) keeps thin images valid: 4000x5 would
            // otherwise round its height to 0.
            final float scale = Math.min(1f, MAX_SIDE / (float) Math.max(width, height));
            decoder.setTargetSize(
                    Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)));
            // The software allocator keeps pixels in ordinary memory rather than producing a
            // hardware bitmap.
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        });
    }

    private static Bitmap decodeLegacy(final ContentResolver resolver, final Uri uri) throws IOException {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions. It consumes the stream, so a second stream is
        // opened for the real decode.
        bounds.inJustDecodeBounds = true;
        try (InputStream input = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, bounds);
        }
        // A non-positive size means the data could not be read as an image, so null is returned
        // and transcode reports "!".
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        final BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // The sample size doubles until the longer side fits. For 1000x600, 1000 and 500 exceed
        // 256, so it stops at 4 and decodes to about 250x150. Unlike the ImageDecoder path, the
        // longer side may end up well below 256.
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, decode);
        }
    }
}
