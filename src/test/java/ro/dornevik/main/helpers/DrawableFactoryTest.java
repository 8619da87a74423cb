/*
 * Checks under Robolectric the layered backgrounds DrawableFactory builds: a border-colored bottom
 * layer with the fill layer inset above it, so the border shows only on the inset sides. Each
 * drawable gets bounds first, and the assertions read the fill layer's resulting bounds, the layer
 * colors and, for the builder, the corner radii of the border layer.
 */
package ro.dornevik.main.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.helpers.DrawableFactory.BackgroundBuilder;

@RunWith(RobolectricTestRunner.class)
public class DrawableFactoryTest {

    /**
     * Border width the insets are expected to use, in pixels: the display density cut to an int
     * and never below 1, so a density of 2.0 gives 2 and 0.75 gives 1.
     */
    private static final int HAIRLINE = Math.max(1, (int) Resources.getSystem().getDisplayMetrics().density);

    @Test
    public void borderedBackgroundsFrameTheFill() {
        LayerDrawable framed = (LayerDrawable) DrawableFactory.createRectLayer(4, Color.RED, Color.WHITE);
        // Child layers only get bounds when the layer gets them, so the insets can be read only
        // after this call.
        framed.setBounds(0, 0, 100, 50);
        assertEquals(Color.RED, ((ShapeDrawable) framed.getDrawable(0)).getPaint().getColor());
        assertEquals(Color.WHITE, ((ShapeDrawable) framed.getDrawable(1)).getPaint().getColor());
        // A 4 px border on a 100 by 50 box leaves the fill spanning 4 to 96 across and 4 to 46
        // down.
        assertEquals(new Rect(4, 4, 96, 46), framed.getDrawable(1).getBounds());

        // Rows of the event group list share the line between them: no top border
        LayerDrawable row = (LayerDrawable) DrawableFactory.getLeftRightBottomBorderDrawable(Color.WHITE, Color.GRAY);
        row.setBounds(0, 0, 100, 50);
        // With HAIRLINE 2 this is (2, 0, 98, 48): inset left, right and bottom, flush with the top
        // edge.
        assertEquals(new Rect(HAIRLINE, 0, 100 - HAIRLINE, 50 - HAIRLINE), row.getDrawable(1).getBounds());
    }

    @Test
    public void builderBordersOnlyTheChosenSidesAndRoundsOnlyTheChosenCorners() {
        // The left segment of the map type control
        LayerDrawable segment = (LayerDrawable) new BackgroundBuilder(Color.WHITE)
                .setFillColor(Color.BLUE)
                .addCorner(BackgroundBuilder.Corner.TOP_LEFT)
                .addCorner(BackgroundBuilder.Corner.BOTTOM_LEFT)
                .addSide(BackgroundBuilder.Side.TOP)
                .addSide(BackgroundBuilder.Side.BOTTOM)
                .addSide(BackgroundBuilder.Side.LEFT)
                .build();
        segment.setBounds(0, 0, 100, 40);
        // Only top, bottom and left are inset, so the fill reaches the right edge at 100.
        assertEquals(new Rect(HAIRLINE, HAIRLINE, 100, 40 - HAIRLINE), segment.getDrawable(1).getBounds());

        float r = ((GradientDrawable) segment.getDrawable(0)).getCornerRadii()[0];
        // The 5 dp radius converted to pixels; the float comparison allows 0.01 of rounding.
        assertEquals(5f * Resources.getSystem().getDisplayMetrics().density, r, 0.01f);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two left corners are rounded.
        assertArrayEquals(new float[] {r, r, 0, 0, 0, 0, r, r}, ((GradientDrawable) segment.getDrawable(0)).getCornerRadii(), 0.01f);
    }
}
