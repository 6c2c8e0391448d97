/*
 * Shows two photos compared with a draggable divider. The left view holds the earlier photo. The
 * right view is replaced by a bitmap that is transparent except to the right of the pointer, where
 * the later photo is drawn. Once the load in restoreSettings succeeds, currentBitmap holds the
 * later photo. From then on, the pointer's touch listener and a posted initial draw both call
 * drawOverlay, which maps the pointer's screen position onto bitmap columns through interpolate. A
 * draw attempted while currentBitmap is unset or recycled ends the screen with an error dialog.
 * Save and share follow the same permission-then-SaveImageTask path as the side-by-side screen.
 */
package com.obdeto.compareapp.photos;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;

import droid.base.BaseActivity;
import app.ui.dialog.SimpleAlertDialog;
import app.ui.dialog.base.DialogButtonListener;
import app.share.picker.IntentPickerSheet;
import app.util.DimenUtils;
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

public class SlideComparePhotoActivity extends BaseActivity {
    ImageView leftImage;
    ImageView rightImage;
    /**
     * Draggable divider; its horizontal center marks where the later photo begins in the overlay.
     */
    View pointer;
    DroidSquareProgressView progressView;

    /**
     * Later of the two loaded photos, set in onResults and read by every drawOverlay call; null
     * until the load succeeds.
     */
    private Bitmap currentBitmap;

    // -----------------------------------------------
    // Private Methods
    // -----------------------------------------------

    // Redraws the part of the current bitmap right of the pointer onto the second image
    private void drawOverlay(int imageXPos, float firstImageWidth) {
        // Covers a draw requested before the load set the bitmap or after it was recycled; both
        // dialog buttons close the screen.
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            SimpleAlertDialog.show(this, getString(R.string.error_general), new DialogButtonListener() {
                @Override
                public boolean onCancel(Dialog dialog, View view) {
                    finish();
                    return false;
                }

                @Override
                public boolean onAccept(Dialog dialog, View view) {
                    finish();
                    return false;
                }
            });
            return;
        }

        float pointerWidthCenter = pointer.getWidth() / 2;

        // Maps the pointer center from view space [0, firstImageWidth] to bitmap columns [0,
        // bitmap width]: with x 500 and a 40 px pointer the center is 520, and with
        // firstImageWidth 1040 and a 3000 px bitmap the source starts at column 1500.
        int sourceXPos = interpolate(
                (int) (imageXPos + pointerWidthCenter),
                0,
                firstImageWidth,
                0,
                currentBitmap.getWidth()
        );

        // A new transparent canvas the size of the right view, so everything outside dst stays
        // see-through.
        Bitmap overlayBitmap = Bitmap.createBitmap(
                rightImage.getWidth(),
                rightImage.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(overlayBitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);

        // Source runs from the mapped column to the bitmap's right edge at full height.
        Rect src = new Rect(
                sourceXPos,
                0,
                currentBitmap.getWidth(),
                currentBitmap.getHeight()
        );

        int outWidth = rightImage.getWidth();
        // Fits the bitmap to the view's width at its aspect ratio and centers it vertically: a
        // 4000x3000 bitmap in a 1000x1200 view gives ratio 1.333, outHeight 750 and outTop 600 -
        // 375 = 225.
        double outHeight = 1.0 * currentBitmap.getWidth() / currentBitmap.getHeight();
        outHeight = outWidth / outHeight;
        int outTop = (int) (rightImage.getHeight() / 2.0 - outHeight / 2.0);

        // Destination starts at the pointer center and reaches the view's right edge, over the
        // fitted height from outTop.
        RectF dst = new RectF(
                (int) (imageXPos + pointerWidthCenter),
                outTop,
                rightImage.getWidth(),
                outTop + (int) outHeight
        );

        paint.setAntiAlias(true);

        paint.setColor(Color.RED);
        // The opaque red rectangle acts as a mask; with SRC_IN the bitmap drawn next keeps only
        // the masked area and replaces the red there.
        canvas.drawRect(dst, paint);

        paint.setXfermode(
                new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
        );
        canvas.drawBitmap(currentBitmap, src, dst, paint);
        // Every call allocates a new overlay and swaps it in, replacing the full photo set on the
        // right view during loading.
        rightImage.setImageBitmap(overlayBitmap);
    }

    // Maps value linearly from the range [x1, x2] onto [y1, y2]
    public int interpolate(
            int value,
            double x1,
            double x2,
            double y1,
            double y2
    ) {
        // When the input range is empty the fraction stays 0 and the result is y1.
        double fractionalDistance = 0;
        if (x2 - x1 != 0) {
            fractionalDistance = (value - x1) / (x2 - x1);
        }

        // Only the y1 term is rounded; the y2 term is added unrounded and the cast truncates
        // toward zero, so with y1 of 0 the result is y2 times the fraction with its fractional
        // part dropped.
        double interpolatedValue = Math.round((1 - fractionalDistance) * y1);
        interpolatedValue = interpolatedValue + y2 * fractionalDistance;
        return (int) interpolatedValue;
    }

