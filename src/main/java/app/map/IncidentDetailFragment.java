/*
 * Shows one incident's details as a screen of read-only preference rows. onCreatePreferences reads
 * the text id argument and loads the incident from TrafficFeedRepository; only a found incident
 * gets a screen. buildScreen adds a coordinates row, then reflects over Incident's declared
 * fields, skipping a fixed set of names. It expands the Data1 JSON into one row per key/value pair
 * through addPreferences. Checked failures during building escape unchecked through sneakyThrow.
 */
package app.map;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.image.UiUtils;

import app.traffic.TrafficFeedRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public final class IncidentDetailFragment extends androidx.preference.PreferenceFragmentCompat {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = IncidentDetailFragment.class.getSimpleName();

    /**
     * Bundle key for the incident text id; Companion.getArgKey returns the same value.
     */
    public static final String getTextIdKey() {
        return ARG_TEXT_ID;
    }

    private static final String ARG_TEXT_ID = "textid";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getArgKey() {
            return IncidentDetailFragment.getTextIdKey();
        }
    }

    /**
     * Walks index 0 to length-1 of jsonKeys and reads the value at the same index. An empty key
     * array adds nothing, and a shorter value array makes get throw JSONException. Each title is
     * the key with its camel case split.
     */
    private final void addPreferences(PreferenceScreen root, JSONArray jsonKeys, JSONArray jsonValues) throws JSONException {
        int i = 0;
        int length = jsonKeys.length();
        if (length > 0) {
            while (true) {
                int next = i + 1;
                // toString on a JSON null element yields "null", which is shown as text.
                String key = jsonKeys.get(i).toString();
                String value = jsonValues.get(i).toString();
                Preference sub = new Preference(getContext());
                sub.setTitle(UiUtils.instance.splitCamelCase(key));
                sub.setSummary(value);
                sub.setSelectable(false);
                root.addPreference(sub);
                if (next >= length) {
                    break;
                }
                i = next;
            }
        }
    }

    /**
     * Row order after coordinates follows getDeclaredFields, which the JVM does not guarantee.
     */
    private final PreferenceScreen buildScreen(Incident incident) {
        try {
            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getContext());

            Preference coords = new Preference(getContext());
            coords.setTitle("Coordinates (lat, lng)");
            coords.setSummary(incident.getLat() + ", " + incident.getLng());
            coords.setSelectable(false);
            root.addPreference(coords);
            // Fetch incident fields via reflection
            Field[] fieldList = Incident.class.getDeclaredFields();
            for (Field field : fieldList){
                // Needed to read private fields; without it field.get throws
                // IllegalAccessException.
                field.setAccessible(true);
                Object valueObj = field.get(incident);
                // Null field values show as an empty summary.
                String fieldValue = valueObj != null ? valueObj.toString() : null;
                if (fieldValue == null) {
                    fieldValue = "";
                }
                String fieldName = field.getName();

                // Skip serialVersionUID, published, address, lat, lng, id and $change
                Regex filterPattern = new Regex("^serialVersionUID$|^published$|^address$|^lat$|^lng$|^id$|^\\$change$", RegexOption.IGNORE_CASE);
                // Regex.matches needs the whole name to match, and IGNORE_CASE also skips names
                // such as "Lat" or "ID".
                if (!filterPattern.matches(fieldName)) {
                    // Expand the "Data1" JSON into preferences on the root screen
                    if (StringsKt.equals(fieldName, "Data1", true)) {
                        // "fieldNames" are keys to "fieldValues" so parallel arrays
                        JSONObject jsonObject = new JSONObject(fieldValue);
                        // getJSONArray throws if either array key is absent. An empty Data1 string
                        // already fails in the JSONObject constructor above.
                        JSONArray jsonKeys = jsonObject.getJSONArray("fieldNames");
                        JSONArray jsonValues = jsonObject.getJSONArray("fieldValues");

                        addPreferences(root, jsonKeys, jsonValues);

                    } else {
                        Preference prefItem = new Preference(getContext());
                        prefItem.setTitle(UiUtils.instance.splitCamelCase(fieldName));
                        prefItem.setSummary(fieldValue);
                        prefItem.setSelectable(false);

                        root.addPreference(prefItem);
                    }
                }
            }
            return root;
        } catch (Throwable thrown) {
            // Any failure, including JSONException and IllegalAccessException, is rethrown
            // unchecked.
            throw sneakyThrow(thrown);
        }
    }

    private final Incident loadIncident(String textId) {
        return TrafficFeedRepository.Companion.getOrCreate(requireContext()).getIncident(textId);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle args = getArguments();
        Boolean containsKey = args != null ? args.containsKey(ARG_TEXT_ID) : null;
        // A screen is built only when the argument bundle carries the text id key.
        if (containsKey) {
            Bundle bundle = getArguments();
            String textId = bundle == null ? null : bundle.getString(ARG_TEXT_ID);
            // A null string under the key becomes "" before the lookup.
            if (textId == null) {
                textId = "";
            }
            Incident incident = loadIncident(textId);
            // When no incident comes back, no preference screen is set.
            if (incident != null) {
                setPreferenceScreen(buildScreen(incident));
            }
        }
        setHasOptionsMenu(true);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked at runtime, so any Throwable is rethrown
        // as-is. The RuntimeException return type lets callers write throw, but the method never
        // returns.
        throw (T) thrown;
    }

}
