// Stands in for FlexibleAdapter's item base class (eu.davidea.flexibleadapter, called here by its
// short name g.a.a.g.a); the served FlexibleAdapter is built for Java 21. One row of a g.a.a.b
// list: it names its layout, makes its view holder and binds it.
package g.a.a.g;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class a<VH extends g.a.b.b> {

    /** The row's layout resource; rows with one layout share view holders. */
    public abstract int b();

    /** Makes the view holder for this row's layout. */
    public abstract VH a(g.a.a.b adapter, LayoutInflater inflater, ViewGroup parent);

    /** Shows this row in the holder. */
    public abstract void a(g.a.a.b adapter, VH holder, int position, List payloads);
}
