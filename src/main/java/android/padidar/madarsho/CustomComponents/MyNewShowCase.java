package android.padidar.madarsho.CustomComponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Showcase drawer in the library's "new" style, but with a circle of a chosen size: the target
 * shows through a clear circle, ringed by a 60% translucent band of the showcase colour.
 */
public class MyNewShowCase implements ShowcaseDrawer {

    /**
     * The ring reaches 4/3 of the clear radius, the library's own 128dp : 96dp proportion.
     */
    private static final float OUTER_TO_INNER = 4f / 3f;
    private static final int ALPHA_60_PERCENT = 153;

    private final Paint eraserPaint;
    private final Paint basicPaint;
    private final float innerRadius;
    private final float outerRadius;
    private int backgroundColour;

    /**
     * style is the radius of the clear circle in dp, e.g. 48 gives a 48dp hole and a 64dp ring.
     */
    public MyNewShowCase(Resources resources, Resources.Theme theme, int style) {
        // Multiplying keeps the colour channels and takes the alpha set before each circle, so
        // alpha 0 cuts a hole in the dimmed background.
        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);
        basicPaint = new Paint();
        innerRadius = style * resources.getDisplayMetrics().density;
        outerRadius = innerRadius * OUTER_TO_INNER;
    }

    @Override
    public void setShowcaseColour(int color) {
        eraserPaint.setColor(color);
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas bufferCanvas = new Canvas(buffer);
        eraserPaint.setAlpha(ALPHA_60_PERCENT);
        bufferCanvas.drawCircle(x, y, outerRadius, eraserPaint);
        eraserPaint.setAlpha(0);
        bufferCanvas.drawCircle(x, y, innerRadius, eraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        return (int) (outerRadius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (outerRadius * 2);
    }

    /**
     * Touches inside the clear circle reach the target below.
     */
    @Override
    public float getBlockedRadius() {
        return innerRadius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColour = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }
}
