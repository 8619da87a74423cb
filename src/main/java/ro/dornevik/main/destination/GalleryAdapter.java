/*
 * Supplies the horizontal photo strip of a gallery section, with one item per large image of the
 * Gallery. Each item is sized from the screen width, which is read once when its holder is
 * created. It shows the caption at the same index over a gradient and forwards taps, with the
 * Gallery and the index, to the page listener. Captions are read at the same positions as the
 * large images, so that list must be at least as long.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemViewHolder> {

  private Context context;
  private PageDestinationAdapter.Listener listener;
  private Gallery page;

  public GalleryAdapter(Context context, Gallery page,
      PageDestinationAdapter.Listener listener) {
    this.context = context;
    this.page = page;
    this.listener = listener;
  }

  @Override public void onBindViewHolder(GalleryItemViewHolder holder, int position) {
    holder.bind(page, listener, position, getItemCount());
  }

  @Override public int getItemCount() {
    return page.getLargeImages().size();
  }

  @Override public GalleryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return new GalleryItemViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.fragment_page_destination_gallery_item_list_item, viewGroup, false));
  }

  public static class GalleryItemViewHolder extends RecyclerView.ViewHolder {

    public GalleryItemViewHolder(View view) {
      super(view);
      this.imageView = (ICSimpleDraweeView) view.findViewById(com.facebook.R.id.image);
      // Read once here and reused by every later bind of this holder.
      this.maxWidth = DeviceInfo.getInstance().getScreenWidth();

      titleView = (ICTextView) view.findViewById(com.facebook.R.id.title);
      final int black = Color.parseColor("#000000");
      // The caption background runs from the color made with 50 at the top to the one made with
      // 100 at the bottom.
      final int topColor = ColorUtils.withAlpha(50, black);
      final int bottomColor = ColorUtils.withAlpha(100, black);
      GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
          new int[] {topColor, bottomColor});
      ViewUtils.setBackgroundCompat(titleView, gradientDrawable);

      ViewUtils.setBackgroundCompat(view, DrawableFactory
          .getBottomShadowDrawable(view.getResources().getColor(R.color.destination_page_background)));
    }

    int maxWidth;

    public void bind(final Gallery gallery, final PageDestinationAdapter.Listener listener,
        final int position, int size) {
      // Height is two thirds of the screen width; a single image fills the whole width, while with
      // several each one is as wide as it is tall. Example: a width of 1080 gives height 720 and
      // width 720, or width 1080 when there is only one image.
      imageView.getLayoutParams().height = maxWidth * 2 / 3;
      imageView.getLayoutParams().width =  size != 1 ? maxWidth * 2 / 3  : maxWidth;

      // The layout params were changed in place, so requestLayout is needed for the new size to
      // take effect on a recycled item.
      imageView.requestLayout();

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          listener.onPhotoClick(gallery, position);
        }
      });
      imageView.setImageURI(Uri.parse(gallery.getLargeImages().get(position)));
      String text = gallery.getCaptions().get(position);
      // A null caption hides the title; GONE also clears a caption left over from a recycled item.
      if (text == null) {
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
      }

      int padding = (int) (TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics()));

      // Only inner edges get padding: the first item has none on the left, the last none on the
      // right, and a single item none at all, so neighbours sit 4dp apart. At density 2.625, 2dp
      // is 5.25 and the cast truncates it to 5 px.
      itemView.setPadding(position == 0 ? 0 : padding, 0, position == size - 1 ? 0 : padding, 0);
    }

    private ICSimpleDraweeView imageView;
    private ICTextView titleView;
  }
}
