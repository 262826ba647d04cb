// Stand-in for the SpeedView library's PointerSpeedometer: a 270° gauge with a needle and the value.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PointerSpeedometer extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxSpeed = 100;
    private volatile float speed;

    public PointerSpeedometer(Context context) {
        this(context, null);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(0xFF9E9E9E);
        needlePaint.setColor(0xFFC62828);
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // The needle never trembles here, so the setting changes nothing.
    public void setWithTremble(boolean withTremble) {
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        setSpeedAt(speed);
    }

    /**
     * Speed is clamped to the range 0 to maxSpeed and shown at once; this stub has no adjustable
     * minimum speed.
     */
    public void setSpeedAt(float speed) {
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        postInvalidate();
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * This stub draws only the arc, the needle, the center dot and the value to one decimal place,
     * with no unit text or tick marks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        arcPaint.setStrokeWidth(stroke);
        needlePaint.setStrokeWidth(stroke / 2);
        textPaint.setTextSize(size / 8);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 135, 270, false, arcPaint);
        double angle = Math.toRadians(135 + 270 * speed / maxSpeed);
        float len = r * 0.8f;
        canvas.drawLine(cx, cy, cx + len * (float) Math.cos(angle), cy + len * (float) Math.sin(angle), needlePaint);
        canvas.drawCircle(cx, cy, stroke, needlePaint);
        canvas.drawText(String.format(Locale.US, "%.1f", speed), cx, cy + r * 0.6f, textPaint);
    }
}
