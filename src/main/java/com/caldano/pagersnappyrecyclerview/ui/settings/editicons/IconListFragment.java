/*
 * Shows a four-column grid of icon drawables taken from the map returned by
 * AppIconResources.getIconMap, and passes taps on to the hosting context. onAttach requires the
 * host to implement IosIconSetListener and keeps it. onCreateView then hands that listener to a
 * ResourceIconAdapter built from the map's resource ids. onDetach drops the listener again.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldano.pagersnappyrecyclerview.appmanager.AppIconResources;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IconListFragment extends Fragment {

    /**
     * Host callback, set in onAttach. onAttach runs before onCreateView, so the adapter is given
     * the value set there. It is cleared in onDetach.
     */
    private IosIconSetListener listener;

    public static IconListFragment newInstance() {
        return new IconListFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        final HashMap<String, Integer> resource = AppIconResources.getIconMap(getContext());

        // Only the ids are kept, and the grid order follows the HashMap's iteration order, which
        // is unspecified. The click handler recovers each icon's name from the id itself.
        ArrayList<Integer> values = new ArrayList<>(resource.values());
        RecyclerView.Adapter adapter = new ResourceIconAdapter(values, listener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, as soon as the fragment
        // attaches.
        if (context instanceof IosIconSetListener) {
            listener = (IosIconSetListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IosIconSetListener");
        }
    }

    /**
     * Receives the resource entry name of the tapped icon, not its numeric id.
     */
    public interface IosIconSetListener {
        void onIconSelected(String resourceName);
    }

}
