package app.map;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.image.ImageUtils;
import app.traffic.TrafficFeedRepository;
import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera;
import com.mivalix.trafmon.singapore.model.webdata.TrafficImage;

/**
 * A fragment containing preferences for each camera's details.
 */
final public class AboutImageFragment extends PreferenceFragmentCompat {
    /**
     * Argument key callers must use to pass the camera id; exposed through getCameraIdKey.
     */
    private static final String cameraIdKey = "cameraid";
    private static final String cameraLabelKey = "prefsCameraLabel";
    private static final String latitudeKey = "prefsLatitude";
    private static final String longitudeKey = "prefsLongitude";
    private static final String fileKey = "prefsFile";
    private static final String fileNameKey = "prefsFileName";
    private static final String createdOnKey = "prefsCreatedOn";
    private static final String fileSizeKey = "prefsFileSize";
    private static final String resolutionKey = "prefsResolution";
    private static final String pathKey = "prefsPath";

    public static final Companion Companion = new Companion();

    public AboutImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load values from XML preferences definition.
        addPreferencesFromResource(R.xml.about_image);

        // requireArguments throws when no bundle was set; a bundle without the id leaves the XML
        // defaults in place.
        if (requireArguments().containsKey(AboutImageFragment.getCameraIdKey())) {

            // Arguments bundle contains camera data.
            Bundle arguments = requireArguments();

            String camId = arguments.getString(AboutImageFragment.getCameraIdKey());
            // A null id becomes an empty string so both repository lookups get a non-null key.
            if (camId == null) {
                camId = "";
            }

            // Load the image and camera data for the chosen camera.
            final TrafficImage image = loadImage(camId);
            final TrafficCamera camera = loadCamera(camId);

            // Set summaries for preference keys, which display camera metadata.
            setPreferenceSummary(cameraLabelKey,
                    camera.getLabel() + ", " + camera.getCounty());

            setPreferenceSummary(latitudeKey, String.valueOf(camera.getLatitude()));
            setPreferenceSummary(longitudeKey, String.valueOf(camera.getLongitude()));

            // Load image information.
            Bitmap bitmap = ImageUtils.Companion.decodeBase64Image(image.getImageStream());

            setPreferenceSummary(createdOnKey, image.getCreateDate());
            setPreferenceSummary(pathKey, image.getImageUrl());
            // getByteCount is the decoded bitmap's size in memory, not the downloaded file size: a
            // 320x240 bitmap at 4 bytes per pixel reports 307200.
            setPreferenceSummary(fileSizeKey, String.valueOf(bitmap.getByteCount()));
            // Shown as width x height, e.g. "320x240".
            setPreferenceSummary(resolutionKey, bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    // Empty: onCreate loads the preferences.
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    // Loads live camera feed for chosen camera.
    private final TrafficCamera loadCamera(String cameraId) {
        return TrafficFeedRepository.Companion.getOrCreate(App.companion.getInstance()).getCamera(cameraId);
    }

    // Loads live traffic image for chosen camera.
    private final TrafficImage loadImage(String cameraId) {
        return TrafficFeedRepository.Companion.getOrCreate(App.companion.getInstance()).getTrafficImage(cameraId);
    }

    // Set the preference summary for a specific preference key.
    private final void setPreferenceSummary(String key, String summary) {
        // Keys missing from the XML give null, and their summaries are skipped.
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setSelectable(false);
        }
        if (pref != null) {
            pref.setSummary(summary);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getCameraIdKey() {
            return AboutImageFragment.getCameraIdKey();
        }
    }

    /**
     * Companion.getCameraIdKey delegates here.
     */
    public static final String getCameraIdKey() {
        return cameraIdKey;
    }

    private static final String TAG = AboutImageFragment.class.getSimpleName();
}
