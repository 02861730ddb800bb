/*
 * Turns vertical drags on a view into zoom steps on a shared ZoomState. Each move scales by a
 * factor based on the vertical distance since the last event and notifies observers; an up event
 * is passed on as a click.
 */
package app.zoom;

import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {
    public float lastX;
    public float lastY;
    public ZoomState state;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 以这个点为基准点
                break;

            case MotionEvent.ACTION_UP:
                v.performClick();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.getWidth();
                float dy = y - lastY;

                // scale == 缩放
                float yscale = (float) Math.pow(20, -dy / v.getHeight());
                state.setScale(state.scale * yscale);
                state.notifyObservers();
                break;
            default:
                return true;
        }

        lastX = x;
        lastY = y;
        return true;
    }
}
