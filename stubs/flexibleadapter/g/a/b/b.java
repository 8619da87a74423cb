// Stands in for FlexibleAdapter's view holder base (eu.davidea.viewholders, called here by its
// short name g.a.b.b); the served FlexibleAdapter is built for Java 21.
package g.a.b;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class b extends RecyclerView.ViewHolder {

    public b(View view, g.a.a.b adapter) {
        super(view);
    }
}
