/*
 * Fills a brand description row by reusing the given EVBrandDescriptionView, or creating one when
 * view is null, and setting its title and body text from a ProfileSection's name and description.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.view.View;

import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.views.place.brand.EVBrandDescriptionView;

public class BrandDescriptionBinder {

    /**
     * item must be a ProfileSection and a non-null view an EVBrandDescriptionView, or the casts
     * throw.
     */
    public View bindDescription(View view,
                                Object item,
                                final Context context) {
        ProfileSection section = (ProfileSection) item;

        EVBrandDescriptionView title = (EVBrandDescriptionView) view;

        if (view == null) {
            title = new EVBrandDescriptionView(context);
        }

        title.getTitle().setText(section.getName());
        title.getDescription().setText(section.getDescription());

        return title;
    }
}
