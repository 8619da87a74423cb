/*
 * A list-row view for one news article. The constructor inflates the row layout into itself and
 * finds its views. bindArticle fills them from a NewsArticle and hides the source line or the
 * cover image when the article has none. Each optional view is set visible or gone on every bind,
 * so a rebound row shows the right state.
 */
package ro.dornevik.main.views.article;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.toolbox.ICTextView;

public class EVArticlesListItemLargeView extends RelativeLayout {

    private ICTextView name;
    private ICTextView source;
    private ICTextView publishedAt;
    private SimpleDraweeView itemImage;

    public EVArticlesListItemLargeView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_articles_list_item_large, this);

        itemImage = (SimpleDraweeView) findViewById(R.id.item_image);
        name = (ICTextView) findViewById(R.id.name);
        source = (ICTextView) findViewById(R.id.source);
        publishedAt = (ICTextView) findViewById(R.id.published_at);
    }

    public void bindArticle(NewsArticle article) {
        // The name is shown with its HTML markup rendered, while the raw string is kept as the
        // view's tag.
        name.setText(Html.fromHtml(article.getName()));
        name.setTag(article.getName());

        if (article.getSourceName() == null) {
            source.setVisibility(GONE);
        } else {
            // Example: a source string "Source" and source name "X" give "Source: X"; the first
            // span covers the 7 characters of "Source:" and the second covers the rest, including
            // the space.
            String sourceIntro = getContext().getResources().getString(R.string.source) + ":";
            SpannableString ss = new SpannableString(sourceIntro + " " + article.getSourceName());
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8599A9")), 0, sourceIntro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), sourceIntro.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            source.setText(ss);
            // Set explicitly because the same row may have been hidden by an earlier bind with no
            // source.
            source.setVisibility(VISIBLE);
        }

        // The publish time is shown as relative text built by DateHelper, not as a calendar date.
        DateHelper dateHelper = new DateHelper(article.getPublishedAt());
        publishedAt.setText(dateHelper.getTimeAgo());

        // With no cover URL the image is hidden instead of left showing a previous article's
        // image.
        if (article.getCoverUrl() == null) {
            itemImage.setVisibility(GONE);
        } else {
            Uri uri = Uri.parse(article.getCoverUrl());
            ImageLoader2.load(itemImage, uri);
            itemImage.setVisibility(VISIBLE);
        }
    }
}
