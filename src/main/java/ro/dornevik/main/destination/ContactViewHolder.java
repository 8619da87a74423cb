/*
 * Binds one contact row of the destination page. The constructor looks up the text view and the
 * arrow once and styles them. bind then fills the icon, text and click handler from a ContactItem,
 * so a recycled row takes all of its changing content from the new item.
 */
package ro.dornevik.main.destination;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

final class ContactViewHolder {

  /**
   * The item's icon resource is tinted with a fixed color and placed at the start of the text; the
   * click handler goes on the whole row, not only on the text.
   */
  final void bind(final ContactItem contact) {
    Drawable icon = DrawableTinter.getTintedDrawable(contact.iconRes, Color.parseColor("#7B7B7B"));
    textView.setCompoundDrawables(icon, null, null, null);
    textView.setText(contact.text);
    itemView.setOnClickListener(contact.listener);
  }

  ContactViewHolder(View itemView) {
    this.itemView = itemView;
    this.textView = (ICTextView) itemView.findViewById(R.id.text);
    this.textView.setTextColor(Color.parseColor("#5E5E5E"));

    Drawable arrowRight = DrawableTinter.getTintedDrawable(
        com.dornevik.android.tablesoccer.R.drawable.destination_contact_item_arrow_right,
        Color.parseColor("#5E5E5E"));
    ImageView arrow = (ImageView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.arrow);
    arrow.setImageDrawable(arrowRight);
    arrow.setVisibility(View.VISIBLE);

  }

  private View itemView;
  private ICTextView textView;

  /**
   * Row payload built by PageDestinationAdapter; text is a CharSequence so that colored spans from
   * a SpannableString reach the view intact.
   */
  public static class ContactItem {

    public ContactItem(int iconRes, CharSequence text,
        View.OnClickListener listener) {
      this.iconRes = iconRes;
      this.text = text;
      this.listener = listener;
    }

    private int iconRes;
    private CharSequence text;
    private View.OnClickListener listener;
  }
}
