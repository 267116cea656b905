/*
 * Retrofit interface for the traffic feed service. A Retrofit built with LTA_DATA_SVC_ENDPOINT as
 * its base URL turns each method into a GET on the matching path, and the JSON body is parsed into
 * the listed response type. Each call returns an unexecuted Call that the caller must execute or
 * enqueue. The same constants appear again in Companion, so a changed path or name has to be
 * edited in both places.
 */
package com.mivalix.trafmon.singapore.model.webdata;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import com.mivalix.trafmon.singapore.model.webdata.cameraimage.CameraResponse;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkResponse;
import com.mivalix.trafmon.singapore.model.webdata.erprates.ErpRatesResponse;
import com.mivalix.trafmon.singapore.model.webdata.estimatedtraveltimes.EstTravelTimesResponse;
import com.mivalix.trafmon.singapore.model.webdata.incident.IncidentResponse;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsResponse;

public interface FeedServiceProxy {
    String CAMERA_ID_PARAMETER = "cameraId";
    String REGION_PARAMETER = "region";
    String GUID_PARAMETER = "guid";

    /**
     * Ends in a slash, so the relative paths below, which have no leading slash, are appended to
     * it instead of replacing its path.
     */
    String LTA_DATA_SVC_ENDPOINT = "https://traffic-feeds.example/";
    String LTA_DATA_CARPARK_AVAILABILITY_PATH = "ltadata/carpark_availability";
    String LTA_DATA_ERP_RATES_PATH = "ltadata/erp_rates";
    String LTA_DATA_ESTIMATED_TRAVEL_TIMES_PATH = "ltadata/estimated_travel_times";
    String LTA_DATA_TRAFFIC_IMAGES2_PATH = "ltadata/traffic_images3";
    String LTA_DATA_TRAFFIC_INCIDENTS_PATH = "ltadata/traffic_incidents2";
    String LTA_DATA_TRAFFIC_SPEED_BANDS_PATH = "ltadata/traffic_speed_bands";
    Companion COMPANION = Companion.$$INSTANCE;

    /**
     * The only request with extra headers and a parameter: the region is sent as ?region=value,
     * and Retrofit leaves the parameter out when region is null.
     */
    @GET(LTA_DATA_CARPARK_AVAILABILITY_PATH)
    @Headers({
            "Accept-Encoding: gzip, deflate",
            "Content-Type: application/json;charset=utf-8",
            "Accept: application/json"
    })
    Call<CarparkResponse> getCarparkAvailability(@Query(REGION_PARAMETER) String region);


    /**
     * Takes no parameters; like the calls below it, it sends only Retrofit's default headers.
     */
    @GET(LTA_DATA_ERP_RATES_PATH)
    Call<ErpRatesResponse> getErpRates();

    @GET(LTA_DATA_ESTIMATED_TRAVEL_TIMES_PATH)
    Call<EstTravelTimesResponse> getEstTravelTimes();

    @GET(LTA_DATA_TRAFFIC_IMAGES2_PATH)
    Call<CameraResponse> getTrafficImageList();

    @GET(LTA_DATA_TRAFFIC_INCIDENTS_PATH)
    Call<IncidentResponse> getTrafficIncidents();

    @GET(LTA_DATA_TRAFFIC_SPEED_BANDS_PATH)
    Call<TrafficSpeedBandsResponse> getTrafficSpeedBands();

    /**
     * Static holder that mirrors the interface constants, reachable through COMPANION, which
     * points at its single $$INSTANCE.
     */
    final class Companion {
        public static final String CAMERA_ID_PARAMETER = "cameraId";
        public static final String REGION_PARAMETER = "region";
        public static final String GUID_PARAMETER = "guid";

        public static final String LTA_DATA_SVC_ENDPOINT = "https://traffic-feeds.example/";
        public static final String LTA_DATA_CARPARK_AVAILABILITY_PATH = "ltadata/carpark_availability";
        public static final String LTA_DATA_ERP_RATES_PATH = "ltadata/erp_rates";
        public static final String LTA_DATA_ESTIMATED_TRAVEL_TIMES_PATH = "ltadata/estimated_travel_times";
        public static final String LTA_DATA_TRAFFIC_IMAGES2_PATH = "ltadata/traffic_images3";
        public static final String LTA_DATA_TRAFFIC_INCIDENTS_PATH = "ltadata/traffic_incidents2";
        public static final String LTA_DATA_TRAFFIC_SPEED_BANDS_PATH = "ltadata/traffic_speed_bands";

        private Companion() {
        }

        static final Companion $$INSTANCE = new Companion();
    }
}
