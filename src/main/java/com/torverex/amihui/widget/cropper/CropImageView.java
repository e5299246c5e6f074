/*
 * resetWindow rebuilds the image rect and the window whenever the bitmap, the aspect settings or
 * the view size change. onDraw dims the image outside the window, onTouchEvent moves the window,
 * and getCroppedImage maps it back to bitmap pixels with the same fit-centre scale. The window is
 * moved by touch, never resized. Only setImageBitmap sets mBitmap.
 */
package com.torverex.amihui.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView showing a bitmap fit-centre with a crop window over it. The window starts as the
 * largest rectangle of the aspect ratio (when fixed, else of the shown image) scaled to 80% and
 * centred, and moves by drag inside the shown image. getCroppedImage returns the pixels under it.
 */
public class CropImageView extends ImageView {

    /**
     * This fraction applies to each side of the largest fitting rectangle, so the start window
     * covers 64% of that rectangle's area.
     */
    private static final float WINDOW_SCALE = 0.8f;

    private final Paint mBorderPaint = new Paint();
    private final Paint mDimPaint = new Paint();
    /** The shown image in view coordinates. Empty until both the bitmap and the size are known. */
    private final RectF mImageRect = new RectF();
    private final RectF mWindow = new RectF();

    private Bitmap mBitmap;
    private int mAspectX = 1;
    private int mAspectY = 1;
    private boolean mFixedAspectRatio;

    private boolean mDragging;
    /**
     * Window and finger positions are saved at ACTION_DOWN, and each move is applied as an offset
     * from them, so rounding errors do not build up.
     */
    private float mDownX;
    private float mDownY;
    private float mDownLeft;
    private float mDownTop;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mDimPaint.setColor(0xAA000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        // The window depends on the bitmap size, so it is rebuilt. Before layout the view size is
        // 0, and the window stays empty until onSizeChanged.
        resetWindow();
    }

    /**
     * 设置裁剪框的宽高比, used when setFixedAspectRatio(true). Both must be positive.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        mAspectX = aspectRatioX;
        mAspectY = aspectRatioY;
        // The ratio only shapes the window when it is fixed, yet the window is reset either way,
        // which re-centres it and discards any drag.
        resetWindow();
    }

    /**
     * 裁剪框是否保持宽高比
     */
    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        resetWindow();
    }

    /**
     * 返回裁剪框下的原图像素, as a new bitmap. Null before both the bitmap and the view size are
     * known.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null || mWindow.isEmpty()) {
            return null;
        }
        // Example: a 2000-pixel-wide bitmap shown 500 wide gives a scale of 0.25, so a window 100
        // view pixels in from the image's left starts at bitmap x 400.
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // Inverse of the fit-centre mapping: view = image left/top + bitmap * scale.
        float scale = mImageRect.width() / bw;
        // Clamping keeps x and y inside the bitmap, and keeps w and h at least 1 and no larger
        // than what remains past x and y, so rounding never gives createBitmap an out-of-range
        // rect.
        int x = clamp(Math.round((mWindow.left - mImageRect.left) / scale), 0, bw - 1);
        int y = clamp(Math.round((mWindow.top - mImageRect.top) / scale), 0, bh - 1);
        int w = clamp(Math.round(mWindow.width() / scale), 1, bw - x);
        int h = clamp(Math.round(mWindow.height() / scale), 1, bh - y);
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWindow.isEmpty()) {
            return;
        }
        RectF img = mImageRect;
        // Four strips dim the image around the window: the full-width bands above and below, then
        // the pieces to its left and right, so no area is dimmed twice.
        canvas.drawRect(img.left, img.top, img.right, mWindow.top, mDimPaint);
        canvas.drawRect(img.left, mWindow.bottom, img.right, img.bottom, mDimPaint);
        canvas.drawRect(img.left, mWindow.top, mWindow.left, mWindow.bottom, mDimPaint);
        canvas.drawRect(mWindow.right, mWindow.top, img.right, mWindow.bottom, mDimPaint);
        canvas.drawRect(mWindow, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch outside the window returns false, so the view receives no more events
                // from that gesture.
                mDragging = mWindow.contains(event.getX(), event.getY());
                mDownX = event.getX();
                mDownY = event.getY();
                mDownLeft = mWindow.left;
                mDownTop = mWindow.top;
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // The window follows the finger but stays inside the shown image.
                    float left = clamp(mDownLeft + event.getX() - mDownX, mImageRect.left,
                            mImageRect.right - mWindow.width());
                    float top = clamp(mDownTop + event.getY() - mDownY, mImageRect.top,
                            mImageRect.bottom - mWindow.height());
                    // Example: with the image spanning 0 to 500 and a 200-wide window, a drag that
                    // would put left at 350 is held at 300.
                    mWindow.offsetTo(left, top);
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragging;
                mDragging = false;
                return wasDragging;
            default:
                return mDragging;
        }
    }

    /**
     * Computes the shown image rect the way FIT_CENTER places it and puts the window back to its
     * start.
     */
    private void resetWindow() {
        mImageRect.setEmpty();
        mWindow.setEmpty();
        // This is the content size inside the padding, where FIT_CENTER places the image.
        float cw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ch = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap != null && cw > 0 && ch > 0) {
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // Example: a 1000x500 bitmap in a 400x400 content box gives a scale of min(0.4, 0.8) =
            // 0.4, so the image shows at 400x200 with 100 px above and below.
            float scale = Math.min(cw / bw, ch / bh);
            float left = getPaddingLeft() + (cw - bw * scale) / 2;
            float top = getPaddingTop() + (ch - bh * scale) / 2;
            mImageRect.set(left, top, left + bw * scale, top + bh * scale);

            float w = mImageRect.width();
            float h = mImageRect.height();
            if (mFixedAspectRatio) {
                // If the image is wider than the ratio, the width is trimmed; otherwise the height
                // is. Example with 4:3 on a 400x200 image: 400*3 > 200*4, so w becomes about 266.7
                // and the window ends up about 213.3 by 160.
                if (w * mAspectY > h * mAspectX) {
                    w = h * mAspectX / mAspectY;
                } else {
                    h = w * mAspectY / mAspectX;
                }
            }
            w *= WINDOW_SCALE;
            h *= WINDOW_SCALE;
            float cx = mImageRect.centerX();
            float cy = mImageRect.centerY();
            mWindow.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        invalidate();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
