// Stand-in for the Places SDK (com.google.android.libraries.places.widget.AutocompleteSupportFragment):
// a search field; on the search action the first place found for the typed text is selected.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> fields = new ArrayList<>();
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        this.fields = fields;
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(inflater.getContext());
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the lookup, not only the search key; the real widget
                // shows suggestions for the user to pick.
                select(v.getText().toString().trim());
                return true;
            }
        });
        return search;
    }

    private void select(final String query) {
        if (listener == null || query.isEmpty()) {
            return;
        }
        Places.createClient(getContext()).findPlaces(query, fields, new PlacesClient.Callback() {
            @Override
            public void onPlaces(List<Place> places) {
                if (places.isEmpty()) {
                    listener.onError(new Status("no place found for " + query));
                } else {
                    // The first match is taken without asking, and no match reaches the listener
                    // as onError.
                    listener.onPlaceSelected(places.get(0));
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(new Status(message));
            }
        });
    }
}
