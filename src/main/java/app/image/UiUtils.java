/*
 * Stateless helpers for the app's screens, reached through the single Helpers object, since the
 * outer class cannot be constructed. They map incident category text, menu ids or labels to filter
 * objects and icons, and read and write typed values in private preference files. They also build
 * share, map and street-view intents, flatten an object's declared fields into a JSON string or
 * readable lines, configure ad requests and slide views in and out. objectToText expands a field
 * named Data1 holding JSON in the shape objectToJson writes, and splitCamelCase turns field names
 * into labels. Reflection and JSON failures are rethrown unchecked through sneakyThrow.
 */
package app.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.filter.AllFilter;
import app.filter.CarLotsBand0Filter;
import app.filter.CarLotsBand1Filter;
import app.filter.CarLotsBand2Filter;
import app.filter.CarLotsBand3Filter;
import app.filter.CarparkMarinaFilter;
import app.filter.CarparkOrchardFilter;
import app.filter.CollisionFilter;
import app.filter.DebrisFilter;
import app.filter.DetourFilter;
import app.filter.DisabledInRoadwayFilter;
import app.filter.EmergencyRoadworkFilter;
import app.filter.FilterInfo;
import app.filter.HarbourfrontFilter;
import app.filter.HeavyTrafficFilter;
import app.filter.HeavyVehicleLotsBand0Filter;
import app.filter.HeavyVehicleLotsBand1Filter;
import app.filter.HeavyVehicleLotsBand2Filter;
import app.filter.HeavyVehicleLotsBand3Filter;
import app.filter.IncidentFilter;
import app.filter.JurongLakeDistrictFilter;
import app.filter.MotorcycleLotsBand0Filter;
import app.filter.MotorcycleLotsBand1Filter;
import app.filter.MotorcycleLotsBand2Filter;
import app.filter.MotorcycleLotsBand3Filter;
import app.filter.PoliceActivityFilter;
import app.filter.RoadClosureEastFilter;
import app.filter.RoadClosureEastWestFilter;
import app.filter.RoadClosureFilter;
import app.filter.RoadClosureInnerLoopFilter;
import app.filter.RoadClosureNorthFilter;
import app.filter.RoadClosureNorthSouthFilter;
import app.filter.RoadClosureOuterLoopFilter;
import app.filter.RoadClosureSouthFilter;
import app.filter.RoadClosureWestFilter;
import app.filter.RoadworkFilter;
import app.filter.TrafficIncidentFilter;
import app.filter.UtilityFilter;
import app.filter.VehicleFireFilter;
import app.filter.WeatherClosureFilter;

import kotlin.jvm.internal.Intrinsics;

