/*
 * Tints the indeterminate spinner of every instance with the app's primary color, whichever
 * constructor is used.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevik.android.tablesoccer.R;

public class EVProgressBar extends ProgressBar {

	public EVProgressBar(@NonNull Context pContext) {
		super(pContext);
		tintIndeterminateDrawable(pContext);
	}

	public EVProgressBar(@NonNull Context pContext,
						 @Nullable AttributeSet pAttrs) {
		super(pContext, pAttrs);
		tintIndeterminateDrawable(pContext);
	}

	public EVProgressBar(@NonNull Context pContext,
						 @Nullable AttributeSet pAttrs,
						 int pDefStyleAttr) {
		super(pContext, pAttrs, pDefStyleAttr);
		tintIndeterminateDrawable(pContext);
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	public EVProgressBar(@NonNull Context pContext,
						 @Nullable AttributeSet pAttrs,
						 int pDefStyleAttr,
						 int pDefStyleRes) {
		super(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
		tintIndeterminateDrawable(pContext);
	}

	/**
	 * Runs after super in each constructor, once the parent has set up the indeterminate drawable.
	 * SRC_ATOP paints the color over only the drawable's opaque pixels, so the spinner keeps its
	 * shape.
	 */
	private void tintIndeterminateDrawable(@NonNull Context pContext) {
		this.getIndeterminateDrawable().setColorFilter(pContext.getResources().getColor(R.color.primary_color),
				PorterDuff.Mode.SRC_ATOP);
	}
}
