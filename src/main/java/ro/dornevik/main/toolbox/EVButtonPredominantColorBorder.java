/*
 * Styles a text view as an outlined button in the app's primary color. Each constructor calls init
 * after the parent constructor, so the values set there apply after anything the parent set up.
 * init reads the optional text attribute and upper-cases it. It then sets the text color, a
 * transparent background with a 1dp border, the text size, centered gravity and fixed padding.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.StyleableIds;
import ro.dornevik.main.helpers.ViewUtils;

public class EVButtonPredominantColorBorder extends ICTextView {
	public EVButtonPredominantColorBorder(@NonNull Context pContext) {
		super(pContext);
		init(pContext, null, 0, 0);
	}

	public EVButtonPredominantColorBorder(@NonNull Context pContext,
										  @Nullable AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init(pContext, pAttrs, 0, 0);
	}

	public EVButtonPredominantColorBorder(@NonNull Context pContext,
										  @Nullable AttributeSet pAttrs,
										  int pDefStyleAttr) {
		super(pContext, pAttrs, pDefStyleAttr);
		init(pContext, pAttrs, pDefStyleAttr, 0);
	}

	@TargetApi(21)
	public EVButtonPredominantColorBorder(@NonNull Context pContext,
										  @Nullable AttributeSet pAttrs,
										  int pDefStyleAttr,
										  int pDefStyleRes) {
		super(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
		init(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
	}

	private void init(@NonNull Context pContext,
					  @Nullable AttributeSet pAttrs,
					  int pDefStyleAttr,
					  int pDefStyleRes) {
		if (pAttrs != null) {
			TypedArray array = pContext.getTheme().obtainStyledAttributes(pAttrs, StyleableIds.EVButtonPredominantColorBorder, pDefStyleAttr, pDefStyleRes);
			final int count = array.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = array.getIndex(i);
				switch (attr) {
					// text attribute
					case 0:
						// Locale.ROOT keeps the upper-casing independent of the device language;
						// under a Turkish locale, for example, a lowercase i would otherwise
						// become a dotted capital.
						setText(array.getText(attr).toString().toUpperCase(Locale.ROOT));
						break;
				}
			}
			array.recycle();
		}
		setTextColor(getContext().getResources().getColor(R.color.primary_color));

		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(pContext.getResources().getColor(android.R.color.transparent));
		// applyDimension converts 1dp to pixels and the cast truncates the result. At density 1.5
		// that gives 1.5, so the border is 1px; at density 3 it is 3px.
		int borderWidth =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, pContext.getResources().getDisplayMetrics());
		// The border and the text share the primary color, so the outline and label always match.
		backgroundDrawable.setStroke(borderWidth, getContext().getResources().getColor(R.color.primary_color));
		ViewUtils.setBackgroundCompat(this, backgroundDrawable);

		// getDimension already returns pixels scaled for the screen, so the unit must be PX; a
		// scaled unit would apply the density a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, pContext.getResources().getDimension(R.dimen.ev_text_size_30));
		setGravity(Gravity.CENTER);
		// Padding is 15dp left and right and 10dp top and bottom, so at density 2 that is 30px and
		// 20px.
		int vPadding =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, pContext.getResources().getDisplayMetrics());
		int hPadding =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, pContext.getResources().getDisplayMetrics());
		setPadding(hPadding, vPadding, hPadding, vPadding);
	}
}