import com.mivalix.trafmon.singapore.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public final class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();

    /**
     * Always throws, so the outer class is never instantiated; the helpers are used through the
     * Helpers object held by instance.
     */
    public UiUtils() {
        throw new AssertionError();
    }

    public static final Helpers instance = new Helpers();

    public static final class Helpers {

        private Helpers() {
        }

        /**
         * Returns the Play services resolution dialog for the current status with request code 1,
         * or null when services report SUCCESS, so callers show it only when it is non-null.
         */
        public final Dialog getErrorDialog(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            Intrinsics.checkNotNullExpressionValue(availability, "getInstance()");
            int status = availability.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                return availability.getErrorDialog(activity, status, 1);
            }
            return null;
        }

        /** Marks a toggle button's label: selected while its tool is on, so it stays clickable. */
        public final void setTitleEnabled(android.widget.TextView view, boolean enabled) {
            // Selection is the inverse of the flag: false marks the view selected and true clears
            // it, while the view's own enabled state is left unchanged.
            view.setSelected(!enabled);
        }

        public final int dpToPx(Context context, int dp) {
            Intrinsics.checkNotNullParameter(context, "context");
            Resources r = context.getResources();
            // applyDimension returns a float and the cast truncates toward zero; at density 2.625,
            // 10 dp gives 26.25 and returns 26.
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()
            );
        }

        public final Fragment findFragmentByTag(FragmentActivity activity, String tag) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(tag, "tag");
            // Searches the support fragment manager only, returning null when no fragment carries
            // the tag.
            FragmentManager manager = activity.getSupportFragmentManager();
            return manager.findFragmentByTag(tag);
        }

        /**
         * Bit 2 of the mask means subject was omitted, so it defaults to "Subject"; the other bits
         * and marker are ignored.
         */
        public static Intent buildShareIntent$default(Helpers helpers, String content, String subject, int mask, Object marker) {
            if ((mask & 2) != 0) {
                subject = "Subject";
            }
            return helpers.buildShareIntent(content, subject);
        }


        /**
         * Parses with origFormat in the US locale and returns Date.toString of the result, not a
         * string in origFormat. A null input or a ParseException yields an empty string, and the
         * exception is only printed.
         */
        public final String formatDate(String dateString, String origFormat) {
            Intrinsics.checkNotNullParameter(origFormat, "origFormat");
            SimpleDateFormat sdf = new SimpleDateFormat(origFormat, Locale.US);
            String dateStr = "";
            if (dateString != null) {
                try {
                    Date date = sdf.parse(dateString);
                    Intrinsics.checkNotNullExpressionValue(date, "origSdf.parse(dateString)");
                    dateStr = date.toString();
                    Intrinsics.checkNotNullExpressionValue(dateStr, "date.toString()");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return dateStr;
        }

        public final int getCategoryIcon(String category) {
            Intrinsics.checkNotNullParameter(category, "category");
            int fallbackIcon = R.drawable.ic_traffic_incidents;
            // Order matters: the loop returns the icon of the first entry whose pattern matches. A
            // narrower pattern listed after a broader one that also matches is never reached.
            final Collection<? extends FilterInfo> providers = CollectionsKt.listOf(
                    new FilterInfo[]{
                            CollisionFilter.companion,
                            DisabledInRoadwayFilter.companion,
                            DebrisFilter.companion,
                            EmergencyRoadworkFilter.INFO,
                            PoliceActivityFilter.companion,
                            RoadworkFilter.INFO,
                            UtilityFilter.INFO,
                            VehicleFireFilter.INFO,
                            WeatherClosureFilter.INFO,
                            RoadClosureInnerLoopFilter.companion,
                            RoadClosureOuterLoopFilter.companion,
                            RoadClosureEastWestFilter.companion,
                            RoadClosureNorthSouthFilter.companion,
                            RoadClosureEastFilter.companion,
                            RoadClosureWestFilter.companion,
                            RoadClosureNorthFilter.companion,
                            RoadClosureSouthFilter.companion,
                            RoadClosureFilter.companion,
                            TrafficIncidentFilter.INFO,
                            HeavyTrafficFilter.INFO,
                            DetourFilter.companion,
                            CarLotsBand0Filter.companion,
                            CarLotsBand1Filter.companion,
                            CarLotsBand2Filter.companion,
                            CarLotsBand3Filter.companion,
                            HeavyVehicleLotsBand0Filter.INFO,
                            HeavyVehicleLotsBand1Filter.INFO,
                            HeavyVehicleLotsBand2Filter.INFO,
                            HeavyVehicleLotsBand3Filter.INFO,
                            MotorcycleLotsBand0Filter.INFO,
                            MotorcycleLotsBand1Filter.INFO,
                            MotorcycleLotsBand2Filter.INFO,
                            MotorcycleLotsBand3Filter.INFO,
                            HarbourfrontFilter.INFO,
                            JurongLakeDistrictFilter.INFO,
                            CarparkMarinaFilter.INFO,
                            CarparkOrchardFilter.INFO
                    }
            );
            for (FilterInfo filter: providers) {
                // Each pattern is compiled again on every call and searched anywhere in category,
                // ignoring case, rather than matched against the whole string.
                if (new Regex(filter.getPattern(), RegexOption.IGNORE_CASE).containsMatchIn(category)) {
                    return filter.getIcon();
                }
            }
            return fallbackIcon;
        }

        public final IncidentFilter createFilterByName(String filterName) {
            Intrinsics.checkNotNullParameter(filterName, "filterName");
            // Each branch builds a throwaway instance to read its label and compares it exactly,
            // case included. The first equal label wins, and a second, new instance is returned.
            if (Intrinsics.areEqual(filterName, new AllFilter().getLabel())) {
                return new AllFilter();
            } else if (Intrinsics.areEqual(filterName, new CollisionFilter().getLabel())) {
                return new CollisionFilter();
            } else if (Intrinsics.areEqual(filterName, new DisabledInRoadwayFilter().getLabel())) {
                return new DisabledInRoadwayFilter();
            } else if (Intrinsics.areEqual(filterName, new DebrisFilter().getLabel())) {
                return new DebrisFilter();
            } else if (Intrinsics.areEqual(filterName, new EmergencyRoadworkFilter().getLabel())) {
                return new EmergencyRoadworkFilter();
            } else if (Intrinsics.areEqual(filterName, new PoliceActivityFilter().getLabel())) {
                return new PoliceActivityFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureInnerLoopFilter().getLabel())) {
                return new RoadClosureInnerLoopFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureOuterLoopFilter().getLabel())) {
                return new RoadClosureOuterLoopFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureFilter().getLabel())) {
                return new RoadClosureFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureEastFilter().getLabel())) {
                return new RoadClosureEastFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureEastWestFilter().getLabel())) {
                return new RoadClosureEastWestFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureNorthFilter().getLabel())) {
                return new RoadClosureNorthFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureNorthSouthFilter().getLabel())) {
                return new RoadClosureNorthSouthFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureSouthFilter().getLabel())) {
                return new RoadClosureSouthFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadClosureWestFilter().getLabel())) {
                return new RoadClosureWestFilter();
            } else if (Intrinsics.areEqual(filterName, new RoadworkFilter().getLabel())) {
                return new RoadworkFilter();
            } else if (Intrinsics.areEqual(filterName, new TrafficIncidentFilter().getLabel())) {
                return new TrafficIncidentFilter();
            } else if (Intrinsics.areEqual(filterName, new UtilityFilter().getLabel())) {
                return new UtilityFilter();
            } else if (Intrinsics.areEqual(filterName, new VehicleFireFilter().getLabel())) {
                return new VehicleFireFilter();
            } else if (Intrinsics.areEqual(filterName, new WeatherClosureFilter().getLabel())) {
                return new WeatherClosureFilter();
            } else if (Intrinsics.areEqual(filterName, new HeavyTrafficFilter().getLabel())) {
                return new HeavyTrafficFilter();
            } else if (Intrinsics.areEqual(filterName, new DetourFilter().getLabel())) {
                return new DetourFilter();
            } else if (Intrinsics.areEqual(filterName, new CarLotsBand0Filter().getLabel())) {
                return new CarLotsBand0Filter();
            } else if (Intrinsics.areEqual(filterName, new CarLotsBand1Filter().getLabel())) {
                return new CarLotsBand1Filter();
            } else if (Intrinsics.areEqual(filterName, new CarLotsBand2Filter().getLabel())) {
                return new CarLotsBand2Filter();
            } else if (Intrinsics.areEqual(filterName, new CarLotsBand3Filter().getLabel())) {
                return new CarLotsBand3Filter();
            } else if (Intrinsics.areEqual(filterName, new HeavyVehicleLotsBand0Filter().getLabel())) {
                return new HeavyVehicleLotsBand0Filter();
            } else if (Intrinsics.areEqual(filterName, new HeavyVehicleLotsBand1Filter().getLabel())) {
                return new HeavyVehicleLotsBand1Filter();
            } else if (Intrinsics.areEqual(filterName, new HeavyVehicleLotsBand2Filter().getLabel())) {
                return new HeavyVehicleLotsBand2Filter();
            } else if (Intrinsics.areEqual(filterName, new HeavyVehicleLotsBand3Filter().getLabel())) {
                return new HeavyVehicleLotsBand3Filter();
            } else if (Intrinsics.areEqual(filterName, new MotorcycleLotsBand0Filter().getLabel())) {
                return new MotorcycleLotsBand0Filter();
            } else if (Intrinsics.areEqual(filterName, new MotorcycleLotsBand1Filter().getLabel())) {
                return new MotorcycleLotsBand1Filter();
            } else if (Intrinsics.areEqual(filterName, new MotorcycleLotsBand2Filter().getLabel())) {
                return new MotorcycleLotsBand2Filter();
            } else if (Intrinsics.areEqual(filterName, new MotorcycleLotsBand3Filter().getLabel())) {
                return new MotorcycleLotsBand3Filter();
            } else if (Intrinsics.areEqual(filterName, new HarbourfrontFilter().getLabel())) {
                return new HarbourfrontFilter();
            } else if (Intrinsics.areEqual(filterName, new JurongLakeDistrictFilter().getLabel())) {
                return new JurongLakeDistrictFilter();
            } else if (Intrinsics.areEqual(filterName, new CarparkMarinaFilter().getLabel())) {
                return new CarparkMarinaFilter();
            } else if (Intrinsics.areEqual(filterName, new CarparkOrchardFilter().getLabel())) {
                return new CarparkOrchardFilter();
            }
            // Unknown names give null here, unlike createFilterById, which falls back to
            // AllFilter.
            return null;
        }

        public final IncidentFilter createFilterById(int id) {
            IncidentFilter filter = null;
            // Maps navigation menu ids to new filter instances. Any id not listed yields
            // AllFilter, so the result is never null.
            switch (id) {
                case R.id.nav_all_alerts:
                    filter = new AllFilter();
                    break;
                case R.id.nav_collision:
                    filter = new CollisionFilter();
                    break;
                case R.id.nav_disabled_in_roadway:
                    filter = new DisabledInRoadwayFilter();
                    break;
                case R.id.nav_debris:
                    filter = new DebrisFilter();
                    break;
                case R.id.nav_detour:
                    filter = new DetourFilter();
                    break;
                case R.id.nav_carpark_c_0:
                    filter = new CarLotsBand0Filter();
                    break;
                case R.id.nav_carpark_c_1:
                    filter = new CarLotsBand1Filter();
                    break;
                case R.id.nav_carpark_c_2:
                    filter = new CarLotsBand2Filter();
                    break;
                case R.id.nav_carpark_c_3:
                    filter = new CarLotsBand3Filter();
                    break;
                case R.id.nav_carpark_h_0:
                    filter = new HeavyVehicleLotsBand0Filter();
                    break;
                case R.id.nav_carpark_h_1:
                    filter = new HeavyVehicleLotsBand1Filter();
                    break;
                case R.id.nav_carpark_h_2:
                    filter = new HeavyVehicleLotsBand2Filter();
                    break;
                case R.id.nav_carpark_h_3:
                    filter = new HeavyVehicleLotsBand3Filter();
                    break;
                case R.id.nav_carpark_y_0:
                    filter = new MotorcycleLotsBand0Filter();
                    break;
                case R.id.nav_carpark_y_1:
                    filter = new MotorcycleLotsBand1Filter();
                    break;
                case R.id.nav_carpark_y_2:
                    filter = new MotorcycleLotsBand2Filter();
                    break;
                case R.id.nav_carpark_y_3:
                    filter = new MotorcycleLotsBand3Filter();
                    break;
                case R.id.nav_carpark_harbfront:
                    filter = new HarbourfrontFilter();
                    break;
                case R.id.nav_carpark_jurong_lake_district:
                    filter = new JurongLakeDistrictFilter();
                    break;
                case R.id.nav_carpark_marina:
                    filter = new CarparkMarinaFilter();
                    break;
                case R.id.nav_carpark_orchard:
                    filter = new CarparkOrchardFilter();
                    break;
                case R.id.nav_emergency_roadwork:
                    filter = new EmergencyRoadworkFilter();
                    break;
                case R.id.nav_heavy_traffic:
                    filter = new HeavyTrafficFilter();
                    break;
                case R.id.nav_police_activity:
                    filter = new PoliceActivityFilter();
                    break;
                case R.id.nav_road_closure_inner_loop:
                    filter = new RoadClosureInnerLoopFilter();
                    break;
                case R.id.nav_road_closure_north:
                    filter = new RoadClosureNorthFilter();
                    break;
                case R.id.nav_road_closure_east_west:
                    filter = new RoadClosureEastWestFilter();
                    break;
                case R.id.nav_road_closure_east:
                    filter = new RoadClosureEastFilter();
                    break;
                case R.id.nav_road_closure_west:
                    filter = new RoadClosureWestFilter();
                    break;
                case R.id.nav_road_closure_north_south:
                    filter = new RoadClosureNorthSouthFilter();
                    break;
                case R.id.nav_road_closure_south:
                    filter = new RoadClosureSouthFilter();
                    break;
                case R.id.nav_road_closure_outer_loop:
                    filter = new RoadClosureOuterLoopFilter();
                    break;
                case R.id.nav_road_closure:
                    filter = new RoadClosureFilter();
                    break;
                case R.id.nav_roadwork:
                    filter = new RoadworkFilter();
                    break;
                case R.id.nav_traffic_incident:
                    filter = new TrafficIncidentFilter();
                    break;
                case R.id.nav_utility:
                    filter = new UtilityFilter();
                    break;
                case R.id.nav_vehicle_fire:
                    filter = new VehicleFireFilter();
                    break;
                case R.id.nav_weather_closure:
                    filter = new WeatherClosureFilter();
                    break;
                default:
                    filter = new AllFilter();
            }
            return filter;
        }

        public final Object getPreference(Context context, String preferenceFile, String key, Object defValue) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(preferenceFile, "preferenceFile");
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(defValue, "defValue");
            // MODE_PRIVATE keeps the file to this app. Reading a key that was stored with another
            // type throws ClassCastException.
            SharedPreferences settings = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            // The runtime type of defValue picks the getter, so the default must have the same
            // type the key was written with. A Boolean or other unlisted type returns defValue
            // without reading the file.
            if (defValue instanceof Float) {
                float value = settings.getFloat(key, (Float) defValue);
                return value;
            } else if (defValue instanceof Double) {
                // putPreference stores Doubles as floats, so the value is read as a float and
                // widened; writing 0.1 reads back as 0.10000000149011612.
                double value = settings.getFloat(
                        key, (float) (double) (Double) defValue
                );
                return value;
            } else if (defValue instanceof Integer) {
                int value = settings.getInt(key, (int) defValue);
                return value;
            } else if (defValue instanceof String) {
                String value = settings.getString(key, defValue.toString());
                return value != null ? value : defValue.toString();
            } else if (defValue instanceof Long) {
                long value = settings.getLong(key, (long) defValue);
                return value;
            }
            return defValue;
        }

        public final boolean isIntentResolvable(Context ctx, Intent intent) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(intent, "intent");
            PackageManager mgr = ctx.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(mgr, "ctx.packageManager");
            // MATCH_DEFAULT_ONLY limits the search to activities that accept CATEGORY_DEFAULT, the
            // set an implicit startActivity resolves against. An empty list therefore means false.
            List<ResolveInfo> list = mgr.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
            );
            Intrinsics.checkNotNullExpressionValue(list, "mgr.queryIntentActivitie…nager.MATCH_DEFAULT_ONLY)");
            return !list.isEmpty();
        }

        public final Intent buildShareIntent(String content, String subject) {
            Intrinsics.checkNotNullParameter(content, "content");
            Intrinsics.checkNotNullParameter(subject, "subject");
            // Plain-text ACTION_SEND that carries subject and content as EXTRA_SUBJECT and
            // EXTRA_TEXT.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, content);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(android.content.I…tent.EXTRA_TEXT, content)");
            return intent;
        }

        public final Intent buildGeoIntent(String label, String latString, String lngString) {
            Intrinsics.checkNotNullParameter(label, "label");
            Intrinsics.checkNotNullParameter(latString, "latString");
            Intrinsics.checkNotNullParameter(lngString, "lngString");
            // Coordinates go unencoded in the path and again, with the label in parentheses, in an
            // encoded q parameter. latString 1.29, lngString 103.85 and label Jam give
            // geo:1.29,103.85?q=1.29%2C103.85(Jam).
            String geoUri = "geo:" + latString + "," + lngString;
            geoUri += "?q=" + Uri.encode(latString + "," + lngString + "(" + label + ")");
            // NEW_TASK lets the intent be started from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_VIE…t.FLAG_ACTIVITY_NEW_TASK)");
            return intent;
        }

        public final Intent buildStreetViewIntent(String latString, String lngString) {
            Intrinsics.checkNotNullParameter(latString, "latString");
            Intrinsics.checkNotNullParameter(lngString, "lngString");
            double heading = 0.0d;
            double pitch = 0.0d;
            double zoom = 1.0d;
            // The fixed heading, zoom and pitch are spliced in as doubles. latString 1.29 and
            // lngString 103.85 give google.streetview:cbll=1.29,103.85&cbp=0,0.0,0,1.0,0.0&mz=16.
            String viewUri = "google.streetview:cbll=" + latString + "," + lngString +
                    "&cbp=0," + heading + ",0," + zoom + "," + pitch + "&mz=16";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(viewUri)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_VIE…t.FLAG_ACTIVITY_NEW_TASK)");
            return intent;
        }

        public final String objectToJson(Object obj) {
            try {
                Intrinsics.checkNotNullParameter(obj, "obj");
                StringBuilder names = new StringBuilder();
                StringBuilder values = new StringBuilder();
                // Names and values are collected in two builders that share one separator and are
                // joined at the end, so both arrays have the same length and follow field order.
                names.append("{ \"fieldNames\"");
                names.append(":");
                names.append("[");
                values.append("\"fieldValues\"");
                values.append(":");
                values.append("[");
                // Only fields declared on the runtime class itself are read, static ones included;
                // inherited fields are not read.
                Field[] allFields = obj.getClass().getDeclaredFields();
                String separator = "";

                // Skips serialVersionUID and $change; matches requires the whole name to match.
                Regex exclude = new Regex("^serialVersionUID$|^\\$change$");
                String fieldName;
                for (Field field: allFields) {
                    field.setAccessible(true);
                    fieldName = field.getName();
                    Intrinsics.checkNotNullExpressionValue(fieldName, "fieldName");
                    if (!exclude.matches(fieldName)) {
                        Object fieldValue = field.get(obj);
                        String valueStr = "";
                        if (fieldValue != null) {
                            valueStr = fieldValue.toString();
                        }
                        if (valueStr == null) {
                            valueStr = "";
                        }
                        // Double quotes are removed from values so they cannot end the JSON string
                        // early; field names are written as they are.
                        valueStr = StringsKt.replace(valueStr, "\"", "", false);
                        names.append(separator);
                        values.append(separator);
                        names.append("\"" + fieldName + "\"");
                        values.append("\"" + valueStr + "\"");
                        separator = ",";
                    }
                }

                // A class with field a holding x and field b holding null yields {
                // "fieldNames":["a","b"],"fieldValues":["x",""]}.
                String text = names.append("],").append(values.toString()).append("]}").toString();
                Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
                return text;
            } catch (Throwable thrown) {
                // sneakyThrow always throws, so the throw here is never reached; it only tells the
                // compiler the catch ends. IllegalAccessException or any other throwable reaches
                // the caller unwrapped.
                throw sneakyThrow(thrown);
            }
        }

        public final String objectToText(Object obj) {
            try {
                Intrinsics.checkNotNullParameter(obj, "obj");
                StringBuilder lines = new StringBuilder();
                Field[] allFields = obj.getClass().getDeclaredFields();

                // Whole-name, case-insensitive exclusions remove the id, lat, lng, textId, title,
                // category, address, description and published fields, plus serialVersionUID and
                // $change, from the text.
                Regex exclude = new Regex(
                        "^serialVersionUID$|^id$|^lat$|^lng$|^textId$|^title$|^category$|^address$|^description$|^published$|^\\$change$",
                        RegexOption.IGNORE_CASE);
                String fieldName;
                String fieldValue;
                Object rawValue;
                JSONObject json;
                JSONArray fieldNames;
                JSONArray fieldValues;

                for (Field field: allFields) {
                    field.setAccessible(true);
                    fieldName = field.getName();
                    fieldValue = "";
                    // The value is read and converted before the exclusion check, so excluded
                    // fields are still accessed.
                    rawValue = field.get(obj);
                    if (rawValue != null) {
                        fieldValue = rawValue.toString();
                    }
                    if (fieldValue == null) {
                        fieldValue = "";
                    }
                    Intrinsics.checkNotNullExpressionValue(fieldName, "fieldName");
                    if (!exclude.matches(fieldName)) {
                        // A field named Data1, in any letter case, must hold JSON shaped like
                        // objectToJson output; the name at index i is paired with the value at the
                        // same index. Malformed text throws JSONException, which is rethrown
                        // unchecked.
                        if (StringsKt.equals(fieldName, "Data1", true)) {
                            json = new JSONObject(fieldValue);
                            fieldNames = json.getJSONArray("fieldNames");
                            fieldValues = json.getJSONArray("fieldValues");
                            for (int i = 0; i < fieldNames.length(); i++) {
                                fieldName = fieldNames.get(i).toString();
                                fieldValue = fieldValues.get(i).toString();
                                // A nested name roadName with value PIE gives the line Road Name:
                                // PIE.
                                fieldName = splitCamelCase(fieldName) + ": " + fieldValue;
                                lines.append(fieldName);
                                Intrinsics.checkNotNullExpressionValue(lines, "append(value)");
                                // appendln adds the platform line separator after every line, so
                                // non-empty text ends with one.
                                StringsKt.appendln(lines);
                            }
                        } else {
                            // Ordinary fields become one line each, in the order getDeclaredFields
                            // returns them, using toString or an empty string for null.
                            fieldName = splitCamelCase(fieldName) + ": " + fieldValue;
                            lines.append(fieldName);
                            Intrinsics.checkNotNullExpressionValue(lines, "append(value)");
                            StringsKt.appendln(lines);
                        }
                    }
                }
                String text = lines.toString();
                Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
                return text;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public final void configureAdRequest(Context context, AdView adView, boolean
                personalizedAds) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(adView, "adView");
            // Test device ids come from a string array resource and are applied to the global
            // request configuration on every call, before the request is built.
            String[] deviceTestArray = context.getResources().getStringArray(R.array.test_devices);
            Intrinsics.checkNotNullExpressionValue(deviceTestArray, "context.resources.getStr…ray(R.array.test_devices)");
            List<String> deviceTestList = ArraysKt.asList(deviceTestArray);
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(deviceTestList).build());
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Non-personalized ads are requested by passing npa set to 1 in the network extras for
            // the AdMob adapter.
            if (!personalizedAds) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);
        }

        public final void putPreference(Context context, String preferenceFile, String key, Object value) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(preferenceFile, "preferenceFile");
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(value, "value");
            SharedPreferences settings = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The value type picks the setter, and a Double is narrowed to float, so reading it
            // back needs a Double default in getPreference. An unsupported type such as Boolean
            // writes nothing, though apply still runs.
            if (value instanceof String) {
                String sValue = (String) value;
                editor.putString(key, sValue);
            } else if (value instanceof Double) {
                float fValue = (float) (double) ((Double) value);
                editor.putFloat(key, fValue);
            } else if (value instanceof Integer) {
                int iValue = (int) value;
                editor.putInt(key, iValue);
            } else if (value instanceof Long) {
                long lValue = (long) value;
                editor.putLong(key, lValue);
            } else if (value instanceof Float) {
                float fValue = (float) value;
                editor.putFloat(key, fValue);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getPreference already sees the value.
            editor.apply();
        }

        public final String splitCamelCase(String s) {
            Intrinsics.checkNotNullParameter(s, "s");
            Regex regex;
            String spaced;
            String first;
            String firstUpper;
            String rest;
            // Three zero-width boundaries: before the last capital of a run that is followed by
            // lowercase, before a capital preceded by a non-capital, and between a letter and a
            // non-letter.
            String format = String.format(
                    "%s|%s|%s",
                    "(?<=[A-Z])(?=[A-Z][a-z])",
                    "(?<=[^A-Z])(?=[A-Z])",
                    "(?<=[A-Za-z])(?=[^A-Za-z])"
            );
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            regex = new Regex(format);
            // Trace: HTTPServer2 becomes HTTP Server 2, and roadName becomes road Name, then Road
            // Name once the first letter is raised.
            spaced = regex.replace(s, " ");
            // An empty s makes substring throw StringIndexOutOfBoundsException, so callers must
            // pass at least one character. toUpperCase uses the default locale.
            first = spaced.substring(0, 1);
            Intrinsics.checkNotNullExpressionValue(first, "this as java.lang.String…ing(startIndex, endIndex)");
            firstUpper = first.toUpperCase();
            Intrinsics.checkNotNullExpressionValue(firstUpper, "this as java.lang.String).toUpperCase()");
            rest = spaced.substring(1);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");

            // Only the remainder after the first character has its repeated spaces collapsed.
            regex = new Regex(" +");
            spaced = regex.replace(rest, " ");
            return firstUpper + spaced;
        }

        public final void slideView(View v, boolean isDown) {
            Intrinsics.checkNotNullParameter(v, "v");
            // Offsets are the view's current height in pixels, so a view not yet laid out has
            // height 0 and does not move.
            TranslateAnimation slide = isDown
                    ? new TranslateAnimation(0F, 0F, -v.getHeight(), 0F)
                    : new TranslateAnimation(0F, 0F, 0F, -v.getHeight());
            if (isDown) {
                // Made visible before the animation starts so the slide-in is drawn. Hiding waits
                // for the end callback so the slide-out can be seen.
                v.setVisibility(View.VISIBLE);
            }
            else {
                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {}

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {}
                });
            }
            // Both directions run for 300 ms with an accelerate factor of 0.5.
            slide.setDuration(300);
            slide.setInterpolator(new AccelerateInterpolator(0.5f));
            v.startAnimation(slide);
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call and the cast is erased, so any
            // throwable, checked or not, propagates without being wrapped.
            throw (T) thrown;
        }

    }

}