    private void shareOrSaveImage(final boolean share) {
        // Same save and share flow as the side-by-side screen; only the logged label differs.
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
                if (share) {
                    String shareApp = getString(R.string.share_app);
                    shareApp += " " + getString(R.string.share_app_hash_tags);
                    shareApp += " " + getString(R.string.share_app_url);
                    // A non-English locale appends the language, so "fr" adds "&hl=fr" to the
                    // trimmed text.
                    shareApp = !Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? shareApp.trim() + "&hl=" + Locale.getDefault().getLanguage() : shareApp;
                    // FileProvider converts the saved file's path into a content URI under the
                    // app's authority for the receiving app.
                    Uri fileProviderUri = FileProvider.getUriForFile(getParentActivity(), getString(R.string.file_authority), new File(image.getPath()));
                    IntentPickerSheet.showUriShare(getParentActivity(), fileProviderUri, shareApp);
                    logEvent("Share", "Photos", "Slide");
                } else
                    showMessage(getString(R.string.info_image_saved_to_gallery));
            }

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
        // A missing extra surfaces as an exception inside the try block below, which is only
        // logged.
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
                    Bitmap image_1 = images.get(0);
                    Bitmap image_2 = images.get(1);
                    // The earlier timestamp goes left; equal timestamps keep the intent order.
                    if (item_1.timestamp > item_2.timestamp) {
                        leftImage.setImageBitmap(image_2);
                        rightImage.setImageBitmap(image_1);
                        // The photo placed on the right is also kept as currentBitmap, so the
                        // overlay always redraws the later one.
                        currentBitmap = image_1;
                    } else {
                        leftImage.setImageBitmap(image_1);
                        rightImage.setImageBitmap(image_2);
                        currentBitmap = image_2;
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Screen width less 16 dp in pixels stands in for the left image width; if 16
                    // dp converts to 48 px, a 1080 px screen gives 1032.
                    final int firstImageWidth = metrics.widthPixels - DimenUtils.dpToPx(16, getResources());

                    pointer.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Raw x is a screen coordinate, used both to place the pointer and as
                            // the overlay start.
                            final int x = (int) event.getRawX();
                            // The pointer moves only while x lies strictly between 0 and the left
                            // image width less 30 dp, but the overlay is redrawn for every event,
                            // even outside that band.
                            if (x > 0 && x < leftImage.getWidth() - DimenUtils.dpToPx(30, getResources()))
                                pointer.setX(x);
                            drawOverlay(x, firstImageWidth);
                            // Consuming the event keeps the following move events of the drag
                            // coming to this listener.
                            return true;
                        }
                    });
                    // Posted to the pointer's queue so the first draw reads view widths later, not
                    // inside this callback, and starts with the pointer centered over the left
                    // image.
                    pointer.post(new Runnable() {
                        @Override
                        public void run() {
                            int pointerCenter = pointer.getWidth() / 2;
                            // A 1000 px left image and a 40 px pointer give 500 - 20 = 480;
                            // drawOverlay adds the 20 back, so the overlay starts at 500.
                            int pointerXPositionCenter = leftImage.getWidth() / 2 - pointerCenter;
                            drawOverlay(pointerXPositionCenter, firstImageWidth);
                        }
                    });
                } catch (Exception e) {
                    // Any failure while placing photos or attaching the touch listener is only
                    // logged; the screen stays open.
                    logException(e);
                }
            }

            @Override
            public void onError(int error) {
                SimpleAlertDialog.show(getParentActivity(), getString(R.string.error_loading_photos),
                        new DialogButtonListener() {
                            @Override
                            public boolean onCancel(Dialog dialog, View view) {
                                // Returning false on cancel leaves the screen open without photos.
                                return false;
                            }

                            @Override
                            public boolean onAccept(Dialog dialog, View view) {
                                // Accepting closes the screen, since nothing was loaded to
                                // compare.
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
    public void bindViews() {
        leftImage = findViewById(R.id.image1);
        rightImage = findViewById(R.id.image2);
        pointer = findViewById(R.id.pointer);
        progressView = findViewById(R.id.progress_view);
        // Hidden right after binding so it appears only during a save.
        progressView.hide();
    }

    /**
     * Touch handling is attached in onResults once the photos load, so nothing is registered here.
     */
    @Override
    public void setListeners() {

    }

    // -----------------------------------------------
    // Life-Cycle Methods
    // -----------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setup(savedInstanceState, this);
        setContentView(R.layout.layout_compare_photos);
        setupToolbar(R.id.app_toolbar, R.string.title_compare_photos, true);
        trackScreen("Slide Compare Photo");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final ActionMenuView bottomBar = findViewById(R.id.action_view);
        // Save and share go into the bottom ActionMenuView, not the toolbar menu passed in.
        getMenuInflater().inflate(R.menu.menu_save, bottomBar.getMenu());
        getMenuInflater().inflate(R.menu.menu_share, bottomBar.getMenu());
        bottomBar.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // Each tap builds a new storage permission request; share runs only for
                // action_share, any other item saves, and both start only from onGranted.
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
