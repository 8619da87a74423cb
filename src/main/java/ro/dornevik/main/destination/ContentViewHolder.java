/*
 * Binds a text section row: an optional uppercase title above the section's description.
 */
package ro.dornevik.main.destination;

import android.view.View;

import com.facebook.R;

import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.toolbox.ICTextView;

final class ContentViewHolder {

  final void bind(final ProfileSection profileSection) {
    // A null or empty name hides the title with GONE instead of leaving an empty line, which also
    // clears a title left over from a recycled row.
    if (profileSection.getName() != null && !profileSection.getName().isEmpty()) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(profileSection.getName().toUpperCase());
    } else {
      titleView.setVisibility(View.GONE);
    }
    detailsView.setText(profileSection.getDescription());
  }

  ContentViewHolder(View view) {
    this.titleView = (ICTextView) view.findViewById(R.id.title);
    this.detailsView =
        (ICTextView) view.findViewById(com.dornevik.android.tablesoccer.R.id.details);
  }

  private ICTextView titleView;
  private ICTextView detailsView;
}
