/*
 * A circular image view that, when tapped, opens the picture source dialog of its own
 * PictureSelection and passes every selection interface call on to that helper. Each constructor
 * builds the helper from the view's context and installs the click listener, so a tap works
 * however the view is created. The helper casts that context to Activity and to ResultActivity, so
 * the view only works inside an activity that is both. Callers get the chosen bitmap through the
 * listener set with setOnPictureSelectionListener or by calling getSelectedBitmap.
 */
package com.welrilia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.welrilia.views.interfaces.PictureSelectionView;

public class CirclePictureImageView extends CircleImageView implements PictureSelectionView {
    private PictureSelection pictureSelection;

    public CirclePictureImageView(Context context) {
        super(context);
        pictureSelection = new PictureSelection(context);
        setOnClickListener();
    }

    public CirclePictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pictureSelection = new PictureSelection(context);
        setOnClickListener();
    }

    public CirclePictureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pictureSelection = new PictureSelection(context);
        setOnClickListener();
    }

    @Override
    public void setOnClickListener() {
        // Replaces any click listener already on the view; a later setOnClickListener(listener)
        // call would take away the tap-to-pick behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSelection.openImageIntent();
            }
        });
    }

    @Override
    public void setOnPictureSelectionListener(PictureSelection.OnPictureSelectionListener onPictureSelectionListener) {
        pictureSelection.setOnPictureSelectionListener(onPictureSelectionListener);
    }

    @Override
    public Bitmap getSelectedBitmap() {
        return pictureSelection.getSelectedBitmap();
    }

    @Override
    public void selectPictureFromUri(Uri uri) {
        pictureSelection.selectPictureFromUri(uri);
    }

    @Override
    public void removeSelection() {
        pictureSelection.removeSelection();
    }

    @Override
    public void setAddRemoveAction(boolean addRemoveAction) {
        pictureSelection.setAddRemoveAction(addRemoveAction);
    }

    @Override
    public void destroy() {
        pictureSelection.destroy();
    }
}
