/*
 * Wraps a data-binding object as a RecyclerView view holder: its root view becomes the item view,
 * and the binding stays available through getBinding.
 */
package ro.dornevik.main.toolbox;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BindingViewHolder<DB extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private DB binding;

    public BindingViewHolder(DB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public DB getBinding() {
        return binding;
    }
}
