/*
 * Holds the views of an article detail layout, found inside a view the caller passes in; it is a
 * plain holder, not a RecyclerView one. The constructor looks up the views and gives the cover
 * image, content block, description and link block bordered backgrounds. It also tints the link's
 * two icons and makes links in the description clickable. The getters then let the caller fill in
 * the article's text, image, link and ratings.
 */
package ro.dornevik.main.views.article;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.rating.EVRatingsView;

public class ArticleViewHolder {

    private ImageView coverImage;
    private ICTextView name;
    private ICTextView source;
    private ICTextView publishedAt;
    private ICTextView description;
    private RelativeLayout linkWrapper;
    private ICTextView linkText;

    private ICTextView credited;

    private EVRatingsView ratingsView;

    /**
     * The passed view must contain every id looked up here, since each result is cast and used
     * immediately.
     */
    public ArticleViewHolder(View view) {
        coverImage = (ImageView) view.findViewById(R.id.cover_image);

        // The cover's border uses the page background as its fill and the same border color as the
        // other blocks.
        ViewUtils.setBackgroundCompat(
                coverImage,
                DrawableFactory.getBorderDrawable(
                        view.getResources().getColor(R.color.ev_pages_main_background),
                        Color.parseColor("#CCCCCC")
                )
        );

        // Only styled, not stored, because no getter exposes it.
        RelativeLayout content = (RelativeLayout) view.findViewById(com.google.android.material.R.id.content);

        ViewUtils.setBackgroundCompat(
                content,
                DrawableFactory.getBorderDrawable(
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#CCCCCC")
                )
        );

        name = (ICTextView) view.findViewById(R.id.name);
        source = (ICTextView) view.findViewById(R.id.source);
        publishedAt = (ICTextView) view.findViewById(R.id.published_at);
        credited = (ICTextView) view.findViewById(R.id.credited);
        description = (ICTextView) view.findViewById(R.id.description);
        // LinkMovementMethod makes link spans in text set later by the caller respond to taps;
        // without it the links would show but not open.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // Styled like the content block but not stored, since callers reach the description text
        // directly.
        RelativeLayout descriptionWrapper = (RelativeLayout) view.findViewById(R.id.description_wrapper);
        ViewUtils.setBackgroundCompat(
                descriptionWrapper,
                DrawableFactory.getBorderDrawable(
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#CCCCCC")
                )
        );

        linkText = (ICTextView) view.findViewById(R.id.link_text);

        linkWrapper = (RelativeLayout) view.findViewById(R.id.link_wrapper);
        ViewUtils.setBackgroundCompat(
                linkWrapper,
                DrawableFactory.getBorderDrawable(
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#CCCCCC")
                )
        );

        ImageView imageView = (ImageView) view.findViewById(R.id.link_image_left);
        // Both link icons use the border color as their tint, so the link row matches its outline.
        imageView.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.action_icon_web, Color.parseColor("#CCCCCC")));
        imageView = (ImageView) view.findViewById(R.id.link_arrow_right);
        imageView.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, Color.parseColor("#CCCCCC")));

        // Only found here; filling in ratings is left to the caller through getRatingsView.
        ratingsView = (EVRatingsView) view.findViewById(R.id.ratings_view);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ICTextView getCredited() {
        return credited;
    }

    public ICTextView getDescription() {
        return description;
    }

    public ICTextView getLinkText() {
        return linkText;
    }

    public RelativeLayout getLinkWrapper() {
        return linkWrapper;
    }

    public ICTextView getName() {
        return name;
    }

    public ICTextView getPublishedAt() {
        return publishedAt;
    }

    public EVRatingsView getRatingsView() {
        return ratingsView;
    }

    public ICTextView getSource() {
        return source;
    }
}
