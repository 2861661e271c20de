/*
 * Lets the user pick a picture from a gallery or take one with the camera, then decodes, turns and
 * shrinks it into the one Bitmap held in selectedBitmap. openImageIntent shows a bottom dialog
 * built by getAlertView; its buttons start an activity for result through the ResultActivity
 * context, and the result handler decodes on a pool thread before calling the listener on the main
 * thread. selectPictureFromUri runs the same decoding directly for a given uri, and
 * removeSelection recycles the bitmap and reports null. The listener gets onPictureDownloadStart
 * before background work and onPictureSelected with the current bitmap, possibly null, afterwards.
 * The owner calls destroy to free the bitmap.
 */
package com.welrilia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrilia.activity.interfaces.ResultActivity;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is responsible for handling picture selection from the activity.
 * The user can select a picture from an existing gallery or capture a
 * new picture using the built in camera application.
 */
public class PictureSelection extends BroadcastReceiver {
    /**
     * Action that onReceive checks for; receiving it only writes a debug log line.
     */
    private static final String ACTION_REMOVE = "ACTION_REMOVE";

    private Context context;

    private OnPictureSelectionListener onPictureSelectionListener;
    
    /**
     * Single bitmap written by the result handler's background thread and read by the getter; a
     * dialog selection recycles the previous one before decoding.
     */
    private Bitmap selectedBitmap = null;

    /**
     * Stored by setAddRemoveAction and read only by addRemoveSelection.
     */
    private boolean addRemoveAction = true;

    /**
     * The dialog last shown, kept so the buttons built in getAlertView can dismiss it; a button
     * click relies on openImageIntent having set it.
     */
    private Dialog dialog;


    public PictureSelection(Context context) {
        this.context = context;
    }

    /**
     * Opens a dialog with one of the possible actions for getting the image.
     */
    public void openImageIntent() {
        // The context is cast to Activity, so this class needs an activity context; nothing is
        // shown while that activity is finishing.
        if (!((Activity)context).isFinishing()) {
            dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(getAlertView());
            dialog.show();
            // Window attributes are changed after show(); the copied params keep the existing
            // values and only make the dialog full width, content height, at the bottom.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Launches the intent with request code 101 through the ResultActivity context and handles its
     * result; outputFile is the camera's target, and its uri also serves as the image source when
     * the result intent is null.
     */
    private void startActivity(final Intent programIntent, final File outputFile) {
        ((ResultActivity) context).startActivityForResult(programIntent, 101, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, final int resultCode, final Intent data) {
                // A cancelled or failed result does nothing, so the listener gets neither
                // callback.
                if (resultCode == Activity.RESULT_OK) {
                    if (onPictureSelectionListener != null) {
                        onPictureSelectionListener.onPictureDownloadStart();
                    }
                    // Decoding and file deletion read and write storage, so they run off the main
                    // thread on the shared pool executor.
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            final Uri outputFileUri = Uri.fromFile(outputFile);
                            // A null result intent or the "inline-data" action counts as a camera
                            // result, and the image is then read from outputFile instead of the
                            // intent's data uri.
                            boolean isCamera = data == null ? true : "inline-data".equals(data.getAction());
                            Uri selectedImageUri = null;
                            if (isCamera) {
                                selectedImageUri = outputFileUri;
                            } else if (data != null) {
                                selectedImageUri = data.getData();
                            }


                            if (null != selectedImageUri) {
                                // The old bitmap is freed before the new one is decoded, so two
                                // full images are not held at once.
                                if (null != selectedBitmap) {
                                    selectedBitmap.recycle();
                                    selectedBitmap = null;
                                }

                                processSelectedImageUri(selectedImageUri, isCamera);

                                // Remove the temporary capture file and its media store entry
                                if (selectedImageUri != null) {
                                    // Only an image read from outputFile has that file deleted,
                                    // together with the media store row getImageId finds by its
                                    // name; a gallery uri leaves both alone.
                                    if (selectedImageUri.equals(outputFileUri)) {
                                        if (outputFile != null && outputFile.exists()) {
                                            if (outputFile.delete()) {
                                                int imageId = getImageId(outputFile.getName());
                                                context.getContentResolver().delete(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                        MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(imageId)});
                                            }
                                        }
                                    }
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // onPostExecute runs on the main thread, so the listener is called
                            // there.
                            callListener();
                        }
                    };
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            }
        });
    }

