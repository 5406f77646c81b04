/*
 * Draws a progress track with a marker, horizontally or vertically, from counts passed to
 * onProgress. The constructor reads attributes once and fixes the orientation, the track position,
 * the radius and a two- or three-entry colour array. onProgress stores clamped counts and asks for
 * a redraw, and onDraw hands off to the drawer for the current orientation. Each drawer reads the
 * canvas clip into mNewRect and settles the radius on its first pass. It then draws the full
 * track, the elapsed part and two circles at the progress point. One Paint serves every step, so
 * each step resets the shader, colour or alpha that the previous step left behind.
 */
package com.daltedor.huosuda_user.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    protected Paint mPaint;
    protected int mTotal;
    protected int mOngoing;
    protected int mRadius;
    /**
     * Cached gradient for gradient mode. It is rebuilt only when the clip bounds differ from
     * mOldRect.
     */
    protected LinearGradient _shader = null;
    /**
     * Both rects are reused on every draw. mNewRect receives the current clip bounds, and mOldRect
     * keeps the bounds the cached shader was built for.
     */
    private final Rect mOldRect = new Rect();
    private final Rect mNewRect = new Rect();
    private final int mOrientation;
    private final int mPosition;
    /**
     * In gradient mode, [0] and [1] are the two ends of the track gradient and [2] is the elapsed
     * colour. Otherwise [0] is the track colour and [1] is the elapsed colour.
     */
    private final int[] mColor;
    private final boolean mGradient;
    /**
     * Process is not imported, so this is the fully qualified name of java.lang.Process, and every
     * attribute is looked up under that namespace URI.
     */
    private static final String sNameSpace = Process.class.getName();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mGradient = attrs.getAttributeBooleanValue(sNameSpace, "gradient", true);
        this.mColor = new int[this.mGradient ? 3 : 2];
        if (this.mGradient) {
            this.mColor[0] = attrs.getAttributeIntValue(sNameSpace, "bgColorBegin", Color.argb(255, 0, 154, 211));
            this.mColor[1] = attrs.getAttributeIntValue(sNameSpace, "bgColorEnd", Color.WHITE);
            this.mColor[2] = attrs.getAttributeIntValue(sNameSpace, "elaplsedColor", Color.argb(255, 40, 76, 255));
        } else {
            this.mColor[0] = attrs.getAttributeIntValue(sNameSpace, "bgColorEnd", Color.LTGRAY);
            this.mColor[1] = attrs.getAttributeIntValue(sNameSpace, "bgcolor", Color.argb(255, 40, 76, 255));
        }

        // The radius is stored negated to mark it as not yet limited. For example, the default 8
        // is stored as -8, and constrainRadius turns it into a positive, clamped value on the
        // first draw.
        this.mRadius = -attrs.getAttributeIntValue(sNameSpace, "radius", 8);
        this.mOrientation = attrs.getAttributeIntValue(sNameSpace, "orientation", 0);
        if (this.mOrientation == 0) {
            // In horizontal mode the position sets the track's y: 0 puts it at 5/6 of the height,
            // 2 at 1/6, and any other value in the middle.
            this.mPosition = attrs.getAttributeIntValue(sNameSpace, "v_position", 1);
        } else {
            // In vertical mode the position sets the track's x: 0 puts it at 1/6 of the width, 2
            // at 5/6, and any other value in the middle.
            this.mPosition = attrs.getAttributeIntValue(sNameSpace, "h_position", 1);
        }

        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void onProgress(int ongoing, int total) {
        // Ongoing is capped at total so the marker cannot pass the end of the track. A negative
        // value is kept as is, and the next line hides the view.
        this.mOngoing = ongoing > total ? total : ongoing;
        this.mTotal = total;
        this.setVisibility(ongoing >= 0 && total > 0 ? View.VISIBLE : View.INVISIBLE);
        // When total is zero or less, no redraw is requested, and onDraw draws nothing, so the
        // divisions by mTotal never see zero. postInvalidate may be called from a thread other
        // than the UI thread.
        if (total > 0) {
            this.postInvalidate();
        }

    }

    protected void onDraw(Canvas canvas) {
        if (this.mTotal > 0) {
            if (this.mOrientation == 0) {
                this.drawHorizental(canvas);
            } else {
                this.drawVertical(canvas);
            }
        }

    }

    /**
     * Turns the negated radius into the drawn radius, limited by the track's cross-axis span. The
     * limit is half the span when the track is centred (position 1) and a sixth otherwise, which
     * is the distance from an off-centre track to the nearer edge. Examples: a height of 30,
     * centred, with 8 requested gives a limit of 15 and a radius of 8; a height of 12 at position
     * 0 gives a limit of 2 and a radius of 2. Once the radius is non-negative it is never
     * recomputed, so later size changes keep the first value.
     */
    private void constrainRadius() {
        if (this.mRadius < 0) {
            int span;
            if (this.mOrientation == 0) {
                span = this.mNewRect.height();
            } else {
                span = this.mNewRect.width();
            }

            int maxRadius;
            if (1 == this.mPosition) {
                maxRadius = span >> 1;
            } else {
                maxRadius = span / 6;
            }

            if (-this.mRadius > maxRadius) {
                this.mRadius = maxRadius;
            } else {
                this.mRadius = -this.mRadius;
            }
        }

    }

    private void drawHorizental(Canvas canvas) {
        canvas.getClipBounds(this.mNewRect);
        this.constrainRadius();
        // Marker x is the same fraction of the width as ongoing is of total. For example, a width
        // of 300 with 2 of 3 done gives 200, and integer division truncates.
        int hPos = this.mNewRect.width() * this.mOngoing / this.mTotal;

        int vPos;
        switch (this.mPosition) {
            case 0:
                vPos = this.mNewRect.height() * 5 / 6;
                break;
            case 2:
                vPos = this.mNewRect.height() / 6;
                break;
            default:
                vPos = this.mNewRect.height() >> 1;
        }

        if (this.mGradient) {
            // The gradient runs along x from 0 to the width, with colour [0] on the left and [1]
            // on the right.
            if (!this.mOldRect.equals(this.mNewRect)) {
                this.mOldRect.set(this.mNewRect);
                this._shader = new LinearGradient(0.0F, vPos, this.mNewRect.width(), vPos, new int[]{this.mColor[0], this.mColor[1]}, null, Shader.TileMode.CLAMP);
            }

            // The last setARGB of the previous draw left alpha at 128, and the paint's alpha also
            // scales shader output, so it is restored to opaque here.
            this.mPaint.setAlpha(255);
            this.mPaint.setShader(this._shader);
        } else {
            this.mPaint.setColor(this.mColor[0]);
        }

        canvas.drawLine(0.0F, vPos, this.mNewRect.width() - 1, vPos, this.mPaint);
        // The shader has to be cleared before setColor, or the gradient would still paint the
        // elapsed segment.
        this.mPaint.setShader(null);
        this.mPaint.setColor(this.mColor[this.mGradient ? 2 : 1]);
        canvas.drawLine(0.0F, vPos, hPos, vPos, this.mPaint);
        this.mPaint.setARGB(255, 97, 194, 251);
        // An opaque dot at half the radius is drawn first, then a half-transparent full-radius
        // circle over it. This order keeps the inner dot tinted by the outer circle.
        canvas.drawCircle(hPos, vPos, this.mRadius >> 1, this.mPaint);
        this.mPaint.setARGB(128, 0, 255, 255);
        canvas.drawCircle(hPos, vPos, this.mRadius, this.mPaint);
    }

    private void drawVertical(Canvas canvas) {
        canvas.getClipBounds(this.mNewRect);
        this.constrainRadius();
        int vPos = this.mNewRect.height() * this.mOngoing / this.mTotal;

        int hPos;
        switch (this.mPosition) {
            case 0:
                hPos = this.mNewRect.width() / 6;
                break;
            case 2:
                hPos = this.mNewRect.width() * 5 / 6;
                break;
            default:
                hPos = this.mNewRect.width() >> 1;
        }

        // Flips y so progress grows upward from the bottom. For example, a height of 300 with 1 of
        // 3 done gives 100, which becomes 200.
        vPos = this.mNewRect.height() - vPos;
        if (this.mGradient) {
            if (!this.mOldRect.equals(this.mNewRect)) {
                this.mOldRect.set(this.mNewRect);
                // The gradient runs from colour [0] at the bottom edge to colour [1] at the top.
                this._shader = new LinearGradient(hPos, this.mNewRect.height(), hPos, 0.0F, new int[]{this.mColor[0], this.mColor[1]}, null, Shader.TileMode.CLAMP);
            }

            this.mPaint.setAlpha(255);
            this.mPaint.setShader(this._shader);
        } else {
            this.mPaint.setColor(this.mColor[0]);
        }

        canvas.drawLine(hPos, 0.0F, hPos, this.mNewRect.height() - 1, this.mPaint);
        this.mPaint.setShader(null);
        this.mPaint.setColor(this.mColor[this.mGradient ? 2 : 1]);
        // The elapsed segment starts at the bottom edge and ends at the flipped marker position.
        canvas.drawLine(hPos, this.mNewRect.height(), hPos, vPos, this.mPaint);
        this.mPaint.setARGB(255, 97, 194, 251);
        canvas.drawCircle(hPos, vPos, this.mRadius >> 1, this.mPaint);
        this.mPaint.setARGB(128, 0, 255, 255);
        canvas.drawCircle(hPos, vPos, this.mRadius, this.mPaint);
    }
}
