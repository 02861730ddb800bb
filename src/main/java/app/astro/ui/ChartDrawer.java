/*
 * Draws chart pieces onto a shared Canvas with a shared Paint: circles filled and outlined, radial
 * spokes, and small filled triangles. Colors are given as "#RRGGBB" or "#RGB" strings. canvas and
 * paint must be set before any draw call, and each draw leaves the paint's style and color changed
 * for whatever is drawn next. hexToInt is static and usable without an instance.
 */
package app.astro.ui;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Locale;

public class ChartDrawer {
    public double[] cuspsDeg = new double[14];
    public int[] cuspsIndex = new int[14];
    public float centerX;
    public float centerY;
    public Canvas canvas;
    public Paint paint;
    public ChartData helper = null;
    public Typeface typeface;
    public AssetManager assets = null;

    /**
     * Builds the value in base 16 after upper-casing, e.g. "1a" → "1A" → 1·16 + 10 = 26. An empty
     * string gives 0. A character outside 0-9/A-F makes indexOf return -1, which is folded in as a
     * digit of -1.
     */
    public static int hexToInt(String s) {
        String h = s;
        h = h.toUpperCase(Locale.ENGLISH);
        String hex = "0123456789ABCDEF";
        int ret = 0;

        for (int i = 0; i < h.length(); i++) {
            ret = ret * 16 + hex.indexOf(h.charAt(i));
        }
        return ret;
    }


    /**
     * Fills and then strokes the same circle, so the outline sits on top of the fill. Afterwards
     * the paint is left in STROKE style with the outline color.
     */
    public final void drawOutlinedCircle(float cx, float cy, float radius, String color, String outlineColor) {
        paint.setStyle(Paint.Style.FILL);

        setColorFromHex(color);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        setColorFromHex(outlineColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
    /**
     * Handles only lengths 7 and 4 and skips the first character without checking it; any other
     * length leaves the paint's color unchanged. Alpha is always 255. Example: "#1A2B3C" gives red
     * 26, green 43, blue 60.
     */
    public final void setColorFromHex(String color) {

        if (color.length() == 7) {
            String strAlpha = "FF";
            String red = color.substring(1, 3);
            String green = color.substring(3, 5);
            String blue = color.substring(5, 7);

            this.paint.setARGB(hexToInt(strAlpha), hexToInt(red), hexToInt(green), hexToInt(blue));

        } else if (color.length() == 4) {
            String strAlpha = "FF";
            String red = color.substring(1, 2);
            String green = color.substring(2, 3);
            String blue = color.substring(3, 4);

            // a single hex digit stands for the doubled digit (e.g. "F" = "FF")
            this.paint.setARGB(hexToInt(strAlpha), hexToInt(red) * 17, hexToInt(green) * 17, hexToInt(blue) * 17);
        }
    }

    /**
     * Draws a spoke every width radians from startOffset through one full turn, each from radius
     * rBeg to rEnd around (cx, cy). The end test is inclusive, so a step that divides 2π exactly
     * can redraw the first spoke at the end. width must be positive or the loop never ends.
     */
    public final void drawRadialLines(float cx, float cy, double rBeg, double rEnd, double width, double startOffset) {
        double begX;
        double begY;
        double endX;
        double endY;

        double angle = startOffset;
        while (angle <= startOffset + Math.PI * 2) {
            begX = rBeg * Math.cos(angle);
            begY = rBeg * Math.sin(angle);
            endX = rEnd * Math.cos(angle);
            endY = rEnd * Math.sin(angle);

            canvas.drawLine((float) (begX + cx), (float) (begY + cy), (float) (endX + cx), (float) (endY + cy), paint);
            angle += width;
        }             
    } 
           
    /**
     * Draws a filled triangle. From the tip, two lines leave at angle ± π/6 with slopes a0 and a1
     * and intercepts b0 and b1. The remaining corners are where those lines meet a line through
     * (cx, cy) with slope tan(π/2 + angle); each x solves a·x + b = a2·x + b2. When a side is
     * parallel to that base line, the division yields an infinite coordinate.
     */
    public final void drawSector(double angle, double rBeg, double rEnd, double cx, double cy, String bordColor, boolean out) {

        double x0;
        double x1;
        double x;
        double y;
        double result1;
        double resultRad;
        double a0;
        double b0;
        double a1;
        double b1;
        double a2;
        double b2;
        // (rBeg, rEnd) is the tip point of the triangle
        double height = rEnd;
        double width = rBeg;

        // (π+π)/2 is π, so the incoming angle is replaced by π − angle before any slope is taken.
        angle = (Math.PI + Math.PI) / 2 - (angle);
        resultRad = angle + ((Math.PI / 2) / 3);
        if (out) {
            resultRad = resultRad + Math.PI;
        }
        a0 = (Math.tan(resultRad));
        b0 = (height - (a0) * width);

        resultRad = angle - ((Math.PI / 2) / 3);
        if (out) {
            resultRad = resultRad + Math.PI;
        }
        a1 = (Math.tan(resultRad));
        b1 = (height - (a1) * width);

        a2 = (Math.tan(Math.PI / 2 + (angle)));
        b2 = (cy - (a2) * cx);

        //pour trouver les inter sections
        result1 = a2 - a0;
        x0 = ((b0 - b2) / result1);

        result1 = a2 - a1;
        x1 = ((b1 - b2) / result1);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, whereas
        // setColorFromHex silently ignores unexpected lengths.
        paint.setColor(Color.parseColor(bordColor));

        Path path = new Path();
        path.moveTo((float) width, (float) height);
        path.lineTo((float) (x0), (float) (a0 * (x0) + b0));
        path.lineTo((float) (x1), (float) (a1 * (x1) + b1));
        path.lineTo((float) width, (float) height);
        canvas.drawPath(path, paint);
    }
}
