/*
 * Binds a link section row whose tap hands the section's action to the page listener.
 */
package ro.dornevik.main.destination;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

final class LinkViewHolder {

  final void bind(final ProfileSection section, final PageDestinationAdapter.Listener listener) {
    nameView.setText(section.getCaption());
    // The caption is written into the action object itself on every bind, so the receiver of
    // onLinkClick gets the row's caption as the action's title.
    section.getAction().setTitle(section.getCaption());
    // Only the background layout is clickable; a new listener per bind keeps a recycled row
    // pointing at the section it now shows.
    background.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onLinkClick(section.getAction());
      }
    });
  }

  LinkViewHolder(View view) {
    this.background = (RelativeLayout) view.findViewById(R.id.background);
    this.nameView = (ICTextView) view.findViewById(R.id.name);

    ImageView arrowIcon = (ImageView) view.findViewById(R.id.arrow);
    Drawable unselectedArrow = DrawableTinter.getTintedDrawable(R.drawable.page_destination_link_arrow,
        view.getResources().getColor(R.color.destination_link_text_color));
    arrowIcon.setImageDrawable(unselectedArrow);
  }

  private RelativeLayout background;
  private ICTextView nameView;
}
