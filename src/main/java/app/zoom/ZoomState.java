/*
 * Holds the pan offsets and zoom scale shared with observers. Each setter marks the state changed
 * only when the value differs, so a later notifyObservers call reaches observers only after a real
 * change.
 */
package app.zoom;

import java.util.Observable;

public class ZoomState extends Observable {
    public float offsetX;// 位移结果
    public float offsetY;// 位移结果
    public float scale;  // 缩放比例

    public void setOffsetX(float offsetX) {
        if (offsetX != this.offsetX) {
            this.offsetX = offsetX;
            setChanged();
        }
    }

    public void setOffsetY(float offsetY) {
        if (offsetY != this.offsetY) {
            this.offsetY = offsetY;
            setChanged();
        }
    }



    public void setScale(float scale) {
        if (scale != this.scale) {
            this.scale = scale;
            setChanged();
        }
    }
}
