/*
 * Draws the view's text along a circle instead of a straight line. init reads the display size and
 * builds a clockwise circle whose diameter is the longer display side, onMeasure always claims the
 * full display, and onDraw centers the text at a fixed distance along that circle. Every
 * constructor calls init, so the path exists before the first draw.
 */
package com.quavora.handdialer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class RoundPathTextView extends TextView {

    private int dispHeight;
    private int dispWidth;

    /**
     * Longer of the two display sides; both the circle's size and the text offset are derived from
     * it.
     */
    private int maxSide;

    private Path textPath;

    private void init(Context context) {
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point(0,0);
        display.getSize( size );
        dispHeight = size.y;
        dispWidth = size.x;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textPath = new Path();
        maxSide = Math.max(dispWidth, dispHeight);
        // Integer division sets the center and radius; for a 320x290 display maxSide is 320,
        // giving a circle centered at (160,160) with radius 160.
        textPath.addCircle(maxSide/2, maxSide/2, maxSide/2, Path.Direction.CW);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Calling invalidate makes onDraw run again with the new text, since the text is only ever
        // painted by this class's own onDraw.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view takes the full display size whatever its
        // parent offers.
        setMeasuredDimension(
                dispWidth,
                dispHeight
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        TextPaint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());
        paint.setTextAlign(Paint.Align.CENTER);

        // The horizontal offset is a quarter of the circle's circumference (π·maxSide/4), e.g.
        // (int)(320·π/4) = 251 pixels for maxSide 320, and the text is centered there; the
        // vertical offset moves the text 1.5 text sizes off the circle's line.
        canvas.drawTextOnPath(getText().toString(), textPath, (int)(maxSide * Math.PI/4), 1.5f*getTextSize(), paint);

        canvas.restore();
    }

    public RoundPathTextView(Context context) {
        super(context);
        init(context);
    }
    public RoundPathTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public RoundPathTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
