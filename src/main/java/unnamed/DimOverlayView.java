/*
 * Full-screen view that paints two translucent layers over everything it covers: a tint colour
 * from resources, then a dimming layer, each with an alpha that can be changed after creation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.tencent.mm2.R;

public class DimOverlayView extends View {
    private Paint dimPaint;
    private Paint tintPaint = new Paint();

    public DimOverlayView(Context context, int tintAlpha, int alpha) {
        super(context);

        // create the tinting
        tintPaint.setColor(ContextCompat.getColor(context, R.color.filter_color));
        // Alpha runs from 0 (transparent) to 255 (opaque) and is set after setColor, because
        // setColor replaces the alpha.
        tintPaint.setAlpha(tintAlpha);

        dimPaint = new Paint(Color.BLACK);
        dimPaint.setAlpha(alpha);
    }

    public void setPaintDim(int alpha) {
        dimPaint.setAlpha(alpha);
    }

    public void setPaintTint(int alpha) {
        tintPaint.setAlpha(alpha);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(tintPaint);
        // The tint is drawn first so the dim layer lies on top of it.
        canvas.drawPaint(dimPaint);
    }
}