    /**
     * Sets selectedBitmap from the uri: bounds are decoded first to learn the size, then the full
     * bitmap is loaded, turned 90 degrees for camera images, and scaled down. It runs on the
     * caller's thread: the pool thread for dialog results, the calling thread for
     * selectPictureFromUri.
     */
    private void processSelectedImageUri(final Uri selectedImageUri, boolean isCamera) {
        if (selectedImageUri != null) {
            int width = 0;
            int height = 0;

            if (null != selectedImageUri) {
                BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                // Only the size is read, with no pixels allocated; if opening the stream throws,
                // width and height stay 0 and the scaling step is skipped.
                bitmapOption.inJustDecodeBounds = true;
                try (InputStream stream = context.getContentResolver().openInputStream(selectedImageUri)) {
                    BitmapFactory.decodeStream(stream, null, bitmapOption);
                    width = bitmapOption.outWidth;
                    height = bitmapOption.outHeight;
                } catch (IOException e) {}
            }

            if (selectedImageUri != null) {
                try {
                    // Any failure here, including running out of memory, is swallowed and leaves
                    // selectedBitmap as it was, which is null on the dialog path, so the listener
                    // then gets null.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
                    if (isCamera) {
                        // rotateImage gives null when memory runs out, and the scaling step then
                        // skips the null bitmap.
                        selectedBitmap = rotateImage(selectedBitmap, 90);
                        // A quarter turn swaps the sides that the scaling below reads.
                        int side = width;
                        width = height;
                        height = side;
                    }
                } catch (Exception | OutOfMemoryError e) {}
            }

            // Scale down so that neither side exceeds 800 pixels
            if (width > 800 || height > 800) {
                int newWidth = width > 800 ? 800 : width;
                // Height follows the aspect ratio; e.g. 1600x1200 gives 800 and 800 * 0.75 = 600,
                // so 800x600.
                int newHeight = (int) (newWidth * (height * 1.0 / (width)));
                // A tall image overshoots: 1200x1600 first gives 800 by 1066, so height is fixed
                // at 800 and width becomes 800 * 0.75 = 600.
                if (newHeight > 800) {
                    newHeight = 800;
                    newWidth = (int) (newHeight * (width * 1.0 / (height)));
                }

                if (selectedBitmap != null && newWidth > 0 && newHeight > 0) {
                    // createScaledBitmap can hand back the same object when the size is unchanged,
                    // so the original is recycled only when a different bitmap came back.
                    Bitmap temp = Bitmap.createScaledBitmap(selectedBitmap, newWidth, newHeight, false);
                    if (temp != selectedBitmap) {
                        selectedBitmap.recycle();
                    }
                    selectedBitmap = temp;
                }
            }
        }
    }

    /**
     * Returns a filtered copy turned by angle degrees, so for 90 a 1600x1200 bitmap becomes
     * 1200x1600; out of memory prints the trace and returns null.
     */
    private Bitmap rotateImage(Bitmap bitmapOrg, float angle) {
        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * Scans media store rows newest first for a DISPLAY_NAME match. With no match, or when the
     * table is empty, it returns 0, which names no row.
     */
    private int getImageId(String fileName) {
        int index = 0;
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor.moveToFirst()) {
            do {
                index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (name.equals(fileName))
                    break;
                // Cleared on each miss, so a scan with no match returns 0 instead of the last
                // row's id.
                index = 0;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return index;
    }

    public void setOnPictureSelectionListener(OnPictureSelectionListener listener) {
        this.onPictureSelectionListener = listener;
    }

    /**
     * Recycles the held bitmap unless it is already recycled and drops the reference; a second
     * call finds null and does nothing.
     */
    public void destroy() {
        if (null != selectedBitmap && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
        }
        selectedBitmap = null;
    }

    /**
     * Builds the dialog content with three buttons; each first dismisses dialog, so the view must
     * be shown in the dialog openImageIntent creates.
     */
    public View getAlertView() {
        View view = View.inflate(context, R.layout.view_picture_selection, null);
        view.findViewById(R.id.photo_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                // A fresh output file is passed even for the gallery, because the result handler
                // reads it when the result intent is null.
                startActivity(galleryIntent, Utils.getOutputMediaFile());
            }
        });

        view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to the file that the result handler reads.
                File outputFile = Utils.getOutputMediaFile();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
                startActivity(captureIntent, outputFile);
            }
        });

        view.findViewById(R.id.cancel_picture_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return view;
    }

    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    /**
     * Decodes the given uri as a non-camera image on the calling thread, so no rotation, then
     * reports the result; no onPictureDownloadStart is sent on this path.
     */
    public void selectPictureFromUri(Uri uri) {
        processSelectedImageUri(uri, false);
        callListener();
    }

    /**
     * Frees the bitmap first, so the listener is then told null.
     */
    public void removeSelection() {
        destroy();
        callListener();
    }

    /**
     * Reports whatever selectedBitmap holds, which is null after a removal or a failed decode.
     */
    private void callListener() {
        if (onPictureSelectionListener != null) {
            onPictureSelectionListener.onPictureSelected(selectedBitmap);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REMOVE.equals(intent.getAction())) {
            Log.d("Call Log", "called");
        }
    }

    public void setAddRemoveAction(boolean addRemoveAction) {
        this.addRemoveAction = addRemoveAction;
    }

    /**
     * True only when the flag is on and a bitmap is held.
     */
    private boolean addRemoveSelection() {
        return addRemoveAction && selectedBitmap != null;
    }

    /**
     * Dialog selections call onPictureDownloadStart before background decoding starts, then
     * onPictureSelected with the final bitmap or null.
     */
    public interface OnPictureSelectionListener {
        void onPictureSelected(Bitmap bitmap);
        void onPictureDownloadStart();
    }

    /**
     * No-op implementation for listeners that override only one callback.
     */
    public static class SimplePictureSelectionListener implements OnPictureSelectionListener {
        @Override
        public void onPictureSelected(Bitmap bitmap) {

        }

        @Override
        public void onPictureDownloadStart() {
        }
    }
}
