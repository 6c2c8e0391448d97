/*
 * Lets the user pick a before image and an after image, crop each to a 3:4 rectangle, and open the
 * pair in the slide or side-by-side compare screen. Each pick starts an ImagePicker whose output
 * goes to a new file in the app cache directory. onActivityResult passes results to the picker
 * while a pick is pending, and the picked URI is stored in beforeUri or afterUri. Comparing wraps
 * both paths in new ItemRecords, the reset button clears both picks, and restoreSettings runs that
 * reset.
 */
package com.obdeto.compareapp.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.valrimex.library.widgets.basic.DroidActionButton;
import com.valrimex.library.widgets.pickers.image.CropImageView;
import com.valrimex.library.widgets.pickers.image.ImagePicker;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.activity.ToolbarActivity;
import com.obdeto.compareapp.entry.ItemRecord;
import droid.base.BaseApplication;
import app.util.FileUtils;

import java.io.File;

public class RandomPhotoFragment extends ToolbarActivity implements View.OnClickListener {
    ImageView beforeImage, afterImage, compareButton, sideCompareButton, resetButton;
    DroidActionButton addBeforeButton, addAfterButton;
    Uri beforeUri, afterUri;
    ImagePicker imagePicker;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_random;
    }

    /**
     * Results are passed on only while a pick is pending, because imagePicker is set to null once
     * an image arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the cache through FileUtils before teardown; the picked images are written to the
        // cache directory.
        FileUtils.clearCache(getActivity());
        super.onDestroy();
    }

    @Override
    public void restoreSettings() {
        // Reuses the reset click handler so both slots start empty.
        resetButton.performClick();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar(R.id.app_toolbar, R.string.title_random);
    }

    @Override
    public void bindViews() {
        beforeImage = findView(R.id.before);
        afterImage = findView(R.id.after);
        addBeforeButton = findView(R.id.add_before);
        addAfterButton = findView(R.id.add_after);
        compareButton = findView(R.id.compare);
        sideCompareButton = findView(R.id.side_compare);
        resetButton = findView(R.id.reset);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.add_before:
            case R.id.add_after:
                // The crop output goes to a JPEG in the app cache directory, named by
                // FileUtils.createUniqueFileName.
                Uri sourceUri =
                        Uri.fromFile(new File(BaseApplication.getInstance()
                                .getCacheDir(), FileUtils.createUniqueFileName(getString(R.string.app_name),
                                "jpeg")));
                ImagePicker.Builder imagePickerBuilder = new ImagePicker.Builder();
                imagePickerBuilder.setAspectRatio(3, 4);
                imagePickerBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                imagePickerBuilder.setOutputUri(sourceUri);
                // The picker is kept in a field so onActivityResult can pass the result to it.
                imagePicker = imagePickerBuilder.start(RandomPhotoFragment.this);
                imagePicker.setResultListener(new ImagePicker.ResultListener() {
                    @Override
                    public void onError(Intent intent, Exception ex) {

                    }

                    @Override
                    public void onImagePicked(Uri resultUri) {
                        // The final view parameter decides which slot the result fills; a filled
                        // slot's button changes to the edit icon.
                        if (view.getId() == R.id.add_before) {
                            beforeImage.setVisibility(View.VISIBLE);
                            beforeUri = resultUri;
                            Glide.with(getBaseActivity()).load(resultUri).into(beforeImage);
                            addBeforeButton.setImageResource(R.drawable.ic_edit);
                        } else {
                            afterImage.setVisibility(View.VISIBLE);
                            afterUri = resultUri;
                            Glide.with(getBaseActivity()).load(resultUri).into(afterImage);
                            addAfterButton.setImageResource(R.drawable.ic_edit);
                        }
                        imagePicker = null;
                    }
                });
                break;
            case R.id.compare:
            case R.id.side_compare:
                // Both images are needed, otherwise an error message shows.
                if (beforeUri != null && afterUri != null) {
                    ItemRecord item1 = new ItemRecord();
                    item1.photoPath = beforeUri.getPath();
                    // These records carry only a path plus a timestamp, 1 for before and 2 for
                    // after.
                    item1.timestamp = 1;
                    ItemRecord item2 = new ItemRecord();
                    item2.photoPath = afterUri.getPath();
                    item2.timestamp = 2;
                    // compare opens the slide view and side_compare the side-by-side view.
                    Intent intent = createIntent((view.getId() == R.id.compare) ?
                            SlideComparePhotoActivity.class : SideComparePhotoActivity.class);
                    logEvent("Compare_Item", "Random", view.getId() == R.id.compare ? "Slide" : "Side-by-Side");
                    intent.putExtra("item_1", item1);
                    intent.putExtra("item_2", item2);
                    startActivity(intent);
                    return;
                }
                showMessage(getString(R.string.error_two_photos));
                break;
            case R.id.reset:
                // Clearing the URIs makes compare show the error until both images are picked
                // again.
                beforeUri = null;
                afterUri = null;
                addBeforeButton.setImageResource(R.drawable.ic_add);
                addAfterButton.setImageResource(R.drawable.ic_add);
                beforeImage.setVisibility(View.GONE);
                afterImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListeners() {
        addBeforeButton.setOnClickListener(this);
        addAfterButton.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        sideCompareButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }
}
