package ro.dornevik.main.helpers;

import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Static map images and route shapes. Map previews are images of the static maps service, so a
 * place or event page shows its location without a live map.
 */
public class MapUrlBuilder {

    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?key=YOUR_GOOGLE_MAPS_API_KEY";

    // The service serves at most 640 px a side; bigger images are asked for at half size with
    // scale=2, which doubles the pixels it returns.
    private static final int MAX_SIZE = 640;

    private static final int PREVIEW_ZOOM = 16;

    /**
     * The service address with its key; callers append "&name=value" parameters.
     */
    public static StringBuilder newBuilder() {
        return new StringBuilder(STATIC_MAP_URL);
    }

    /**
     * A map of width x height pixels centred on the point, with a marker on it. For example, a
     * 1080 x 635 preview asks for size=540x317 at scale=2.
     */
    public static String build(int width, int height, double latitude, double longitude) {
        int scale = width > MAX_SIZE || height > MAX_SIZE ? 2 : 1;
        return newBuilder()
                .append("&center=").append(latitude).append(",").append(longitude)
                .append("&zoom=").append(PREVIEW_ZOOM)
                .append("&size=").append(Math.min(MAX_SIZE, width / scale)).append("x").append(Math.min(MAX_SIZE, height / scale))
                .append("&scale=").append(scale)
                .append("&markers=").append(latitude).append(",").append(longitude)
                .toString();
    }

    /**
     * Loads a preview sized to the wrapper it fills. Before the first layout the wrapper has no
     * size yet, so loading waits for it; a wrapper without height gets a map half as high as wide.
     */
    public static void loadMapPreview(final SimpleDraweeView image, final View wrapper, final double latitude, final double longitude) {
        if (wrapper.getWidth() > 0) {
            showPreview(image, wrapper, latitude, longitude);
            return;
        }
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (wrapper.getWidth() > 0) {
                    ViewUtils.removeLayoutListener(wrapper, this);
                    showPreview(image, wrapper, latitude, longitude);
                }
            }
        });
    }

    private static void showPreview(SimpleDraweeView image, View wrapper, double latitude, double longitude) {
        int width = wrapper.getWidth();
        int height = wrapper.getHeight() > 0 ? wrapper.getHeight() : width / 2;
        image.setImageURI(Uri.parse(build(width, height, latitude, longitude)));
    }

    /**
     * Decodes an encoded polyline: each coordinate is the difference to the previous point in
     * 1e-5 degrees, zig-zag encoded (sign in the lowest bit) and written as 5-bit groups, lowest
     * first, each group plus 63 as one character, with 0x20 set on every group but the last.
     */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int latitude = 0;
        int longitude = 0;
        while (index < encoded.length()) {
            int[] value = new int[1];
            index = readValue(encoded, index, value);
            latitude += value[0];
            if (index >= encoded.length()) {
                break;
            }
            index = readValue(encoded, index, value);
            longitude += value[0];
            points.add(new LatLng(latitude / 1e5, longitude / 1e5));
        }
        return points;
    }

    public static List<LatLng> toLatLngList(String encoded) {
        return decodePolyline(encoded);
    }

    // Reads one signed value starting at index into value[0] and returns the index after it.
    private static int readValue(String encoded, int index, int[] value) {
        int result = 0;
        int shift = 0;
        int group;
        do {
            group = encoded.charAt(index++) - 63;
            result |= (group & 0x1F) << shift;
            shift += 5;
        } while (group >= 0x20 && index < encoded.length());
        value[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }
}
