/*
 * Extends the line chart's fill step. After the library fills the area under a line with the
 * dataset drawable, it paints a vertical white fade over that same area.
 */
package android.padidar.madarsho.CustomComponents;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyLineChartRenderer extends LineChartRenderer {

    public MyLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        super.drawFilledPath(c, filledPath, drawable);

        // A new Paint and gradient are created on each call, so the gradient follows the current
        // canvas height.
        Paint p = new Paint();
        // The fade runs from white at alpha 128 at the canvas top to fully transparent at its
        // bottom. It is measured over the whole canvas, not the fill, so on a 400 px canvas the
        // white at y=200 has alpha of about 64.
        LinearGradient lg = new LinearGradient(0, 0, 0, c.getHeight(), 0x80ffffff,
                0x00ffffff, Shader.TileMode.CLAMP);
        p.setShader(lg);
        c.save();
        // Clipping to filledPath keeps drawPaint inside the fill. The matching save and restore
        // remove the clip so later chart drawing is not cut off.
        c.clipPath(filledPath);
        c.drawPaint(p);
        c.restore();
    }
}
