/*
 * Declares a binding with one boolean, visible, whose abstract setter a subclass uses to show or
 * hide the root container.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class VisibilityBinding extends ViewDataBinding {

    protected boolean visible;

    protected VisibilityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setVisible(boolean visible);
}
