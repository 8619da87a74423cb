/*
 * Builds a form field out of three stacked rows: a small label repeating the hint, an input row
 * holding an edit field and a clear icon, and a 1dp white underline. init reads five styleable
 * values, drops any existing children, builds the rows in code and wires two listeners. The label
 * and clear icon show only while the field holds text. Both the text watcher and setText apply
 * that rule, and clicking the icon clears the field through setText with an empty string.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.StyleableIds;

public class EVFormTextField extends LinearLayout {
	private ICTextView hintView;
	private ICEditText inputField;
	private ImageView clearButton;

	public EVFormTextField(@NonNull Context pContext) {
		super(pContext);
		init(pContext, null, 0, 0);
	}

	public EVFormTextField(@NonNull Context pContext, @Nullable AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init(pContext, pAttrs, 0, 0);
	}

	public EVFormTextField(@NonNull Context pContext,
						   @Nullable AttributeSet pAttrs,
						   int pDefStyleAttr) {
		super(pContext, pAttrs, pDefStyleAttr);
		init(pContext, pAttrs, pDefStyleAttr, 0);
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP_MR1)
	public EVFormTextField(@NonNull Context pContext,
						   @Nullable AttributeSet pAttrs,
						   int pDefStyleAttr,
						   int pDefStyleRes) {
		super(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
		init(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
	}

	/**
	 * Returns the inner field's live Editable, so changing it changes the field's text.
	 */
	public Editable getText() {
		return inputField.getText();
	}

	public void setOnEditorActionListener(@Nullable TextView.OnEditorActionListener pListener) {
		inputField.setOnEditorActionListener(pListener);
	}

	/**
	 * null is turned into an empty string, which hides the label and the clear icon by the same
	 * length test the text watcher uses.
	 */
	public void setText(@Nullable CharSequence pText) {
		pText = (pText == null ? "" : pText);

		inputField.setText(pText);
		// INVISIBLE keeps the label's height reserved, so the input row does not move. GONE on the
		// clear icon frees its width for the input.
		hintView.setVisibility(pText.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		clearButton.setVisibility(pText.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private void init(@NonNull Context pContext,
					  @Nullable AttributeSet pAttrs, int pDefStyleAttr, int pDefStyleRes) {
		TypedArray a = pContext.getTheme().obtainStyledAttributes(
				pAttrs, StyleableIds.EVFormTextField, pDefStyleAttr, pDefStyleRes);

		int ellipsize, inputType, imeOptions, lines;
		CharSequence hint;

		// These are the "not set" markers: -1 for ellipsize and lines and 0 for input type leave
		// the field's own defaults in place further down.
		ellipsize = -1;
		inputType = imeOptions = 0;
		lines = -1;
		hint = null;

		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
				case 0:
					ellipsize = a.getInt(attr, ellipsize);
					break;
				case 1:
					hint = a.getText(attr);
					break;
				case 2:
					imeOptions = a.getInt(attr, imeOptions);
					break;
				case 3:
					inputType = a.getInt(attr, 0);
					break;
				case 4:
					lines = a.getInt(attr, -1);
					break;
			}
		}
		a.recycle();

		// Clearing children first means the field holds only the three rows built below.
		this.removeAllViews();
		this.setOrientation(LinearLayout.VERTICAL);

		int pointLong = 15;
		// A 15dp left indent shared by the label and the input row so their text lines up; at
		// density 2 it is 30px.
		int padding = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, pointLong, pContext.getResources().getDisplayMetrics());

		hintView = new ICTextView(pContext);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pContext.getResources().getDimension(R.dimen.ic_font_silviu_9));
		hintView.setTextColor(Color.parseColor("#B7ACC9"));
		hintView.setPadding(padding, 0, 0, 0);
		hintView.setText(hint);
		hintView.setIncludeFontPadding(false);
		hintView.setVisibility(INVISIBLE);
		this.addView(
				hintView,
				new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout editTextContainer = new RelativeLayout(pContext);
		editTextContainer.setPadding(padding, 0, 0, 0);
		clearButton = new ImageView(pContext);
		int clearButtonSize =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		clearButton.setImageResource(R.drawable.ev_edit_text_clear_icon);
		RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
				clearButtonSize, clearButtonSize
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The id lets the input field's LEFT_OF rule below anchor to the icon, so the input
		// stretches up to the icon rather than under it.
		clearButton.setId(R.id.ev_form_text_field_clear_button);
		clearButton.setVisibility(GONE);
		editTextContainer.addView(clearButton, layoutParams);

		// The same XML attributes are passed on to the inner field, and the setters that follow
		// run after its construction, so they decide text size, colors, font and the options read
		// above.
		inputField = new ICEditText(pContext, pAttrs);
		inputField.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				pContext.getResources().getDimension(R.dimen.ic_font_silviu_16));
		inputField.setTextColor(Color.parseColor("#FFFFFF"));
		inputField.setHintTextColor(Color.parseColor("#FFFFFF"));
		inputField.setHighlightColor(Color.parseColor("#FFFFFF"));
		inputField.setLinkTextColor(Color.parseColor("#FFFFFF"));

		inputField.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		inputField.setFont(FontManager.FontStyle.ROBOTO_LIGHT);
		inputField.setIncludeFontPadding(false);
		if (lines != -1) {
			inputField.setLines(lines);
		}
		inputField.setHint(hint);

		// Attribute values 1 to 4 map to START, MIDDLE, END and MARQUEE; -1 or any other value
		// leaves ellipsizing unchanged.
		switch (ellipsize) {
			case 1:
				inputField.setEllipsize(TextUtils.TruncateAt.START);
				break;
			case 2:
				inputField.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				break;
			case 3:
				inputField.setEllipsize(TextUtils.TruncateAt.END);
				break;
			case 4:
				inputField.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				break;
			default:
				break;
		}
		inputField.setImeOptions(imeOptions);
		// An input type of 0 means the attribute was absent, so the field keeps its own type.
		if (inputType != 0) {
			inputField.setInputType(inputType);
		}

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ev_form_text_field_clear_button);
		editTextContainer.addView(inputField, layoutParams);
		this.addView(
				editTextContainer,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		int separationLineHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		View separationLine = new View(pContext);
		separationLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
		this.addView(
				separationLine,
				new LayoutParams(LayoutParams.MATCH_PARENT, separationLineHeight));

		// Clearing goes through setText, so the label and icon hide exactly as they do when typing
		// removes the last character.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setText("");
			}
		});

		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. Deleting the last character, for example, gives length 0,
				// which hides the label and removes the icon.
				hintView.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
