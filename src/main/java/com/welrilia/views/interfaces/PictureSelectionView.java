package com.welrilia.views.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;

import com.welrilia.views.PictureSelection;

/**
 * Contract for a view that shows one picture the user picked, reports changes through
 * PictureSelection.OnPictureSelectionListener, and can clear it.
 */
public interface PictureSelectionView {

    /**
     * Get the bitmap from the PictureSelection
     * @return The bitmap representing the image that the user selected
     */
    Bitmap getSelectedBitmap();

    void setOnPictureSelectionListener(PictureSelection.OnPictureSelectionListener onPictureSelectionListener);

    /**
     * Select a picture from the PictureSelection
     * @param uri The location of the bitmap that is to be set
     */
    void selectPictureFromUri(Uri uri);

    void setAddRemoveAction(boolean shouldRemove);

    /**
     * Removes the selected picture
     */
    void removeSelection();

    void destroy();

    void setOnClickListener();
}
