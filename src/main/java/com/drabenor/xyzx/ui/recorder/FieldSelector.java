package com.drabenor.xyzx.ui.recorder;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The place fields an autocomplete asks for: the given fields (all when null), less the excluded
 * ones (none when null).
 */
public class FieldSelector {
    private final List<Place.Field> fields;

    public FieldSelector(List<Place.Field> fields, List<Place.Field> excluded) {
        this.fields = new ArrayList<>(fields != null ? fields : Arrays.asList(Place.Field.values()));
        if (excluded != null) {
            this.fields.removeAll(excluded);
        }
    }

    public List<Place.Field> getAllFields() {
        return fields;
    }
}
