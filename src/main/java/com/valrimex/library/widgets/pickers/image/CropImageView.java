package com.valrimex.library.widgets.pickers.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image and cuts from it the largest centred window of the set aspect ratio, in the set
 * shape.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropShape {RECTANGLE, OVAL}

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    /**
     * The crop of the bitmap shown, or null when no bitmap is shown. With OVAL the area outside
     * the oval is white, since the result is meant to be stored as JPEG.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        // e.g. 400x200 at 3:4: the full height fits, so the window is 150x200.
        int cropWidth = Math.min(width, Math.round(height * (float) aspectRatioX / aspectRatioY));
        int cropHeight = Math.min(height, Math.round(cropWidth * (float) aspectRatioY / aspectRatioX));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;

        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (cropShape == CropShape.OVAL) {
            canvas.drawColor(Color.WHITE);
            Path oval = new Path();
            oval.addOval(new RectF(0, 0, cropWidth, cropHeight), Path.Direction.CW);
            canvas.clipPath(oval);
        }
        canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, cropWidth, cropHeight), paint);
        return result;
    }
}
