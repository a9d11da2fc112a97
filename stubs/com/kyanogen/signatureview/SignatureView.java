// Stand-in for the kyanogen SignatureView library, not served by any registry: a View on
// which the user draws a signature with a finger. Only what OrderDetailsActivity uses:
// clearCanvas() and getSignatureBitmap(), plus the constructors layout inflation needs.
package com.kyanogen.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pen colour and stroke width are fixed here and no custom attributes are read from attrs,
        // unlike the library, which takes pen size, pen colour and background colour from layout
        // attributes.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap fresh = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas freshCanvas = new Canvas(fresh);
            if (bitmap != null) {
                freshCanvas.drawBitmap(bitmap, 0f, 0f, null);
            }
            bitmap = fresh;
            canvas = freshCanvas;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0f, 0f, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Empties the drawing. */
    public void clearCanvas() {
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** What was drawn, at the view's size; a small blank bitmap if never laid out. Never null. */
    public Bitmap getSignatureBitmap() {
        int w = getWidth() > 0 ? getWidth() : 1;
        int h = getHeight() > 0 ? getHeight() : 1;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0f, 0f, null);
        }
        c.drawPath(path, paint);
        return out;
    }
}
