// Stand-in data for the map services (AMap search and location, Google Places and location): the
// places of the run's places file, named by the setting map.places (a JSON array of {name, address,
// city, lat, lng}, with province and district where known), and the phone's position, the setting
// map.location ("lat,lng"; none: the phone has no fix).
package stub.maps;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class SeedPlaces {
    /** A place of the places file. */
    public static final class Place {
        public String name, address, city, province, district;
        public double lat, lng;

        /** The full address: province, city, district and the address, as a map service writes it. */
        public String formatAddress() {
            return text(province) + text(city) + text(district) + text(address);
        }
    }

    private SeedPlaces() {
    }

    /** Every place of the places file; none when map.places is not set. */
    public static List<Place> all() {
        String file = System.getProperty("map.places");
        if (file == null || file.isEmpty()) {
            return Collections.emptyList();
        }
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            List<Place> places = new Gson().fromJson(in, new TypeToken<List<Place>>() {
            }.getType());
            return places != null ? places : Collections.<Place>emptyList();
        } catch (IOException e) {
            throw new IllegalStateException("places file " + file + " unreadable", e);
        }
    }

    /** The places whose name or address holds the text, ignoring case. */
    public static List<Place> matching(String text) {
        String t = text(text).trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (!t.isEmpty() && (text(p.name).toLowerCase(Locale.ROOT).contains(t)
                    || p.formatAddress().toLowerCase(Locale.ROOT).contains(t))) {
                found.add(p);
            }
        }
        return found;
    }

    /** The place nearest to the point, or null when there is none. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : all()) {
            // equirectangular: east-west degrees shrink with the cosine of the latitude
            double x = (p.lng - lng) * Math.cos(Math.toRadians((p.lat + lat) / 2));
            double y = p.lat - lat;
            double distance = x * x + y * y;
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The phone's position {lat, lng} from map.location, or null when it has no fix. */
    public static double[] position() {
        String value = System.getProperty("map.location");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
