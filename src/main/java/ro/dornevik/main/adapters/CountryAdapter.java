package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.data.UserSession;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * The language list of the settings. Each entry comes as a UserSession: the session id holds the
 * language's display name and the logged-in flag marks the current language, which shows in bold.
 * The row's tag is its entry, read back on a tap.
 */
public class CountryAdapter extends ArrayAdapter<UserSession> {

    private ArrayList<UserSession> items;
    private Integer layoutResId;

    public CountryAdapter(Context context, Integer resource, ArrayList<UserSession> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        UserSession language = items.get(position);
        ICTextView nameView = (ICTextView) convertView.findViewById(R.id.name);
        nameView.setText(language.getSessionId());
        nameView.setFont(language.getLoggedIn() ? FontManager.FontStyle.ROBOTO_BOLD : FontManager.FontStyle.ROBOTO_REGULAR);

        convertView.setTag(language);
        return convertView;
    }
}
