/*
 * Creates a map fragment that, when nested, hands its map to the parent fragment: after the map
 * view is built, a parent implementing OnMapReadyCallback is registered through getMapAsync and
 * receives the map once ready. With no parent, or a parent without that callback, no map listener
 * is set.
 */
package ro.dornevik.main.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class ParentMapFragment extends SupportMapFragment {
    public ParentMapFragment() {}

    public static ParentMapFragment newInstance() {
        ParentMapFragment fragment = new ParentMapFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Fragment parent = getParentFragment();
        if (parent != null)
            if (parent instanceof OnMapReadyCallback)
                getMapAsync((OnMapReadyCallback)parent);

        return view;
    }
}
