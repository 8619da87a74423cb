/*
 * Draws a row or column of page dots, with one filled dot marking the current page. onMeasure
 * sizes the view from the dot count and radius. onDraw places dots three radii apart along the
 * long axis, drawing each page circle and its stroke ring, then the selected dot on top. Callers
 * drive it through setCount and setCurrentItem. The current page is saved in SavedState, and on
 * restore it is also kept as savedPage, which the selected dot follows when snap is on.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.StyleableIds;

public class ICCircleIndicator extends View {
	private final Paint pagePaint;
	private final Paint strokePaint;
	private final Paint fillPaint;
	private int       currentPage;
	private int       pageCount;
	private int       orientation;
	private float     radius;
	private boolean   centered;
	private boolean   snap;
	/**
	 * Set only by onRestoreInstanceState; when snap is true it is drawn as the selected page in
	 * place of currentPage.
	 */
	private int       savedPage;

	public ICCircleIndicator(Context context) {
		this(context, (AttributeSet) null);
	}

	public ICCircleIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public ICCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.pagePaint = new Paint(1);
		this.strokePaint = new Paint(1);
		this.fillPaint = new Paint(1);
		this.currentPage = 0;
		this.pageCount = 0;
		// In the layout editor all resource and attribute reads are skipped, so radius,
		// orientation and paints keep their defaults.
		if (!this.isInEditMode()) {
			Resources resources = this.getResources();
			int defaultPageColor = resources.getColor(R.color.default_circle_indicator_page_color);
			int defaultFillColor = resources.getColor(R.color.default_circle_indicator_fill_color);
			int defaultOrientation = resources.getInteger(R.integer.default_circle_indicator_orientation);
			int defaultStrokeColor = resources.getColor(R.color.default_circle_indicator_stroke_color);
			float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
			float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
			boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
			boolean defaultSnap = resources.getBoolean(R.bool.default_circle_indicator_snap);
			// Each read falls back to the resource default when the attribute is absent. Index 0
			// feeds orientation, 1 the background, 2 centered, 3 the fill color, 4 the page color,
			// 5 the radius, 6 snap, 7 the stroke color and 8 the stroke width.
			TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ICCircleIndicator, defStyle, 0);
			this.centered = array.getBoolean(2, defaultCentered);
			this.orientation = array.getInt(0, defaultOrientation);
			this.pagePaint.setStyle(Paint.Style.FILL);
			this.pagePaint.setColor(array.getColor(4, defaultPageColor));
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setColor(array.getColor(7, defaultStrokeColor));
			this.strokePaint.setStrokeWidth(array.getDimension(8, defaultStrokeWidth));
			this.fillPaint.setStyle(Paint.Style.FILL);
			this.fillPaint.setColor(array.getColor(3, defaultFillColor));
			this.radius = array.getDimension(5, defaultRadius);
			this.snap = array.getBoolean(6, defaultSnap);
			Drawable background = array.getDrawable(1);
			if (background != null) {
				this.setBackgroundDrawable(background);
			}

			array.recycle();
			ViewConfiguration.get(context);
		}

	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// 1073741824 is MeasureSpec.EXACTLY, for which the offered size is kept; with no pages the
		// offered size is kept as well.
		if (mode != 1073741824 && this.pageCount != 0) {
			float padding = this.getPaddingLeft() + this.getPaddingRight();
			int count = this.pageCount;
			float circleRadius = this.radius;
			// Each dot is 2r wide with a gap of r between dots, plus 1 for truncation. Three pages
			// of radius 4 with no padding give 24 + 8 + 1 = 33.
			int result = (int) (padding + count * 2 * circleRadius + (count - 1) * circleRadius + 1.0F);
			// -2147483648 is MeasureSpec.AT_MOST, so the computed length is capped at the offered
			// size; in the unspecified mode it is used as is.
			if (mode == -2147483648) {
				size = Math.min(result, size);
			} else {
				size = result;
			}
		}

		return size;
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != 1073741824) {
			// Thickness is one dot diameter plus top and bottom padding plus 1, and unlike the
			// length it is computed even with no pages.
			int result = (int) (this.radius * 2.0F + this.getPaddingTop() + this.getPaddingBottom() + 1.0F);
			if (mode == -2147483648) {
				size = Math.min(result, size);
			} else {
				size = result;
			}
		}

		return size;
	}

	public int getFillColor() {
		return this.fillPaint.getColor();
	}

	public int getOrientation() {
		return this.orientation;
	}

	public int getPageColor() {
		return this.pagePaint.getColor();
	}

	public float getRadius() {
		return this.radius;
	}

	public int getStrokeColor() {
		return this.strokePaint.getColor();
	}

	public float getStrokeWidth() {
		return this.strokePaint.getStrokeWidth();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = this.pageCount;
		if (count == 0) {
			return;
		}
		// An out-of-range page is clamped to the last page and this pass stops drawing;
		// setCurrentItem invalidates, so the next pass draws with the clamped value. For example,
		// page 5 of 3 becomes 2.
		if (this.currentPage >= count) {
			this.setCurrentItem(count - 1);
			return;
		}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		// Orientation 0 lays the dots along the width; any other value lays them along the height,
		// with the long and short axes swapped.
		if (this.orientation == 0) {
			longSize = this.getWidth();
			longPaddingBefore = this.getPaddingLeft();
			longPaddingAfter = this.getPaddingRight();
			shortPaddingBefore = this.getPaddingTop();
		} else {
			longSize = this.getHeight();
			longPaddingBefore = this.getPaddingTop();
			longPaddingAfter = this.getPaddingBottom();
			shortPaddingBefore = this.getPaddingLeft();
		}

		float circleRadius = this.radius;
		// Centers sit 3r apart, the first r past the leading padding: with r = 4 and no padding
		// they fall at 4, 16 and 28.
		float spacing = 3.0F * circleRadius;
		float shortOffset = shortPaddingBefore + circleRadius;
		float longOffset = longPaddingBefore + circleRadius;
		if (this.centered) {
			// Shifts the run toward the middle of the padded length. At 100px wide with no
			// padding, three dots of radius 4 add 50 - 18 = 32, which puts the centers at 36, 48
			// and 60.
			longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0F - this.pageCount * spacing / 2.0F;
		}

		// inner radius of the page circles, leaving room for the stroke
		float pageRadius = this.radius;
		// With radius 4 and stroke width 1 the fill radius becomes 3.5; with no stroke the two
		// radii stay equal.
		if (this.strokePaint.getStrokeWidth() > 0.0F) {
			pageRadius -= this.strokePaint.getStrokeWidth() / 2.0F;
		}

		for (int i = 0; i < this.pageCount; ++i) {
			float drawX = i * spacing + longOffset;
			float drawY;
			if (this.orientation == 0) {
				drawY = shortOffset;
			} else {
				drawY = drawX;
				drawX = shortOffset;
			}

			// A fully transparent page paint skips the fill entirely.
			if (this.pagePaint.getAlpha() > 0) {
				canvas.drawCircle(drawX, drawY, pageRadius, this.pagePaint);
			}

			float outerRadius = this.radius;
			// The radii differ only when the stroke width is positive, so the ring is drawn only
			// then.
			if (pageRadius != outerRadius) {
				canvas.drawCircle(drawX, drawY, outerRadius, this.strokePaint);
			}
		}

		// Uses the same spacing as the page dots, so page 2 lands on the third dot. It is drawn
		// last, covering that dot's fill and ring.
		float selectedOffset = (this.snap ? this.savedPage : this.currentPage) * spacing;
		float selectedX;
		float selectedY;
		if (this.orientation == 0) {
			selectedX = longOffset + selectedOffset;
			selectedY = shortOffset;
		} else {
			selectedX = shortOffset;
			selectedY = longOffset + selectedOffset;
		}

		canvas.drawCircle(selectedX, selectedY, this.radius, this.fillPaint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For a vertical indicator the width spec sets the thickness and the height spec the
		// length, so the two helpers trade specs.
		if (this.orientation == 0) {
			this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
		} else {
			this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
		}

	}

	public void onRestoreInstanceState(Parcelable state) {
		// Expects the object built by onSaveInstanceState; the cast throws on any other state
		// type.
		ICCircleIndicator.SavedState savedState = (ICCircleIndicator.SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.savedPage = savedState.currentPage;
		// Both the current and the saved page take the restored value, while the page count stays
		// whatever setCount last gave.
		this.currentPage = this.savedPage;
		this.requestLayout();
	}

	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		ICCircleIndicator.SavedState savedState = new ICCircleIndicator.SavedState(superState);
		savedState.currentPage = this.currentPage;
		savedState.count = this.pageCount;
		return savedState;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		this.invalidate();
	}

	public void setCount(int count) {
		// Stores the count without invalidating or requesting layout; it takes effect at the next
		// measure or draw pass.
		this.pageCount = count;
	}

	public void setCurrentItem(int item) {
		this.currentPage = item;
		this.invalidate();
	}

	public void setFillColor(int color) {
		this.fillPaint.setColor(color);
		this.invalidate();
	}

	public void setOrientation(int orientation) {
		// Only 0 and 1 are accepted. A new orientation swaps the measured axes, which is why it
		// requests layout rather than just invalidating.
		if (orientation != 0 && orientation != 1) {
			throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
		} else {
			this.orientation = orientation;
			this.requestLayout();
		}
	}

	public void setPageColor(int color) {
		this.pagePaint.setColor(color);
		this.invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		this.invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		this.invalidate();
	}

	public void setStrokeColor(int color) {
		this.strokePaint.setColor(color);
		this.invalidate();
	}

	public void setStrokeWidth(float width) {
		this.strokePaint.setStrokeWidth(width);
		this.invalidate();
	}

	/**
	 * Parcelable holder for the page and the count; writeToParcel and the Parcel constructor must
	 * keep the same field order.
	 */
	static class SavedState extends BaseSavedState {
		public static final Creator<SavedState> CREATOR = new Creator<ICCircleIndicator.SavedState>() {
			@Override
			public ICCircleIndicator.SavedState createFromParcel(Parcel in) {
				return new ICCircleIndicator.SavedState(in);
			}

			@Override
			public ICCircleIndicator.SavedState[] newArray(int size) {
				return new ICCircleIndicator.SavedState[size];
			}
		};
		int count;
		int currentPage;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Read in the order writeToParcel writes them: the page first, then the count.
			this.currentPage = in.readInt();
			this.count = in.readInt();
		}

		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.currentPage);
			out.writeInt(this.count);
		}
	}
}
