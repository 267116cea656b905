/*
 * Gives one access point to the traffic feeds: it builds a single HTTP service from a
 * preference-backed base URL, runs the four feed requests, and keeps results in local
 * repositories. Each load method creates a fresh list and a two-party CyclicBarrier, enqueues the
 * request with a callback that fills that list, then blocks until the callback reaches the
 * barrier, so the calling thread must not be the one that delivers callbacks. Callbacks reach the
 * private converters through the static to... methods, which map raw feed items to Incident or
 * TrafficImage values. The carpark, incident and speed band loaders share one incident store and
 * replace its whole contents whenever their reply holds items, so only the latest non-empty load
 * stays stored. One shared instance is created lazily by the synchronized Companion.getOrCreate.
 */
package app.traffic;

import java.util.concurrent.BrokenBarrierException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import android.content.Context;
import android.graphics.Bitmap;
import app.camera.CameraLoader;
import app.camera.CameraRepository;
import app.camera.CameraStore;
import app.camera.CameraSync;
import app.camera.IncidentRepository;
import app.camera.IncidentStoreStub;
import app.camera.TrafficImageRepository;
import app.image.ImageUtils;
import app.image.UiUtils;
import com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera;
import com.mivalix.trafmon.singapore.model.webdata.TrafficImage;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.CameraResponse;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.ImageValueItem;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkResponse;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem;
import com.mivalix.trafmon.singapore.model.webdata.incident.IncidentResponse;
import com.mivalix.trafmon.singapore.model.webdata.incident.ValueItem;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsResponse;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsValueItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrafficFeedRepository {
	public static final TrafficFeedRepository.Companion Companion = new TrafficFeedRepository.Companion(
			null);
	private static final String TAG = TrafficFeedRepository.class.getSimpleName();
	/**
	 * Set through setInstance, which getOrCreate calls when it finds this null.
	 */
	private static TrafficFeedRepository instance;
	/**
	 * Stored incidents; each of the three incident-type loaders clears and refills it when its
	 * reply holds items.
	 */
	private final IncidentRepository incidents;
	private final CameraRepository cameras;
	/**
	 * Stored camera images, which processImage keeps at one per camera by deleting before
	 * inserting.
	 */
	private final TrafficImageRepository images;
	private final CameraStore cameraStore;
	private final CameraLoader cameraLoader;
	private final CameraSync cameraSync;
	private final IncidentStoreStub incidentStore;
	/**
	 * Not final, because the constructor assigns it inside a try that may leave it unset.
	 */
	private FeedServiceProxy service;
	/**
	 * Set by the three incident-type loaders to the first stored item's published text or, after
	 * an empty reply, the current time.
	 */
	private String lastPublished;

	public TrafficFeedRepository(final Context context) {
		super();
		this.incidents = new IncidentRepository(context);
		this.cameras = new CameraRepository(context);
		this.images = new TrafficImageRepository(context);
		this.cameraStore = new CameraStore(context);
		this.cameraLoader = new CameraLoader(context);
		this.cameraSync = new CameraSync(context);
		this.incidentStore = new IncidentStoreStub(context);

		// If building the client or service throws, for example on a malformed endpoint setting,
		// service stays null. The loaders then send no request and report the failure.
		try {
			// Read and connect timeouts are both 60 seconds, so a stalled server keeps a waiting
			// loader blocked up to these limits before the failure callback runs.
			final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			final TimeUnit unit = TimeUnit.SECONDS;
			final OkHttpClient client = builder.readTimeout(60L, unit).connectTimeout(60L, unit).build();
			// Gson turns the JSON replies into the response model classes named in the service
			// interface.
			this.service = new Retrofit.Builder().baseUrl(endpoint(context)).client(client).addConverterFactory(GsonConverterFactory.create()).build()
					.create(FeedServiceProxy.class);
		} catch (final Exception ignored) {
		}
	}

	/** The endpoint setting that points the feeds at another server, such as a local one. */
	public static final String PREF_FEED_ENDPOINT = "prefFeedEndpoint";

	/**
	 * Reads the base URL from the trafmonPrefs preferences, falling back to the built-in service
	 * endpoint when the setting is absent; the value is cast to String.
	 */
	private static String endpoint(final Context context) {
		return (String) UiUtils.instance.getPreference(context, "trafmonPrefs", PREF_FEED_ENDPOINT,
				FeedServiceProxy.LTA_DATA_SVC_ENDPOINT);
	}

	/** Kotlin callers reach the Companion's getOrCreate through this. */
	public static TrafficFeedRepository getOrCreate(final Context context) {
		return Companion.getOrCreate(context);
	}

	public static final TrafficFeedRepository getInstance() {
		return TrafficFeedRepository.instance;
	}

	public static final void setInstance(final TrafficFeedRepository instance) {
		TrafficFeedRepository.instance = instance;
	}

	// Static entry points that let the response callbacks reach the private converters
	public static final TrafficImage toTrafficImage(
			final TrafficFeedRepository repository,
			final ImageValueItem imageItem) {
		return repository.buildTrafficImage(imageItem);
	}

	public static final Incident toCarparkIncident(
			final TrafficFeedRepository repository, final String id,
			final String pubDate,
			final CarparkValueItem carpark) {
		return repository.buildCarparkIncident(id, pubDate, carpark);
	}

	public static final Incident toIncident(
			final TrafficFeedRepository repository, final int id, final String pubDate,
			final ValueItem incident) {
		return repository.buildIncident(id, pubDate, incident);
	}

	public static final Incident toSpeedBandIncident(
			final TrafficFeedRepository repository, final String id,
			final TrafficSpeedBandsValueItem item) {
		return repository.buildSpeedBandIncident(id, item);
	}

	// Default-argument bridge: bit 0 of mask replaces region with 0
	public static List loadTrafficIncidents$default(final TrafficFeedRepository repository,
			final int region, final int mask, final Object marker) {
		// Any mask bit other than bit 0 is ignored, and marker is unused.
		return repository.loadTrafficIncidents((mask & 1) != 0 ? 0 : region);
	}

	/**
	 * Copies camera id, position and image link from a feed item into a new TrafficImage with 0 as
	 * its first value; image data and create date stay null until processImage fills them. A null
	 * camera id or link throws, and a null latitude or longitude throws on unboxing.
	 */
	private TrafficImage buildTrafficImage(
			ImageValueItem imageItem) {
		final String cameraId = imageItem.getCameraID();
		Intrinsics.checkNotNull(cameraId);
		final double latitude = imageItem.getLatitude().doubleValue();
		final double longitude = imageItem.getLongitude().doubleValue();
		final String imageLink = imageItem.getImageLink();
		Intrinsics.checkNotNull(imageLink);
		return new TrafficImage(0L, cameraId, latitude, longitude,
				imageLink, null, null);
	}

	/**
	 * id becomes the incident id. The callback passes the item's 1-based position in the
	 * response.
	 */
	private Incident buildCarparkIncident(final String id,
			final String pubDate, final CarparkValueItem carpark) {
		List coordinates;
		final CharSequence location = carpark.getLocation();
		Intrinsics.checkNotNull(location);
		// A location such as "a   b" splits on the run of spaces into ["a", "b"], giving the two
		// coordinate texts.
		if (location.length() > 0) {
			coordinates = new Regex(" +").split(carpark.getLocation(), 0);
		} else {
			final String development = carpark.getDevelopment();
			Intrinsics.checkNotNull(development);
			// Carparks without a location get fixed coordinates by name
			if (StringsKt.endsWith(development, "Spooner Road Off", true)) {
				coordinates = CollectionsKt.listOf("1.2756580", "103.8310635");
			} else if (StringsKt.endsWith(carpark.getDevelopment(), "Serangoon Rd/Lavender", true)) {
				coordinates = CollectionsKt.listOf("1.3173450", "103.8597836");
			} else {
				coordinates = CollectionsKt.listOf("", "");
			}
		}

		final String lot = carpark.getLotType();
		Intrinsics.checkNotNull(lot);
		// Lot codes are compared after upper-casing, so "h" and "H" both give Heavy vehicle, and
		// any code other than H or Y counts as Car.
		final String lotCode = lot.toUpperCase();
		Intrinsics.checkNotNullExpressionValue(lotCode, "this as String).toUpperCase()");
		String lotType;
		if (Intrinsics.areEqual(lotCode, "H")) {
			lotType = "Heavy vehicle";
		} else if (Intrinsics.areEqual(lotCode, "Y")) {
			lotType = "Motorcycle";
		} else {
			lotType = "Car";
		}

		final Integer avail = carpark.getAvailableLots();
		Intrinsics.checkNotNull(avail);
		final String lotRange;
		// IntRange includes both ends and the checks run in order, so 20 lands in "1 < 20", 21 to
		// 50 in "20 < 50", and 51 or more in "> 50".
		if (avail < 1) {
			lotRange = "0";
		} else if ((new IntRange(1, 20)).contains(carpark.getAvailableLots())) {
			lotRange = "1 < 20";
		} else if ((new IntRange(20, 50)).contains(carpark.getAvailableLots())) {
			lotRange = "20 < 50";
		} else {
			lotRange = "> 50";
		}

		String place;
		// The area is appended only when present and non-empty, giving "Development, Area";
		// otherwise the development alone is used.
		if (carpark.getArea() != null && carpark.getArea().length() != 0) {
			place = carpark.getDevelopment() + ", " + carpark.getArea();
		} else {
			place = carpark.getDevelopment();
		}

		// For 12 car lots the title is "12 available car parking lots", the summary "Available car
		// parking lots 1 < 20", and the detail "12 <agency> car parking lots available at
		// <place>".
		final String lotCount = String.valueOf(carpark.getAvailableLots());
		final String lowerLotType = lotType.toLowerCase();
		Intrinsics.checkNotNullExpressionValue(lowerLotType, "this as String).toLowerCase()");
		// With 0 car lots, the title reads "0 available car parking lots" and summary ends in
		// "0".
		final String title = lotCount + " available " + lowerLotType + " parking lots";
		final String summary = "Available " + lotType.toLowerCase()
				+ " parking lots " + lotRange;
		// The place becomes the incident's address; String.valueOf turns a null place into the
		// text "null".
		final String address = String.valueOf(place);
		final String detail = String.valueOf(carpark.getAvailableLots()) + " "
				+ carpark.getAgency() + " " + lotType.toLowerCase() + " parking lots available at " + place;
		// coordinates must hold at least two entries, because both coordinate fields are read from it.
		return new Incident(0, id, title, summary, pubDate, detail,
				(String) coordinates.get(0), (String) coordinates.get(1), address, UiUtils.instance
				.objectToJson(carpark));
	}

	/**
	 * id becomes the incident id and pubDate the feed's publish time. The region stays "Unknown"
	 * when the message does not match the pattern or has no "on"/"in".
	 */
	private Incident buildIncident(final int id,
			final String pubDate, final ValueItem incident) {
		// Messages look like "(day/month)hour:minute text"
		final Matcher matcher = Pattern.compile(
				"^[(](\\d+)/(\\d+)[)](\\d+):(\\d+) (.+$)").matcher(incident.getMessage());
		Date eventDate = new Date();
		String region = "Unknown";
		// For "(3/4)14:05 Accident on Main Road. Expect delays" the groups give day 3, month 4,
		// hour 14, minute 5 and the text after the space.
		if (matcher.find()) {
			// The message carries no year, so the current year is used.
			final int year = Calendar.getInstance().get(Calendar.YEAR);
			final String dayText = matcher.group(1);
			Intrinsics.checkNotNullExpressionValue(dayText, "group(1)");
			final int day = Integer.parseInt(dayText);
			final String monthText = matcher.group(2);
			Intrinsics.checkNotNullExpressionValue(monthText, "group(2)");
			// Calendar months start at 0, so month 4 becomes 3.
			final int month = Integer.parseInt(monthText) - 1;
			final String hourText = matcher.group(3);
			Intrinsics.checkNotNullExpressionValue(hourText, "group(3)");
			final int hour = Integer.parseInt(hourText);
			final String minuteText = matcher.group(4);
			Intrinsics.checkNotNullExpressionValue(minuteText, "group(4)");
			final int minute = Integer.parseInt(minuteText);
			final String text = matcher.group(5);
			Intrinsics.checkNotNullExpressionValue(text, "group(5)");
			// Only the first sentence is searched, so in the example "Accident on Main Road" is
			// what gets split.
			final List<String> sentences = new Regex("\\.").split(text, 0);
			if (!sentences.isEmpty()) {
				final CharSequence sentence = sentences.get(0);
				// The place follows the first "on" or "in"
				final List<String> parts = new Regex("\\bon\\b|\\bin\\b").split(sentence, 2);
				if (parts.size() > 1) {
					region = StringsKt.trim(parts.get(1)).toString();
				}
			}

			final Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, hour, minute);
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
			final Date time = cal.getTime();
			Intrinsics.checkNotNullExpressionValue(time, "cal.time");
			eventDate = time;
		}

		Intrinsics.checkNotNullExpressionValue(eventDate.toString(), "with(matcher) {\n        \u2026.toString()\n            }");
		// Title and summary are both the item's type and the full message becomes the detail;
		// latitude and longitude pass through String.valueOf, so a null becomes the text "null".
		final String title = incident.getType();
		Intrinsics.checkNotNull(title);
		final String summary = incident.getType();
		Intrinsics.checkNotNull(summary);
		final String message = incident.getMessage();
		Intrinsics.checkNotNull(message);
		return new Incident(0, String.valueOf(id),
				title, summary, pubDate, message,
				String.valueOf(incident.getLatitude()), String.valueOf(incident.getLongitude()),
				region, UiUtils.instance.objectToJson(incident));
	}

	/**
	 * id is the item's 1-based position in the response. The published time is the current time,
	 * not the feed's.
	 */
	private Incident buildSpeedBandIncident(final String id,
			final TrafficSpeedBandsValueItem item) {
		List location;
		if (item.getLocation() != null) {
			// The limit of 4 yields at most four parts, and only the first two are read, as
			// latitude and longitude.
			location = new Regex(" +").split(item.getLocation(), 4);
		} else {
			location = null;
		}

		String category;
		final Locale locale = Locale.US;
		Intrinsics.checkNotNullExpressionValue(locale, "US");
		// String.valueOf turns a null category into "null", which, like any code outside A to F,
		// falls to the default; upper-casing with Locale.US keeps the match independent of the
		// device locale.
		final String roadCategory = String.valueOf(item.getRoadCategory()).toUpperCase(locale);
		Intrinsics.checkNotNullExpressionValue(roadCategory, "this as String).toUpperCase(locale)");
		switch (roadCategory) {
		case "A":
			category = "Expressways";
			break;
		case "B":
			category = "Major arterial roads";
			break;
		case "C":
			category = "Arterial roads";
			break;
		case "D":
			category = "Minor arterial roads";
			break;
		case "E":
			category = "Small roads";
			break;
		case "F":
			category = "Slip roads";
			break;
		default:
			category = "No road category";
			break;
		}

		final Integer speedBand = item.getSpeedBand();
		Intrinsics.checkNotNull(speedBand);
		String speedRange;
		// Bands 1 to 7 each cover 10 kmh; any other value, including 0 or a negative one, reads
		// "70+".
		switch (speedBand.intValue()) {
		case 1:
			speedRange = "0 - 9";
			break;
		case 2:
			speedRange = "10 - 19";
			break;
		case 3:
			speedRange = "20 - 29";
			break;
		case 4:
			speedRange = "30 - 39";
			break;
		case 5:
			speedRange = "40 - 49";
			break;
		case 6:
			speedRange = "50 - 59";
			break;
		case 7:
			speedRange = "60 - 69";
			break;
		default:
			speedRange = "70+";
			break;
		}

		// For band 3 on road R of category B, the title is "Traffic speed 20 - 29 kmh" and the
		// detail "Traffic speed band 3 (20 - 29 kmh) on R (Major arterial roads)".
		final String title = "Traffic speed " + speedRange + " kmh";
		final String summary = "Traffic speed band " + item.getSpeedBand();
		final String published = (new Date()).toString();
		Intrinsics.checkNotNullExpressionValue(published, "Date().toString()");
		final String detail = "Traffic speed band " + item.getSpeedBand() + " (" + speedRange
				+ " kmh) on " + item.getRoadName() + " (" + category + ")";
		// The location has to be present and hold at least two parts.
		Intrinsics.checkNotNull(location);
		final String latitude = (String) location.get(0);
		final String longitude = (String) location.get(1);
		final String roadName = String.valueOf(item.getRoadName());
		return new Incident(0, id, title, summary, published, detail,
				latitude, longitude, roadName, UiUtils.instance.objectToJson(item));
	}

	/**
	 * Requests carpark availability for region and blocks the calling thread until the callback
	 * has filled the list. Returns null when no request could be made, otherwise the list, which
	 * is empty if the request failed.
	 */
	public final List<Incident> loadCarparkAvailability(
			final String region) {
		Intrinsics.checkNotNullParameter(region, "region");
		final ArrayList<Incident> incidents = new ArrayList<>();
		// Waits here until the callback has filled the list
		final CyclicBarrier barrier = new CyclicBarrier(2);

		try {
			Call<CarparkResponse> call = null;
			// Copied to a local once so the null check and the call use the same reference.
			final FeedServiceProxy service = this.service;
			if (service != null) {
				call = service.getCarparkAvailability(region);
			}

			if (call != null) {
				call.enqueue(new CarparkCallback(barrier, this, incidents));
			} else {
				// No request was sent, so nothing would reach the barrier: null reports the failure.
				return null;
			}

			try {
				barrier.await();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final BrokenBarrierException e) {
				e.printStackTrace();
			}

			String itemDate;
			// An empty reply leaves the stored incidents as they were; a non-empty one replaces
			// all of them, including those from other incident loaders, and records the first
			// item's published text.
			if (incidents.isEmpty()) {
				itemDate = (new Date()).toString();
			} else {
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final Exception ignored) {
		}
		// Exceptions after the call is enqueued are swallowed, so the caller still gets whatever
		// the list holds.
		return incidents;
	}

	/**
	 * Same request, wait and replace flow as loadCarparkAvailability, for the traffic incident
	 * feed.
	 */
	public final List<Incident> loadTrafficIncidents(
			final int region) {
		final ArrayList<Incident> incidents = new ArrayList<>();
		final CyclicBarrier barrier = new CyclicBarrier(2);

		try {
			Call<IncidentResponse> call = null;
			final FeedServiceProxy service = this.service;
			if (service != null) {
				call = service.getTrafficIncidents();
			}

			if (call != null) {
				call.enqueue(new IncidentCallback(barrier, this, incidents));
			} else {
				// No request was sent, so nothing would reach the barrier: null reports the failure.
				return null;
			}

			try {
				barrier.await();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final BrokenBarrierException e) {
				e.printStackTrace();
			}

			String itemDate;
			if (incidents.isEmpty()) {
				itemDate = (new Date()).toString();
			} else {
				// Each item's id is its position, and replacing the whole store keeps ids from
				// different replies from being mixed.
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final Exception ignored) {
		}
		return incidents;
	}

	/**
	 * Downloads the camera image, shrinks it if wider than 800 px, and stores it as Base64 text
	 * with a creation time, replacing any earlier image for the same camera. Returns the same
	 * object, updated when a bitmap was loaded; exceptions are not rethrown.
	 */
	public final TrafficImage processImage(
			final TrafficImage trafficImage) {
		Intrinsics.checkNotNullParameter(trafficImage, "trafficImage");

		try {
			final ImageUtils.Helpers imageUtils = ImageUtils.instance;
			Bitmap bitmap = imageUtils.loadBitmap(trafficImage.getImageUrl());
			// Images wider than 800 px are scaled down to 800 px, keeping the aspect ratio
			if (bitmap != null && bitmap.getWidth() > 800) {
				// For a 1600 x 900 image the scale is 2.0 and the height 450, giving 800 x 450; a
				// fractional height is truncated toward zero.
				final double scale = bitmap.getWidth() / 800.0;
				final int height = (int) (bitmap.getHeight() / scale);
				bitmap = imageUtils.scaleBitmap(bitmap, 800, height);
			}

			if (bitmap != null) {
				final String base64 = imageUtils.toBase64(bitmap);
				this.cameras.findCameraById(trafficImage.getCameraId());
				final String createDate = (new Date()).toString();
				Intrinsics.checkNotNullExpressionValue(createDate, "Date().toString()");
				// Deleting before inserting keeps at most one stored image per camera id, as far
				// as these calls go.
				this.images.deleteByCameraId(trafficImage.getCameraId());
				trafficImage.setImageStream(base64);
				trafficImage.setCreateDate(createDate);
				this.images.insertImage(trafficImage);
			}
			return trafficImage;
		} catch (final Exception exc) {
			return trafficImage;
		}
	}

	/**
	 * Fetches the camera image list and returns it without storing anything; its items carry only
	 * links until processImage downloads and stores a picture.
	 */
	public final List<TrafficImage> loadTrafficImages() {
		final ArrayList<TrafficImage> list = new ArrayList<>();
		final CyclicBarrier barrier = new CyclicBarrier(2);

		try {
			Call<CameraResponse> call = null;
			final FeedServiceProxy service = this.service;
			if (service != null) {
				call = service.getTrafficImageList();
			}

			if (call != null) {
				call.enqueue(new CameraCallback(barrier, this, list));
			} else {
				// No request was sent, so nothing would reach the barrier: the list stays empty.
				return list;
			}

			try {
				barrier.await();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final BrokenBarrierException e) {
				e.printStackTrace();
			}
		} catch (final Exception ignored) {
		}
		return list;
	}

	/**
	 * Same flow as loadCarparkAvailability for the speed band feed; a non-empty reply replaces all
	 * stored incidents, so it also removes stored carpark and traffic incidents.
	 */
	public final List<Incident> loadSpeedBands() {
		final ArrayList<Incident> incidents = new ArrayList<>();
		final CyclicBarrier barrier = new CyclicBarrier(2);

		try {
			Call<TrafficSpeedBandsResponse> call = null;
			final FeedServiceProxy service = this.service;
			if (service != null) {
				call = service.getTrafficSpeedBands();
			}

			if (call != null) {
				call.enqueue(new SpeedBandCallback(barrier, incidents, this));
			} else {
				// No request was sent, so nothing would reach the barrier: null reports the failure.
				return null;
			}

			try {
				barrier.await();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final BrokenBarrierException e) {
				e.printStackTrace();
			}

			String itemDate;
			if (incidents.isEmpty()) {
				itemDate = (new Date()).toString();
			} else {
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final Exception ignored) {
		}
		return incidents;
	}

	/**
	 * Text ids are positions in the last stored reply, so "1" is that reply's first item.
	 */
	public final Incident getIncident(final String textId) {
		Intrinsics.checkNotNullParameter(textId, "textId");
		return this.incidents.findByTextId(textId);
	}

	public final List<Incident> getIncidents() {
		return this.incidents.getAll();
	}

	public final int getIncidentCount() {
		return this.incidents.count();
	}

	public final TrafficCamera getCamera(final String cameraId) {
		Intrinsics.checkNotNullParameter(cameraId, "cameraId");
		return this.cameras.findCameraById(cameraId);
	}

	public final List<TrafficCamera> getCameras() {
		return this.cameras.getAllCameras();
	}

	public final TrafficImage getTrafficImage(final String cameraId) {
		Intrinsics.checkNotNullParameter(cameraId, "cameraId");
		return this.images.findByCameraId(cameraId);
	}

	public static final class Companion {
		private Companion() {
			super();
		}

		public Companion(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Synchronized on the Companion object, so concurrent first calls through here build only
		 * one repository; later calls ignore context and return the existing one.
		 */
		public final synchronized TrafficFeedRepository getOrCreate(final Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			if (TrafficFeedRepository.getInstance() == null) {
				TrafficFeedRepository.setInstance(new TrafficFeedRepository(context));
			}

			final TrafficFeedRepository repository = TrafficFeedRepository.getInstance();
			Intrinsics.checkNotNull(repository);
			return repository;
		}
	}
}
