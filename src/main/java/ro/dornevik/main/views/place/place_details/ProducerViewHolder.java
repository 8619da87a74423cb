/*
 * Shows a table producer's name and logo, with its models and their counts split across two
 * columns. bindProducer empties both columns and then calls addModel once for each model, and
 * addModel inflates one small view per model.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ModelCount;
import ro.dornevik.main.model.ModelGroup;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class ProducerViewHolder extends RecyclerView.ViewHolder {
    private ICTextView name;
    private ICSimpleDraweeView logo;
    private LinearLayout modelSectionLeft;
    private LinearLayout modelSectionRight;

    public ProducerViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_table_producer, parent, false));
        name = (ICTextView) itemView.findViewById(R.id.name);
        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        modelSectionLeft = (LinearLayout) itemView.findViewById(R.id.model_section_left);
        modelSectionRight = (LinearLayout) itemView.findViewById(R.id.model_section_right);
    }

    public void bindProducer(ModelGroup producer) {
        name.setText(producer.getName());
        logo.setImageURI(Uri.parse(producer.getImageUrl()));
        // The holder is reused for other producers, so the old model views are removed first;
        // otherwise the new models would be appended after those of the previous producer.
        modelSectionLeft.removeAllViews();
        modelSectionRight.removeAllViews();
        for (int i = 0; i < producer.getModels().size(); i++) {
            LinearLayout parent;
            // Models alternate between columns by index. Models 0, 2 and 4 go left and models 1
            // and 3 go right, so with five models the left column gets three and the right gets
            // two.
            if (i % 2 == 0) {
                parent = modelSectionLeft;
            } else {
                parent = modelSectionRight;
            }
            // Each element of getModels() is cast to ModelCount.
            addModel(parent, (ModelCount) producer.getModels().get(i));
        }
    }

    private void addModel(LinearLayout parent, ModelCount model) {
        // The view is inflated with the column as parent so its layout params fit a LinearLayout,
        // but it is not attached here. It is added explicitly at the end, after its count and name
        // are filled in; the count is shown as its decimal string.
        View modelView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_place_item_table_producers_model, parent, false);
        ((ICTextView) modelView.findViewById(R.id.count)).setText(String.valueOf(model.getCount()));
        ICTextView modelName = ((ICTextView) modelView.findViewById(R.id.name));
        modelName.setText(model.getName());
        parent.addView(modelView);
    }
}
