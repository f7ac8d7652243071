/*
 * Draws a ring inside the view's bounds, using attributes read once in the constructor. While
 * indeterminate, each onDraw paints a quarter arc, moves its start angle on and asks for the next
 * frame, so the arc keeps turning for as long as the view is drawn. Otherwise it paints a still
 * arc from the top that is sized by progress, with an optional label in the middle.
 */
package com.mivozo.progresscircula;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular rim: it spins while indeterminate, else it fills to the progress (0 to 100) and, when
 * showProgress is set, writes the percentage in its middle.
 */
public class ProgressCircula extends View {
    /**
     * All four are final and are set from XML only in the constructor, so nothing can change them
     * afterwards.
     */
    private final boolean indeterminate;
    private final boolean showProgress;
    private final int progress;
    private final float speed;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Start angle of the turning arc in degrees, kept below 360 by the modulo. At the default
     * speed of 4, a full turn takes 90 frames.
     */
    private float angle;

    public ProgressCircula(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircula);
        indeterminate = a.getBoolean(R.styleable.ProgressCircula_pgc_indeterminate, true);
        showProgress = a.getBoolean(R.styleable.ProgressCircula_pgc_showProgress, false);
        progress = a.getInt(R.styleable.ProgressCircula_pgc_progress, 0);
        speed = a.getFloat(R.styleable.ProgressCircula_pgc_speed, 4f);
        rimPaint.setColor(a.getColor(R.styleable.ProgressCircula_pgc_rimColor, Color.parseColor("#F2B134")));
        rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressCircula_pgc_rimWidth, 6 * density));
        textPaint.setColor(a.getColor(R.styleable.ProgressCircula_pgc_textColor, Color.BLACK));
        a.recycle();
        rimPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of the stroke lies outside the path, so the oval is inset by half the width to keep
        // the rim from being clipped.
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(bounds, angle, 90, false, rimPaint);
            angle = (angle + speed) % 360;
            postInvalidateOnAnimation();
        } else {
            // The arc starts at -90 degrees, which is the top. A progress of 25 sweeps 90 degrees
            // clockwise.
            canvas.drawArc(bounds, -90, 360 * progress / 100f, false, rimPaint);
            if (showProgress) {
                // ascent is negative, so this puts the baseline where the text sits centred. For
                // example, height 100, ascent -15 and descent 4 give (100 + 15 - 4) / 2 = 55.5.
                canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
            }
        }
    }
}
