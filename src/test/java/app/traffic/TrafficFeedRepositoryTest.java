/*
 * Exercises the traffic feed repository under Robolectric against local feed servers that serve
 * fixture folders. Each load test points the endpoint preference at a server, runs a load on a
 * worker thread while the main looper is pumped, then checks both the returned list and what the
 * repository has stored. The rule tests call the static converters directly to pin down how car
 * park, incident and speed band records become Incident rows. Servers started by a test are kept
 * in a per-instance list and stopped after it, so every test gets fresh servers and its own
 * temporary feed folder.
 */
package app.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.TrafficImage;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem;
import com.mivalix.trafmon.singapore.model.webdata.incident.ValueItem;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsValueItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.image.ImageUtils;
import app.image.UiUtils;
import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficFeedRepositoryTest {

    /**
     * Fixture folder expected to hold ltadata feeds with four incidents, three car parks and two
     * speed bands, plus images/1701.png; several tests assert those exact counts.
     */
    private static final File FEEDS = new File("/work/main/feeds");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * Filled only by serve(); JUnit builds a new instance per test, so this holds only the current
     * test's servers.
     */
    private final List<FeedServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        context = App.companion.getInstance();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a server left running cannot hold its port into the next
        // test.
        for (FeedServer s : servers) {
            s.stop();
        }
    }

    // ---- helpers ----

    private FeedServer serve(File folder) throws Exception {
        // The server is registered before it is returned, so tearDown always stops it.
        FeedServer server = FeedServer.start(folder, 0);
        servers.add(server);
        return server;
    }

    private TrafficFeedRepository repositoryFor(FeedServer server) {
        // Feed paths such as ltadata/... are appended to this base, so a missing trailing slash
        // would merge the host part with the path.
        String base = server.getBaseUrl();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // The endpoint is stored before the repository is constructed; every test in this class
        // follows that order.
        UiUtils.instance.putPreference(context, "trafmonPrefs", TrafficFeedRepository.PREF_FEED_ENDPOINT, base);
        return new TrafficFeedRepository(context);
    }

    private static String baseUrl(FeedServer server) {
        String base = server.getBaseUrl();
        return base.endsWith("/") ? base : base + "/";
    }

    /** Runs a blocking load off the main thread while pumping the main looper. */
    private static <T> T runLoad(Callable<T> load) throws Exception {
        // Both slots are written by the worker and read only after it has ended or the deadline
        // has passed; a load that returns null leaves result null, which the malformed-endpoint
        // test relies on.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                // Any Throwable is kept, including assertion errors and runtime failures, so that
                // it can be rethrown on the test thread below.
                result.set(load.call());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        t.start();
        // Thirty-second cap; a load that hangs trips the assertFalse below instead of blocking the
        // test run.
        long deadline = System.currentTimeMillis() + 30_000;
        while (t.isAlive() && System.currentTimeMillis() < deadline) {
            // Runs whatever is queued on the paused Robolectric main looper, so a load that waits
            // on work posted there can finish; join(20) then waits briefly before polling again.
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        assertFalse("load did not finish in time", t.isAlive());
        if (error.get() != null) {
            // Wrapped so the test fails with the worker's original exception as the cause.
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    private File ltadataFolder() throws Exception {
        // Each test gets its own temporary root with an ltadata subfolder, matching the path the
        // repository requests.
        File root = tmp.newFolder("feeds");
        assertTrue(new File(root, "ltadata").mkdirs());
        return root;
    }

    private static void write(File root, String name, String json) throws Exception {
        // Overwrites an existing file, which lets a test swap a feed's content between two loads
        // on the same server.
        Files.write(new File(new File(root, "ltadata"), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String expectedPubDate(String feedDate) throws Exception {
        String format = App.companion.getInstance().getString(R.string.feed_pubdate_format);
        // SimpleDateFormat's Z pattern takes a numeric offset rather than a literal Z, so a
        // trailing Z becomes -0000 before parsing; Date.toString() then gives the string the tests
        // compare against getPublished().
        return new SimpleDateFormat(format, Locale.US).parse(feedDate.replaceAll("Z$", "-0000")).toString();
    }

    private static List<String> titles(List<Incident> list) {
        List<String> out = new ArrayList<>();
        for (Incident i : list) {
            out.add(i.getTitle());
        }
        // Sorted so that two lists can be compared by their titles regardless of the order in
        // which rows were loaded or stored.
        Collections.sort(out);
        return out;
    }

    private static Incident byTextId(List<Incident> list, String textId) {
        for (Incident i : list) {
            if (i.getTextId().equals(textId)) {
                return i;
            }
        }
        // Fails the test rather than returning null, so a missing row shows which textId was
        // expected and what the list held.
        throw new AssertionError("no incident " + textId + " in " + list);
    }

    private TrafficFeedRepository plainRepository() {
        // These tests call only the static converters and start no load against this endpoint.
        UiUtils.instance.putPreference(context, "trafmonPrefs", TrafficFeedRepository.PREF_FEED_ENDPOINT,
                "http://127.0.0.1:1/");
        return new TrafficFeedRepository(context);
    }

    // ---- refresh of each feed kind from a local server ----

    @Test
    public void loadTrafficIncidents_storesAndReturnsIncidentsFromFeed() throws Exception {
        TrafficFeedRepository repo = repositoryFor(serve(FEEDS));

        // The load result is compared with what getIncidents() then reads back, so both the
        // returned list and the stored copy are checked.
        List<Incident> loaded = runLoad(() -> repo.loadTrafficIncidents(0));

        assertEquals(4, loaded.size());
        Incident first = byTextId(loaded, "1");
        assertEquals("Accident", first.getTitle());
        assertEquals("Accident", first.getCategory());
        assertEquals("PIE (towards Changi) after Adam Rd Exit", first.getAddress());
        assertEquals("1.3175", first.getLat());
        assertEquals("103.8117", first.getLng());
        assertEquals(expectedPubDate("2026-12-15T08:00:00Z"), first.getPublished());
        assertEquals("Tampines Ave 10", byTextId(loaded, "3").getAddress());

        List<Incident> stored = repo.getIncidents();
        assertEquals(titles(loaded), titles(stored));
        assertEquals("Nicoll Highway (towards ECP) at Republic Ave", byTextId(stored, "2").getAddress());
    }

    @Test
    public void loadCarparkAvailability_storesAndReturnsCarparksForRegion() throws Exception {
        TrafficFeedRepository repo = repositoryFor(serve(FEEDS));

        List<Incident> loaded = runLoad(() -> repo.loadCarparkAvailability("north"));

        // Each car park becomes one row, with the available lot count in the title and a band in
        // the category.
        assertEquals(3, loaded.size());
        Incident suntec = byTextId(loaded, "1");
        assertEquals("1104 available car parking lots", suntec.getTitle());
        assertEquals("Available car parking lots > 50", suntec.getCategory());
        assertEquals("Suntec City, Marina", suntec.getAddress());
        assertEquals("1.29375", suntec.getLat());
        assertEquals("103.85718", suntec.getLng());
        assertEquals(expectedPubDate("2026-12-15T08:05:00Z"), suntec.getPublished());
        assertEquals("Available car parking lots 1 < 20", byTextId(loaded, "2").getCategory());
        assertEquals("Available heavy vehicle parking lots 0", byTextId(loaded, "3").getCategory());

        List<Incident> stored = repo.getIncidents();
        assertEquals(3, stored.size());
        assertEquals("Ngee Ann City, Orchard", byTextId(stored, "2").getAddress());
        assertEquals("Spooner Road Off", byTextId(stored, "3").getAddress());
    }

    @Test
    public void loadCarparkAvailability_usesRegionSpecificFileWhenServed() throws Exception {
        File root = ltadataFolder();
        // A region-specific file with one record and a generic file with none are both served;
        // getting one row back shows the north file is used over the generic one.
        write(root, "carpark_availability-north.json", "{\"pubDate\":\"2026-12-15T08:00:00Z\",\"value\":["
                + "{\"CarParkID\":\"9\",\"Area\":\"Woodlands\",\"Development\":\"Causeway Point\","
                + "\"Location\":\"1.436 103.786\",\"AvailableLots\":30,\"LotType\":\"Y\",\"Agency\":\"LTA\"}]}");
        write(root, "carpark_availability.json", "{\"pubDate\":\"2026-12-15T08:00:00Z\",\"value\":[]}");
        TrafficFeedRepository repo = repositoryFor(serve(root));

        List<Incident> loaded = runLoad(() -> repo.loadCarparkAvailability("north"));

        assertEquals(1, loaded.size());
        assertEquals("Causeway Point, Woodlands", loaded.get(0).getAddress());
        // Thirty lots of type Y land in the motorcycle 20 < 50 band; the address is the
        // development followed by the area, comma-separated.
        assertEquals("Available motorcycle parking lots 20 < 50", loaded.get(0).getCategory());
        assertEquals(1, repo.getIncidents().size());
    }

    @Test
    public void loadSpeedBands_storesAndReturnsSpeedBandIncidents() throws Exception {
        TrafficFeedRepository repo = repositoryFor(serve(FEEDS));

        // Speed band rows take their position from the first coordinate pair of the record's
        // location, and the description joins band, speed range, road name and road category.
        List<Incident> loaded = runLoad(repo::loadSpeedBands);

        assertEquals(2, loaded.size());
        Incident kent = byTextId(loaded, "1");
        assertEquals("Traffic speed 10 - 19 kmh", kent.getTitle());
        assertEquals("Traffic speed band 2", kent.getCategory());
        assertEquals("KENT ROAD", kent.getAddress());
        assertEquals("1.3170142376560023", kent.getLat());
        assertEquals("103.85298052044503", kent.getLng());
        assertEquals("Traffic speed band 2 (10 - 19 kmh) on KENT ROAD (Small roads)", kent.getDescription());
        Incident bukit = byTextId(loaded, "2");
        assertEquals("Traffic speed 70+ kmh", bukit.getTitle());
        assertEquals("Traffic speed band 8 (70+ kmh) on BUKIT TIMAH ROAD (Arterial roads)", bukit.getDescription());

        List<Incident> stored = repo.getIncidents();
        assertEquals(titles(loaded), titles(stored));
        assertEquals("BUKIT TIMAH ROAD", byTextId(stored, "2").getAddress());
    }

    @Test
    public void loadReplacesRowsWrittenByAnotherFeedKind() throws Exception {
        TrafficFeedRepository repo = repositoryFor(serve(FEEDS));
        // The incident load fills the store with four rows first, so the later count of two shows
        // the speed band load replaced them rather than adding to them.
        runLoad(() -> repo.loadTrafficIncidents(0));

        runLoad(repo::loadSpeedBands);

        List<Incident> stored = repo.getIncidents();
        assertEquals(2, stored.size());
        assertEquals("KENT ROAD", byTextId(stored, "1").getAddress());
        assertEquals("BUKIT TIMAH ROAD", byTextId(stored, "2").getAddress());
    }

    @Test
    public void emptyResponse_keepsStoredRows() throws Exception {
        File root = ltadataFolder();
        // Copies the fixture into a temporary folder so that the same feed file can later be
        // overwritten with an empty value array.
        write(root, "traffic_incidents2.json", new String(Files.readAllBytes(
                new File(FEEDS, "ltadata/traffic_incidents2.json").toPath()), StandardCharsets.UTF_8));
        TrafficFeedRepository repo = repositoryFor(serve(root));
        runLoad(() -> repo.loadTrafficIncidents(0));
        List<String> before = titles(repo.getIncidents());
        assertEquals(4, before.size());

        write(root, "traffic_incidents2.json", "{\"pubDate\":\"2026-12-15T09:00:00Z\",\"value\":[]}");
        // A feed with no records returns an empty list but leaves the four stored rows untouched.
        List<Incident> loaded = runLoad(() -> repo.loadTrafficIncidents(0));

        assertTrue(loaded.isEmpty());
        assertEquals(before, titles(repo.getIncidents()));
    }

    @Test
    public void serverError_keepsStoredRowsAndReturnsEmpty() throws Exception {
        File root = ltadataFolder();
        write(root, "traffic_speed_bands.json", new String(Files.readAllBytes(
                new File(FEEDS, "ltadata/traffic_speed_bands.json").toPath()), StandardCharsets.UTF_8));
        TrafficFeedRepository repo = repositoryFor(serve(root));
        runLoad(repo::loadSpeedBands);
        // After deletion the server has no file for this path, so the second load meets a failed
        // request.
        assertTrue(new File(root, "ltadata/traffic_speed_bands.json").delete());

        List<Incident> loaded = runLoad(repo::loadSpeedBands);

        // The failed request returns an empty list while the two rows stored by the first load
        // remain.
        assertTrue(loaded.isEmpty());
        assertEquals(2, repo.getIncidents().size());
    }

    @Test
    public void malformedEndpointSetting_loadsReportFailureWithoutWaiting() throws Exception {
        // A value with no scheme or host; the three feed loads then return null and the image load
        // returns an empty list, each within runLoad's deadline.
        UiUtils.instance.putPreference(context, "trafmonPrefs", TrafficFeedRepository.PREF_FEED_ENDPOINT, "no endpoint");
        TrafficFeedRepository repo = new TrafficFeedRepository(context);

        assertNull(runLoad(() -> repo.loadTrafficIncidents(0)));
        assertNull(runLoad(() -> repo.loadCarparkAvailability("north")));
        assertNull(runLoad(repo::loadSpeedBands));
        assertTrue(runLoad(repo::loadTrafficImages).isEmpty());
    }

    // ---- camera image ----

    @Test
    public void processImage_fetchesScalesStoresAndReadsBack() throws Exception {
        FeedServer server = serve(FEEDS);
        TrafficFeedRepository repo = repositoryFor(server);
        // Only the camera id and image URL are set; the image stream and creation date start as
        // null and processImage fills them in.
        TrafficImage image = new TrafficImage(0, "1701", 1.2966, 103.8547,
                baseUrl(server) + "images/1701.png", null, null);

        TrafficImage result = runLoad(() -> repo.processImage(image));

        assertNotNull(result.getImageStream());
        assertNotNull(result.getCreateDate());
        TrafficImage stored = repo.getTrafficImage("1701");
        assertNotNull(stored);
        assertEquals("1701", stored.getCameraId());
        assertNotNull(stored.getImageStream());
        // The stored stream is base64 that decodes to an 800 by 450 bitmap, so the fetched image
        // is scaled before it is stored.
        Bitmap bitmap = ImageUtils.instance.decodeBase64Image(stored.getImageStream());
        assertNotNull(bitmap);
        assertEquals(800, bitmap.getWidth());
        assertEquals(450, bitmap.getHeight());
    }

    @Test
    public void processImage_missingImage_storesNothing() throws Exception {
        FeedServer server = serve(FEEDS);
        TrafficFeedRepository repo = repositoryFor(server);
        TrafficImage image = new TrafficImage(0, "9999", 1.0, 103.0,
                baseUrl(server) + "images/missing.png", null, null);

        TrafficImage result = runLoad(() -> repo.processImage(image));

        // When the URL does not resolve to an image, the stream stays null and nothing is stored
        // under the camera id.
        assertEquals(null, result.getImageStream());
        assertEquals(null, repo.getTrafficImage("9999"));
    }

    // ---- rules: car park conversion ----

    @Test
    public void carparkConversion_lotTypesAvailabilityBandsAndLocation() {
        TrafficFeedRepository repo = plainRepository();

        // Lot type "h" in lower case still maps to heavy vehicles, and an empty area leaves the
        // address as the development name alone.
        Incident heavy = TrafficFeedRepository.toCarparkIncident(repo, "1", "pub",
                new CarparkValueItem("1", "", "Depot", "1.1 103.1", 0, "h", "HDB"));
        assertEquals("0 available heavy vehicle parking lots", heavy.getTitle());
        assertEquals("Available heavy vehicle parking lots 0", heavy.getCategory());
        assertEquals("Depot", heavy.getAddress());
        assertEquals("1.1", heavy.getLat());
        assertEquals("103.1", heavy.getLng());
        assertEquals("pub", heavy.getPublished());
        assertEquals("1", heavy.getTextId());
        assertEquals("0 HDB heavy vehicle parking lots available at Depot", heavy.getDescription());

        // Band edges traced: 1 and 19 fall in 1 < 20, 21 and 50 in 20 < 50, and 51 in > 50. The
        // unlisted type Q counts as car lots, and -3 lots yields the 0 band, the same as zero.
        assertEquals("Available motorcycle parking lots 1 < 20", TrafficFeedRepository.toCarparkIncident(repo, "2", "p",
                new CarparkValueItem("2", "A", "D", "1 2", 1, "Y", "LTA")).getCategory());
        assertEquals("Available car parking lots 1 < 20", TrafficFeedRepository.toCarparkIncident(repo, "3", "p",
                new CarparkValueItem("3", "A", "D", "1 2", 19, "C", "LTA")).getCategory());
        assertEquals("Available car parking lots 20 < 50", TrafficFeedRepository.toCarparkIncident(repo, "4", "p",
                new CarparkValueItem("4", "A", "D", "1 2", 21, "Q", "LTA")).getCategory());
        assertEquals("Available car parking lots 20 < 50", TrafficFeedRepository.toCarparkIncident(repo, "5", "p",
                new CarparkValueItem("5", "A", "D", "1 2", 50, "C", "LTA")).getCategory());
        assertEquals("Available car parking lots > 50", TrafficFeedRepository.toCarparkIncident(repo, "6", "p",
                new CarparkValueItem("6", "A", "D", "1 2", 51, "C", "LTA")).getCategory());
        assertEquals("Available car parking lots 0", TrafficFeedRepository.toCarparkIncident(repo, "7", "p",
                new CarparkValueItem("7", "A", "D", "1 2", -3, "C", "LTA")).getCategory());
    }

    @Test
    public void carparkConversion_emptyLocationFallsBackToDevelopmentName() {
        TrafficFeedRepository repo = plainRepository();

        // An empty location sends the converter to a lookup by development name; a known name
        // yields fixed coordinates, as strings with seven decimals.
        Incident spooner = TrafficFeedRepository.toCarparkIncident(repo, "1", "p",
                new CarparkValueItem("1", "", "Blk 1 Spooner Road Off", "", 5, "C", "HDB"));
        assertEquals("1.2756580", spooner.getLat());
        assertEquals("103.8310635", spooner.getLng());

        Incident lavender = TrafficFeedRepository.toCarparkIncident(repo, "2", "p",
                new CarparkValueItem("2", "Kallang", "serangoon rd/lavender", "", 5, "C", "HDB"));
        assertEquals("1.3173450", lavender.getLat());
        assertEquals("103.8597836", lavender.getLng());
        // With an area present the address is development, a comma, then area, even when
        // coordinates came from the lookup.
        assertEquals("serangoon rd/lavender, Kallang", lavender.getAddress());

        Incident unknown = TrafficFeedRepository.toCarparkIncident(repo, "3", "p",
                new CarparkValueItem("3", null, "Nowhere", "", 5, "C", "HDB"));
        // With no match both coordinates are empty strings, and a null area leaves only the
        // development in the address.
        assertEquals("", unknown.getLat());
        assertEquals("", unknown.getLng());
        assertEquals("Nowhere", unknown.getAddress());
    }

    // ---- rules: incident message parsing ----

    @Test
    public void incidentParsing_regionAfterOnOrIn_elseUnknown() {
        TrafficFeedRepository repo = plainRepository();

        // The int 7 becomes textId "7", and the type supplies both title and category while the
        // full message is kept as the description.
        Incident on = TrafficFeedRepository.toIncident(repo, 7, "pub",
                new ValueItem("Accident", 1.5, 103.5, "(12/3)14:05 Accident on PIE. Avoid lane 1."));
        assertEquals("PIE", on.getAddress());
        assertEquals("7", on.getTextId());
        assertEquals("Accident", on.getTitle());
        assertEquals("Accident", on.getCategory());
        assertEquals("pub", on.getPublished());
        assertEquals("(12/3)14:05 Accident on PIE. Avoid lane 1.", on.getDescription());
        assertEquals("1.5", on.getLat());
        assertEquals("103.5", on.getLng());

        // The address is the text after a whole word "on" or "in" up to the following period; "in
        // Tampines Ave 10." gives "Tampines Ave 10".
        assertEquals("Tampines Ave 10", TrafficFeedRepository.toIncident(repo, 1, "p",
                new ValueItem("Vehicle breakdown", 1.0, 2.0, "(1/1)00:00 Vehicle breakdown in Tampines Ave 10.")).getAddress());
        assertEquals("Unknown", TrafficFeedRepository.toIncident(repo, 1, "p",
                new ValueItem("Heavy Traffic", 1.0, 2.0, "(15/12)07:55 Heavy traffic")).getAddress());
        // Without the leading bracketed date and time, even a message with "on PIE" gives Unknown.
        assertEquals("Unknown", TrafficFeedRepository.toIncident(repo, 1, "p",
                new ValueItem("Accident", 1.0, 2.0, "Accident on PIE without a time stamp.")).getAddress());
        // "on" must be a whole word: "Construction" does not split
        assertEquals("Unknown", TrafficFeedRepository.toIncident(repo, 1, "p",
                new ValueItem("Roadwork", 1.0, 2.0, "(2/2)10:10 Construction works.")).getAddress());
    }

    // ---- rules: speed band mapping ----

    @Test
    public void speedBandMapping_bandsAndRoadCategories() {
        TrafficFeedRepository repo = plainRepository();
        // Bands one to seven map to ten-kilometre ranges; band 3, for example, gives 20 - 29.
        String[] ranges = {"0 - 9", "10 - 19", "20 - 29", "30 - 39", "40 - 49", "50 - 59", "60 - 69"};
        for (int band = 1; band <= 7; band++) {
            Incident i = TrafficFeedRepository.toSpeedBandIncident(repo, "1",
                    new TrafficSpeedBandsValueItem("A", null, null, "R", "L", band, "1 2 3 4"));
            assertEquals("Traffic speed " + ranges[band - 1] + " kmh", i.getTitle());
        }
        // Zero, negative and eight all give the 70+ title, so any value outside one to seven is
        // treated as the top band.
        for (int band : new int[]{0, -1, 8}) {
            assertEquals("Traffic speed 70+ kmh", TrafficFeedRepository.toSpeedBandIncident(repo, "1",
                    new TrafficSpeedBandsValueItem("A", null, null, "R", "L", band, "1 2")).getTitle());
        }

        // Category letters are matched without regard to case ("b" works); an unknown letter or
        // null gives No road category.
        String[][] categories = {{"A", "Expressways"}, {"b", "Major arterial roads"}, {"C", "Arterial roads"},
                {"D", "Minor arterial roads"}, {"E", "Small roads"}, {"F", "Slip roads"}, {"Z", "No road category"},
                {null, "No road category"}};
        for (String[] c : categories) {
            Incident i = TrafficFeedRepository.toSpeedBandIncident(repo, "4",
                    new TrafficSpeedBandsValueItem(c[0], null, null, "ORCHARD ROAD", "L", 3, "1.30 103.83 1.31 103.84"));
            assertEquals("Traffic speed band 3 (20 - 29 kmh) on ORCHARD ROAD (" + c[1] + ")", i.getDescription());
            assertEquals("1.30", i.getLat());
            assertEquals("103.83", i.getLng());
            assertEquals("ORCHARD ROAD", i.getAddress());
            assertEquals("4", i.getTextId());
        }
    }

    // ---- rules: pubDate parsing ----

    @Test
    public void pubDateParsing_feedDateFormatted_unparseableGivesEmpty() throws Exception {
        File root = ltadataFolder();
        write(root, "traffic_incidents2.json", "{\"pubDate\":\"2026-01-02T03:04:05Z\",\"value\":["
                + "{\"Type\":\"Accident\",\"Latitude\":1.0,\"Longitude\":2.0,\"Message\":\"(2/1)03:00 Accident on AYE.\"}]}");
        // An unparseable pubDate does not drop the record; the row is kept with an empty published
        // string.
        write(root, "carpark_availability.json", "{\"pubDate\":\"not a date\",\"value\":["
                + "{\"CarParkID\":\"1\",\"Area\":\"\",\"Development\":\"X\",\"Location\":\"1 2\","
                + "\"AvailableLots\":3,\"LotType\":\"C\",\"Agency\":\"LTA\"}]}");
        TrafficFeedRepository repo = repositoryFor(serve(root));

        List<Incident> incidents = runLoad(() -> repo.loadTrafficIncidents(0));
        assertEquals(1, incidents.size());
        // The expected value is built from a fixed pattern with the Z already replaced by -0000,
        // rather than from the resource format used by expectedPubDate.
        String expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .parse("2026-01-02T03:04:05-0000").toString();
        assertEquals(expected, incidents.get(0).getPublished());

        // No east-specific file is served, so this region reads the generic car park file written
        // above.
        List<Incident> carparks = runLoad(() -> repo.loadCarparkAvailability("east"));
        assertEquals(1, carparks.size());
        assertEquals("", carparks.get(0).getPublished());
    }

    @Test
    public void pubDateParsing_formatDateHandlesOffsetAndBadInput() throws Exception {
        String format = context.getString(R.string.feed_pubdate_format);
        // The +0800 and -0000 inputs name the same instant, eight hours apart on the clock, so
        // both must format to this one string.
        String expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .parse("2026-12-15T16:00:00+0800").toString();
        assertEquals(expected, UiUtils.instance.formatDate("2026-12-15T16:00:00+0800", format));
        assertEquals(expected, UiUtils.instance.formatDate("2026-12-15T08:00:00-0000", format));
        // A string in another layout and a null input both give an empty string instead of
        // throwing.
        assertEquals("", UiUtils.instance.formatDate("15/12/2026", format));
        assertEquals("", UiUtils.instance.formatDate(null, format));
    }
}
