/*
 * Lets the user choose one sort option from a list and hands the choice back through
 * OnOrderAppliedListener. The constructor deep-clones the options, so selection changes made in
 * the popup stay on the copy until apply passes that copy to the listener. A ListView adapter
 * draws each option with a selected or default image. Item taps keep exactly one option selected,
 * reset clears every selection and close dismisses without reporting anything.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.filter.SortOption;
import ro.dornevik.main.toolbox.ICTextView;

public class OrderByPopup extends PopupWindow {
  private ICTextView applyButton;
  private ICTextView resetButton;
  private ImageView closeButton;
  private ListView orderList;
  private ArrayAdapter<SortOption> adapter;
  /**
   * The popup's own copy of the options; the adapter and every click handler read and change this
   * same list.
   */
  private ArrayList<SortOption> items;
  private OnOrderAppliedListener listener;

  public OrderByPopup(
      ArrayList<SortOption> orderOptions,
      Context context,
      OnOrderAppliedListener orderApplyListener) {
    super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    com.rits.cloning.Cloner cloner = new com.rits.cloning.Cloner();
    // Deep copy: changing isSelected here leaves the caller's SortOption objects as they were, so
    // closing without apply discards the edits.
    items = cloner.deepClone(orderOptions);
    listener = orderApplyListener;
    // setupViews must run after items and listener are assigned, since the adapter and the click
    // handlers use both.
    setupViews(context);
  }

  private void setupViews(final Context context) {

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View contentView = inflater.inflate(R.layout.places_order_by_criterias, null);

    orderList = (ListView) contentView.findViewById(R.id.list);
    closeButton = (ImageView) contentView.findViewById(R.id.close);
    ICTextView title = (ICTextView) contentView.findViewById(R.id.filters_top_title);
    title.setText(context.getResources().getText(R.string.order_top_title));

    resetButton = (ICTextView) contentView.findViewById(R.id.filter_bar_reset);
    applyButton = (ICTextView) contentView.findViewById(R.id.filter_bar_apply);

    // Bordered background for the apply button: border width from a dimension, border in the
    // primary color, white fill.
    Drawable backround =
        DrawableFactory.getBorderDrawable(
            context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_border),
            applyButton.getResources().getColor(R.color.primary_color),
            Color.parseColor("#FFFFFF"));
    ViewUtils.setBackgroundCompat(applyButton, backround);

    int padHorizontal =
        context
            .getResources()
            .getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_left_right);
    int padVertical =
        context
            .getResources()
            .getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_top_bottom);

    applyButton.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);

    // The layout and text id given to ArrayAdapter match those in getView, which inflates the row
    // itself and fills both the image and the text.
    adapter =
        new ArrayAdapter<SortOption>(
            context, R.layout.places_order_by_button, R.id.order_button_text, items) {
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one; otherwise inflates a new row
            // using parent's layout params without attaching it.
            if (convertView == null) {
              LayoutInflater inflater =
                  (LayoutInflater)
                      getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView =
                  inflater.inflate(R.layout.places_order_by_button, parent, false);
            }

            // Each row's image follows isSelected on the current items, so notifyDataSetChanged
            // after a selection change redraws every row's image.
            if (items.get(position).isSelected()) {

              ((ImageView) convertView.findViewById(R.id.order_button_image))
                  .setImageDrawable(
                      context.getResources().getDrawable(R.drawable.order_list_image_selected));

            } else {

              ((ImageView) convertView.findViewById(R.id.order_button_image))
                  .setImageDrawable(
                      context.getResources().getDrawable(R.drawable.order_list_image_default));
            }

            ((ICTextView) convertView.findViewById(R.id.order_button_text))
                .setText(items.get(position).getName());
            return convertView;
          }
        };
    orderList.setAdapter(adapter);
    orderList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Single selection: with three options and a tap on position 1, the flags become
            // false, true, false whatever they were before.
            for (int i = 0; i < items.size(); i++) {
              items.get(i).setSelected(i == position);
            }

            adapter.notifyDataSetChanged();
          }
        });
    resetButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Reset only clears the flags in the copy; nothing is reported, and applying
            // afterwards sends a list with no option selected.
            for (int i = 0; i < items.size(); i++) {
              items.get(i).setSelected(false);
            }

            adapter.notifyDataSetChanged();
          }
        });

    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Close dismisses without calling the listener, so the selection edits are dropped.
            dismiss();
          }
        });

    applyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The listener receives the popup's own list, i.e. the same SortOption objects the
            // popup was editing.
            listener.onOrderApplied(items);
            dismiss();
          }
        });

    setFocusable(true);
    setOutsideTouchable(true);

    // The content view is installed last, after every listener is attached.
    setContentView(contentView);
  }

  /**
   * Anchors at the bottom of view's window; with MATCH_PARENT size the popup fills that window.
   */
  public void show(View view) {
    super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }

  /**
   * Called once per apply with the full option list, each option's selected flag as the user left
   * it.
   */
  public interface OnOrderAppliedListener {
    void onOrderApplied(ArrayList<SortOption> newOrderOptions);
  }
}
