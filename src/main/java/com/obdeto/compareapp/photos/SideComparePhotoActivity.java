/*
 * Shows the two photos from an item comparison side by side and lets the user save or share the
 * result. restoreSettings reads two ItemRecord extras from the launching intent and loads their
 * bitmaps with PhotoLoadTask. It places the earlier photo on the left. If the load fails, a dialog
 * offers to close the screen. Both bottom-bar actions first request storage read and write
 * permission. shareOrSaveImage then passes the root container, the share-text view and a generated
 * JPEG name to SaveImageTask, and finally either opens a share sheet or confirms the save.
 */
package com.obdeto.compareapp.photos;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;

import droid.base.BaseActivity;
import app.ui.dialog.SimpleAlertDialog;
import app.ui.dialog.base.DialogButtonListener;
import app.share.picker.IntentPickerSheet;
import app.util.FileUtils;

import com.valrimex.library.permission.DroidPermissionManager;
import com.valrimex.library.widgets.progress.indeterminate.DroidSquareProgressView;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.task.WeakContextTask;
import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.photos.task.PhotoLoadTask;
import com.obdeto.compareapp.photos.task.SaveImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SideComparePhotoActivity extends BaseActivity {
    ImageView leftImage;
    ImageView rightImage;
    /**
     * Indeterminate progress indicator, visible only while SaveImageTask runs.
     */
    DroidSquareProgressView progressView;

    // -----------------------------------------------
    // Private Methods
    // -----------------------------------------------

    private void shareOrSaveImage(final boolean share) {
        // Shown before the task starts and hidden in both onResult and onError, so a finished or
        // failed save always ends with it hidden.
        progressView.show();
        SaveImageTask task = new SaveImageTask(
                getParentActivity(),
                findViewById(R.id.root_container),
                findViewById(R.id.share_text),
                FileUtils.createUniqueFileName(getString(R.string.app_name), "jpeg")

        );
        task.setResultListener(new WeakContextTask.ResultListener<Uri>() {
            @Override
            public void onResult(Uri image) {
                progressView.hide();
                // share is true only for the action_share item; any other bottom-bar item lands in
                // the save branch.
                if (share) {
                    String shareApp = getString(R.string.share_app);
                    shareApp += " " + getString(R.string.share_app_hash_tags);
                    shareApp += " " + getString(R.string.share_app_url);
                    // For a non-English default locale the trimmed text gets the language
                    // appended, so language "fr" turns "... <url>" into "... <url>&hl=fr"; English
                    // keeps the untrimmed text.
                    shareApp = !Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? shareApp.trim() + "&hl=" + Locale.getDefault().getLanguage() : shareApp;
                    // FileProvider turns the saved file's path into a content URI under the app's
                    // file authority, so the app picked from the sheet can read it.
                    Uri fileProviderUri = FileProvider.getUriForFile(getParentActivity(), getString(R.string.file_authority), new File(image.getPath()));
                    IntentPickerSheet.showUriShare(getParentActivity(), fileProviderUri, shareApp);
                    logEvent("Share", "Photos", "Side-by-Side");
                } else
                    showMessage(getString(R.string.info_image_saved_to_gallery));
            }

            // This screen ignores the list callback of the save task.
            @Override
            public void onResults(ArrayList<Uri> image) {

            }

            @Override
            public void onError(int errorId) {
                progressView.hide();
                SimpleAlertDialog.show(getParentActivity(), getString(R.string.error_loading_photos));
            }
        });
        task.execute();
    }

    // -----------------------------------------------
    // Overridden Methods
    // -----------------------------------------------

    @Override
    public void restoreSettings() {
        // Both records come from the intent; the load callback reads their timestamps inside its
        // try block, so a missing extra ends in a logged exception.
        final ItemRecord item_1 = getIntent().getParcelableExtra("item_1");
        final ItemRecord item_2 = getIntent().getParcelableExtra("item_2");
        PhotoLoadTask task = new PhotoLoadTask(this, item_1, item_2);
        task.setResultListener(new WeakContextTask.ResultListener<Bitmap>() {

            @Override
            public void onResult(Bitmap image) {

            }

            @Override
            public void onResults(ArrayList<Bitmap> images) {
                try {
                    // Index 0 is taken as item_1's photo and index 1 as item_2's; a list shorter
                    // than two throws, is logged, and leaves both views empty.
                    Bitmap image_1 = images.get(0);
                    Bitmap image_2 = images.get(1);
                    // The earlier timestamp goes left: item_1 at 200 and item_2 at 100 puts
                    // image_2 left and image_1 right; equal timestamps keep the intent order.
                    if (item_1.timestamp > item_2.timestamp) {
                        leftImage.setImageBitmap(image_2);
                        rightImage.setImageBitmap(image_1);
                    } else {
                        leftImage.setImageBitmap(image_1);
                        rightImage.setImageBitmap(image_2);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onError(int error) {
                SimpleAlertDialog.show(getParentActivity(), getString(R.string.error_loading_photos),
                        new DialogButtonListener() {
                            @Override
                            public boolean onCancel(Dialog dialog, View view) {
                                // Returning false on cancel leaves the screen open with no photos.
                                return false;
                            }

                            @Override
                            public boolean onAccept(Dialog dialog, View view) {
                                // Accepting closes the screen, since there is nothing to compare.
                                finish();
                                return false;
                            }
                        }
                );
            }
        });
        task.execute();
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void bindViews() {
        leftImage = findViewById(R.id.image1);
        rightImage = findViewById(R.id.image2);
        progressView = findViewById(R.id.progress_view);
        // Hidden right after binding so it appears only during a save.
        progressView.hide();
    }

    @Override
    public void setListeners() {
        // No listeners are registered here; this only shows the hint that the photos can be
        // zoomed.
        showMessage(getString(R.string.info_zoom_to_adjust));
    }

    // -----------------------------------------------
    // Life-Cycle Methods
    // -----------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setup(savedInstanceState, this);
        setContentView(R.layout.layout_side_compare_photos);
        setupToolbar(R.id.app_toolbar, R.string.title_compare_photos, true);
        trackScreen("Side-by-Side Compare Photo");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final ActionMenuView bottomBar = findViewById(R.id.action_view);
        // Save and share are inflated into the bottom ActionMenuView, not into the toolbar menu
        // passed in.
        getMenuInflater().inflate(R.menu.menu_save, bottomBar.getMenu());
        getMenuInflater().inflate(R.menu.menu_share, bottomBar.getMenu());
        bottomBar.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // Each tap builds a new storage permission request; the save or share starts only
                // from onGranted, and denial just shows a message.
                DroidPermissionManager permissionManager = DroidPermissionManager.from(getParentActivity());
                permissionManager.setPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
                permissionManager.setPermissionListener(new DroidPermissionManager.PermissionListener() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        shareOrSaveImage(menuItem.getItemId() == R.id.action_share);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDenied) {
                        showMessage(getString(R.string.error_permission_denied));
                    }
                });
                permissionManager.request();
                return false;
            }
        });
        return (super.onCreateOptionsMenu(menu));
    }
}
