package com.drabenor.xyzx.ui.track;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.HttpCapture;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.adapter.TrackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /** A track entry "url#time" shows its time and opens its url on the map. */
    @Test
    public void trackRowShowsTimeAndOpensItsPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackAdapter adapter = new TrackAdapter(activity, Collections.singletonList("http://tracks.example/p?id=7#2024-05-01 08:00"));
        TrackAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("2024-05-01 08:00", holder.time.getText().toString());

        holder.itemView.findViewById(R.id.itemparent).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaodeMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://tracks.example/p?id=7", started.getStringExtra("url"));
    }

    /** The path is fetched 200 points at a time until the server answers END. */
    @Test
    public void pathPagesStopAtEnd() throws Exception {
        try (HttpCapture http = new HttpCapture()) {
            http.route("id=7&offset=0", "113.90:22.50@113.91:22.51").route("id=7&offset=200", "END");
            Robolectric.buildActivity(GaodeMapActivity.class,
                    new Intent().putExtra("url", "http://tracks.example/p?id=7")).setup();
            http.await("offset=200");
            Backend.settle(300); // time for the END answer and for a next request, if one were made
            assertEquals(2, http.requests.size());
            assertFalse(http.requests.toString().contains("offset=400"));
        }
    }
}
