/*
 * Draws a bitmap scaled and panned by a shared zoom state. setImage and setZoomState store their
 * input and invalidate. setZoomState also moves this view's observer registration from the old
 * state to the new one, so each change to the current state calls update, which invalidates again.
 * onDraw draws nothing until both a bitmap and a state are set.
 */
package online.dalvalor.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap at the ZoomState's scale (1 = whole bitmap fits the view) around its centre
 * (offsetX, offsetY as fractions of the bitmap), and redraws when the state changes.
 */
public class ImageZoomView extends View implements Observer {
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn scaled.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Bitmap bitmap;
    public ZoomState zoomState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        bitmap = image;
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        // Unregistering from the old state keeps its later changes from redrawing this view.
        if (zoomState != null) zoomState.deleteObserver(this);
        zoomState = state;
        // state must not be null, because it is dereferenced here.
        zoomState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || zoomState == null) return;
        // Multiplies the fit factor by the state's scale: a 2000×1000 bitmap in a 1000×500 view
        // fits at 0.5, and scale 2 gives a zoom of 1.
        float zoom = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()) * zoomState.scale;
        // save and restore keep this translate and scale from affecting anything drawn on the
        // canvas afterwards.
        canvas.save();
        // Moves the bitmap point at fraction (offsetX, offsetY) to the view centre. With offsetX
        // 0.5, width 2000 and zoom 1, x shifts by 500 − 1000 = −500, so bitmap x 1000 lands on
        // view x 500.
        canvas.translate(getWidth() / 2f - zoomState.offsetX * bitmap.getWidth() * zoom,
                getHeight() / 2f - zoomState.offsetY * bitmap.getHeight() * zoom);
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }
}
