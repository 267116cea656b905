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

/**
 * Fetches the traffic feeds, converts each record to an Incident or TrafficImage, and writes
 * results to the local repositories. The load methods block the calling thread until a response
 * callback reaches the barrier, so they belong on a background thread.
 */
public final class TrafficFeedRepository {
	public static final app.traffic.TrafficFeedRepository.Companion Companion = new app.traffic.TrafficFeedRepository.Companion(
			null);
	private static final java.lang.String TAG = app.traffic.TrafficFeedRepository.class.getSimpleName();
	/**
	 * Only getOrCreate checks and sets this under a lock. setInstance can replace it at any time.
	 */
	private static app.traffic.TrafficFeedRepository instance;
	private final app.camera.IncidentRepository incidents;
	private final app.camera.CameraRepository cameras;
	private final app.camera.TrafficImageRepository images;
	private final app.camera.CameraStore cameraStore;
	private final app.camera.CameraLoader cameraLoader;
	private final app.camera.CameraSync cameraSync;
	private final app.camera.IncidentStoreStub incidentStore;
	private com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy service;
	private java.lang.String lastPublished;

	public TrafficFeedRepository(final android.content.Context context) {
		super();
		this.incidents = new app.camera.IncidentRepository(context);
		this.cameras = new app.camera.CameraRepository(context);
		this.images = new app.camera.TrafficImageRepository(context);
		this.cameraStore = new app.camera.CameraStore(context);
		this.cameraLoader = new app.camera.CameraLoader(context);
		this.cameraSync = new app.camera.CameraSync(context);
		this.incidentStore = new app.camera.IncidentStoreStub(context);

		// If building the client or service throws, for example on a malformed endpoint setting,
		// service stays null. The loaders then send no request and report the failure.
		try {
			final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			final java.util.concurrent.TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
			final OkHttpClient client = builder.readTimeout(60L, unit).connectTimeout(60L, unit).build();
			this.service = new Retrofit.Builder().baseUrl(endpoint(context)).client(client).addConverterFactory(GsonConverterFactory.create()).build()
					.create(com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy.class);
		} catch (final java.lang.Exception ignored) {
		}
	}

	/** The endpoint setting that points the feeds at another server, such as a local one. */
	public static final String PREF_FEED_ENDPOINT = "prefFeedEndpoint";

	private static String endpoint(final android.content.Context context) {
		return (String) app.image.UiUtils.instance.getPreference(context, "trafmonPrefs", PREF_FEED_ENDPOINT,
				com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy.LTA_DATA_SVC_ENDPOINT);
	}

	/** Kotlin callers reach the Companion's getOrCreate through this. */
	public static app.traffic.TrafficFeedRepository getOrCreate(final android.content.Context context) {
		return Companion.getOrCreate(context);
	}

	public static final app.traffic.TrafficFeedRepository getInstance() {
		return app.traffic.TrafficFeedRepository.instance;
	}

	public static final void setInstance(final app.traffic.TrafficFeedRepository instance) {
		app.traffic.TrafficFeedRepository.instance = instance;
	}

	// Static entry points that let the response callbacks reach the private converters
	public static final com.mivalix.trafmon.singapore.model.webdata.TrafficImage toTrafficImage(
			final app.traffic.TrafficFeedRepository repository,
			final com.mivalix.trafmon.singapore.model.webdata.cameraimage.ImageValueItem imageItem) {
		return repository.buildTrafficImage(imageItem);
	}

	public static final com.mivalix.trafmon.singapore.model.webdata.Incident toCarparkIncident(
			final app.traffic.TrafficFeedRepository repository, final java.lang.String id,
			final java.lang.String pubDate,
			final com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem carpark) {
		return repository.buildCarparkIncident(id, pubDate, carpark);
	}

	public static final com.mivalix.trafmon.singapore.model.webdata.Incident toIncident(
			final app.traffic.TrafficFeedRepository repository, final int id, final java.lang.String pubDate,
			final com.mivalix.trafmon.singapore.model.webdata.incident.ValueItem incident) {
		return repository.buildIncident(id, pubDate, incident);
	}

	public static final com.mivalix.trafmon.singapore.model.webdata.Incident toSpeedBandIncident(
			final app.traffic.TrafficFeedRepository repository, final java.lang.String id,
			final com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsValueItem item) {
		return repository.buildSpeedBandIncident(id, item);
	}

	// Default-argument bridge: bit 0 of mask replaces region with 0
	public static java.util.List loadTrafficIncidents$default(final app.traffic.TrafficFeedRepository repository,
			final int region, final int mask, final Object obj) {
		// Any mask bit other than bit 0 is ignored, and obj is unused.
		return repository.loadTrafficIncidents((mask & 1) != 0 ? 0 : region);
	}

	/**
	 * Maps one camera item. Latitude and longitude are unboxed, so a null value throws
	 * NullPointerException here.
	 */
	private com.mivalix.trafmon.singapore.model.webdata.TrafficImage buildTrafficImage(
			com.mivalix.trafmon.singapore.model.webdata.cameraimage.ImageValueItem imageItem) {
		final java.lang.String cameraId = imageItem.getCameraID();
		Intrinsics.checkNotNull(cameraId);
		final double latitude = imageItem.getLatitude().doubleValue();
		final double longitude = imageItem.getLongitude().doubleValue();
		final java.lang.String imageLink = imageItem.getImageLink();
		Intrinsics.checkNotNull(imageLink);
		return new com.mivalix.trafmon.singapore.model.webdata.TrafficImage(0L, cameraId, latitude, longitude,
				imageLink, null, null);
	}

	/**
	 * id becomes the incident id. The callback passes the item's 1-based position in the
	 * response.
	 */
	private com.mivalix.trafmon.singapore.model.webdata.Incident buildCarparkIncident(final java.lang.String id,
			final java.lang.String pubDate, final com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem carpark) {
		java.util.List coordinates;
		final java.lang.CharSequence location = carpark.getLocation();
		Intrinsics.checkNotNull(location);
		// For a non-empty location, the first two entries of the result fill the two coordinate
		// fields.
		if (location.length() > 0) {
			coordinates = new Regex(" +").split(carpark.getLocation(), 0);
		} else {
			final java.lang.String development = carpark.getDevelopment();
			Intrinsics.checkNotNull(development);
			// Carparks without a location get fixed coordinates by name
			if (StringsKt.endsWith(development, "Spooner Road Off", true)) {
				coordinates = CollectionsKt.listOf("1.2756580", "103.8310635");
			} else if (StringsKt.endsWith(carpark.getDevelopment(), "Serangoon Rd/Lavender", true)) {
				coordinates = CollectionsKt.listOf("1.3173450", "103.8597836");
			} else {
				// Developments that match neither name get empty coordinate strings rather than
				// null.
				coordinates = CollectionsKt.listOf("", "");
			}
		}

		final java.lang.String lot = carpark.getLotType();
		Intrinsics.checkNotNull(lot);
		// Upper-casing lets "h" and "y" match like "H" and "Y". Every other code is shown as a car
		// lot.
		final java.lang.String lotCode = lot.toUpperCase();
		Intrinsics.checkNotNullExpressionValue(lotCode, "this as java.lang.String).toUpperCase()");
		String lotType;
		if (Intrinsics.areEqual(lotCode, "H")) {
			lotType = "Heavy vehicle";
		} else if (Intrinsics.areEqual(lotCode, "Y")) {
			lotType = "Motorcycle";
		} else {
			lotType = "Car";
		}

		final java.lang.Integer avail = carpark.getAvailableLots();
		Intrinsics.checkNotNull(avail);
		final String lotRange;
		// Zero and negative counts both show as "0". A count that passes neither check below shows
		// as "> 50".
		if (avail < 1) {
			lotRange = "0";
		} else if ((new IntRange(1, 20)).contains(carpark.getAvailableLots())) {
			lotRange = "1 < 20";
		} else if ((new IntRange(20, 50)).contains(carpark.getAvailableLots())) {
			lotRange = "20 < 50";
		} else {
			lotRange = "> 50";
		}

		java.lang.String place;
		// The area is appended only when it is non-null and non-empty, so development "X" with
		// area "Y" gives "X, Y".
		if (carpark.getArea() != null && carpark.getArea().length() != 0) {
			place = carpark.getDevelopment() + ", " + carpark.getArea();
		} else {
			place = carpark.getDevelopment();
		}

		final String lotCount = String.valueOf(carpark.getAvailableLots());
		final java.lang.String lowerLotType = lotType.toLowerCase();
		Intrinsics.checkNotNullExpressionValue(lowerLotType, "this as java.lang.String).toLowerCase()");
		// With 0 car lots, the title reads "0 available car parking lots" and summary ends in
		// "0".
		final java.lang.String title = lotCount + " available " + lowerLotType + " parking lots";
		final java.lang.String summary = "Available " + lotType.toLowerCase()
				+ " parking lots " + lotRange;
		final java.lang.String address = java.lang.String.valueOf(place);
		final java.lang.String detail = java.lang.String.valueOf(carpark.getAvailableLots()) + " "
				+ carpark.getAgency() + " " + lotType.toLowerCase() + " parking lots available at " + place;
		// coordinates must hold at least two entries, because both coordinate fields are read from it.
		return new com.mivalix.trafmon.singapore.model.webdata.Incident(0, id, title, summary, pubDate, detail,
				(java.lang.String) coordinates.get(0), (java.lang.String) coordinates.get(1), address, app.image.UiUtils.instance
				.objectToJson(carpark));
	}

	/**
	 * id becomes the incident id and pubDate the feed's publish time. The region stays "Unknown"
	 * when the message does not match the pattern or has no "on"/"in".
	 */
	private com.mivalix.trafmon.singapore.model.webdata.Incident buildIncident(final int id,
			final java.lang.String pubDate, final com.mivalix.trafmon.singapore.model.webdata.incident.ValueItem incident) {
		// Messages look like "(day/month)hour:minute text"
		final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(
				"^[(](\\d+)/(\\d+)[)](\\d+):(\\d+) (.+$)").matcher(incident.getMessage());
		java.util.Date eventDate = new java.util.Date();
		java.lang.String region = "Unknown";
		// "(12/3)14:05 Accident on PIE." gives day 12, month 3, hour 14, minute 5 and the text
		// "Accident on PIE.".
		if (matcher.find()) {
			// The message carries no year, so the current year is used even for messages from late
			// in the previous year.
			final int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
			final java.lang.String dayText = matcher.group(1);
			Intrinsics.checkNotNullExpressionValue(dayText, "group(1)");
			final int day = Integer.parseInt(dayText);
			final java.lang.String monthText = matcher.group(2);
			Intrinsics.checkNotNullExpressionValue(monthText, "group(2)");
			// Calendar months start at 0, so "3" becomes 2.
			final int month = Integer.parseInt(monthText) - 1;
			final java.lang.String hourText = matcher.group(3);
			Intrinsics.checkNotNullExpressionValue(hourText, "group(3)");
			final int hour = Integer.parseInt(hourText);
			final java.lang.String minuteText = matcher.group(4);
			Intrinsics.checkNotNullExpressionValue(minuteText, "group(4)");
			final int minute = Integer.parseInt(minuteText);
			final java.lang.String text = matcher.group(5);
			Intrinsics.checkNotNullExpressionValue(text, "group(5)");
			final java.util.List<java.lang.String> sentences = new Regex("\\.").split(text, 0);
			if (!sentences.isEmpty()) {
				final java.lang.CharSequence sentence = sentences.get(0);
				// The place follows the first "on" or "in"
				final java.util.List<java.lang.String> parts = new Regex("\\bon\\b|\\bin\\b").split(sentence, 2);
				if (parts.size() > 1) {
					region = StringsKt.trim(parts.get(1)).toString();
				}

				if (sentences.size() > 2) {
					StringsKt.trim(sentences.get(1)).toString();
				}
			}

			final java.util.Calendar cal = java.util.Calendar.getInstance();
			// set() keeps the seconds and milliseconds of the current time.
			cal.set(year, month, day, hour, minute);
			cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0800"));
			final java.util.Date time = cal.getTime();
			Intrinsics.checkNotNullExpressionValue(time, "cal.time");
			eventDate = time;
		}

		Intrinsics.checkNotNullExpressionValue(eventDate.toString(), "with(matcher) {\n        \u2026.toString()\n            }");
		final java.lang.String title = incident.getType();
		Intrinsics.checkNotNull(title);
		final java.lang.String summary = incident.getType();
		Intrinsics.checkNotNull(summary);
		final java.lang.String message = incident.getMessage();
		Intrinsics.checkNotNull(message);
		return new com.mivalix.trafmon.singapore.model.webdata.Incident(0, java.lang.String.valueOf(id),
				title, summary, pubDate, message,
				java.lang.String.valueOf(incident.getLatitude()), java.lang.String.valueOf(incident.getLongitude()),
				region, app.image.UiUtils.instance.objectToJson(incident));
	}

	/**
	 * id is the item's 1-based position in the response. The published time is the current time,
	 * not the feed's.
	 */
	private com.mivalix.trafmon.singapore.model.webdata.Incident buildSpeedBandIncident(final java.lang.String id,
			final com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsValueItem item) {
		java.util.List location;
		if (item.getLocation() != null) {
			location = new Regex(" +").split(item.getLocation(), 4);
		} else {
			location = null;
		}

		java.lang.String category;
		final java.util.Locale locale = java.util.Locale.US;
		Intrinsics.checkNotNullExpressionValue(locale, "US");
		// A null road category becomes "NULL" and falls to "No road category". Locale.US keeps the
		// upper-casing independent of the device locale.
		final java.lang.String roadCategory = java.lang.String.valueOf(item.getRoadCategory()).toUpperCase(locale);
		Intrinsics.checkNotNullExpressionValue(roadCategory, "this as java.lang.String).toUpperCase(locale)");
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

		final java.lang.Integer speedBand = item.getSpeedBand();
		Intrinsics.checkNotNull(speedBand);
		java.lang.String speedRange;
		// Bands 1 to 7 map to 10 km/h steps, so band 3 gives "20 - 29". Every other value,
		// including 0 and negatives, shows as "70+".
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

		final java.lang.String title = "Traffic speed " + speedRange + " kmh";
		final java.lang.String summary = "Traffic speed band " + item.getSpeedBand();
		final java.lang.String published = (new java.util.Date()).toString();
		Intrinsics.checkNotNullExpressionValue(published, "Date().toString()");
		final java.lang.String detail = "Traffic speed band " + item.getSpeedBand() + " (" + speedRange
				+ " kmh) on " + item.getRoadName() + " (" + category + ")";
		Intrinsics.checkNotNull(location);
		// The first two entries of the location split become latitude and longitude.
		final java.lang.String latitude = (java.lang.String) location.get(0);
		final java.lang.String longitude = (java.lang.String) location.get(1);
		final java.lang.String roadName = java.lang.String.valueOf(item.getRoadName());
		return new com.mivalix.trafmon.singapore.model.webdata.Incident(0, id, title, summary, published, detail,
				latitude, longitude, roadName, app.image.UiUtils.instance.objectToJson(item));
	}

	/**
	 * Fetches carpark availability for region and returns the converted incidents.
	 */
	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.Incident> loadCarparkAvailability(
			final java.lang.String region) {
		Intrinsics.checkNotNullParameter(region, "region");
		final java.util.ArrayList<com.mivalix.trafmon.singapore.model.webdata.Incident> incidents = new java.util.ArrayList<>();
		// Waits here until the callback has filled the list
		final java.util.concurrent.CyclicBarrier barrier = new java.util.concurrent.CyclicBarrier(2);

		try {
			Call<com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkResponse> call = null;
			final com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy service = this.service;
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
				// The barrier has two parties: this thread and the callback, whose methods each
				// await once after filling the list. The barrier also makes the callback's
				// additions visible here. On interruption, the method goes on with whatever the
				// list holds.
				barrier.await();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final BrokenBarrierException e2) {
				e2.printStackTrace();
			}

			java.lang.String itemDate;
			if (incidents.isEmpty()) {
				itemDate = (new java.util.Date()).toString();
			} else {
				// Only a non-empty result replaces the stored incidents. An empty one keeps the
				// old rows and stamps lastPublished with the current time. All three incident
				// loaders clear the same store, so each load replaces what the others wrote.
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				// lastPublished takes the first item's published value.
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final java.lang.Exception ignored) {
		}
		// Any exception is swallowed, and the list is returned as far as it was filled.
		return incidents;
	}

	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.Incident> loadTrafficIncidents(
			final int region) {
		final java.util.ArrayList<com.mivalix.trafmon.singapore.model.webdata.Incident> incidents = new java.util.ArrayList<>();
		// Uses the same blocking wait and store replacement as loadCarparkAvailability.
		final java.util.concurrent.CyclicBarrier barrier = new java.util.concurrent.CyclicBarrier(2);

		try {
			Call<com.mivalix.trafmon.singapore.model.webdata.incident.IncidentResponse> call = null;
			final com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy service = this.service;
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
			} catch (final BrokenBarrierException e2) {
				e2.printStackTrace();
			}

			java.lang.String itemDate;
			if (incidents.isEmpty()) {
				itemDate = (new java.util.Date()).toString();
			} else {
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final java.lang.Exception ignored) {
		}
		return incidents;
	}

	/**
	 * Loads the image at imageUrl, stores it base64-encoded with a fresh create date, and returns
	 * the same object. On a null bitmap or any exception, nothing is stored and the input comes
	 * back unchanged.
	 */
	public final com.mivalix.trafmon.singapore.model.webdata.TrafficImage processImage(
			final com.mivalix.trafmon.singapore.model.webdata.TrafficImage trafficImage) {
		Intrinsics.checkNotNullParameter(trafficImage, "trafficImage");

		try {
			final app.image.ImageUtils.Helpers imageUtils = app.image.ImageUtils.instance;
			android.graphics.Bitmap bitmap = imageUtils.loadBitmap(trafficImage.getImageUrl());
			// Images wider than 800 px are scaled down to 800 px, keeping the aspect ratio
			if (bitmap != null && bitmap.getWidth() > 800) {
				// A 1600x900 bitmap gives scale 2.0 and an 800x450 result. The int cast truncates
				// the height.
				final double scale = bitmap.getWidth() / 800.0;
				final int height = (int) (bitmap.getHeight() / scale);
				bitmap = imageUtils.scaleBitmap(bitmap, 800, height);
			}

			if (bitmap != null) {
				final java.lang.String base64 = imageUtils.toBase64(bitmap);
				this.cameras.findCameraById(trafficImage.getCameraId());
				final java.lang.String createDate = (new java.util.Date()).toString();
				Intrinsics.checkNotNullExpressionValue(createDate, "Date().toString()");
				// The stored row for this camera id is deleted before the updated object is
				// inserted.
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
	 * Returns the camera list without storing it. Images are stored one at a time through
	 * processImage.
	 */
	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.TrafficImage> loadTrafficImages() {
		final java.util.ArrayList<com.mivalix.trafmon.singapore.model.webdata.TrafficImage> list = new java.util.ArrayList<>();
		final java.util.concurrent.CyclicBarrier barrier = new java.util.concurrent.CyclicBarrier(2);

		try {
			Call<com.mivalix.trafmon.singapore.model.webdata.cameraimage.CameraResponse> call = null;
			final com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy service = this.service;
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
			} catch (final BrokenBarrierException e2) {
				e2.printStackTrace();
			}
		} catch (final java.lang.Exception ignored) {
		}
		return list;
	}

	/**
	 * Uses the same blocking wait and store replacement as the other incident loaders. Ids again
	 * start at 1.
	 */
	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.Incident> loadSpeedBands() {
		final java.util.ArrayList<com.mivalix.trafmon.singapore.model.webdata.Incident> incidents = new java.util.ArrayList<>();
		final java.util.concurrent.CyclicBarrier barrier = new java.util.concurrent.CyclicBarrier(2);

		try {
			Call<com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsResponse> call = null;
			final com.mivalix.trafmon.singapore.model.webdata.FeedServiceProxy service = this.service;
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
			} catch (final BrokenBarrierException e2) {
				e2.printStackTrace();
			}

			java.lang.String itemDate;
			if (incidents.isEmpty()) {
				itemDate = (new java.util.Date()).toString();
			} else {
				this.incidents.deleteAll();
				this.incidents.insertAll(incidents);
				itemDate = incidents.get(0).getPublished();
			}

			this.lastPublished = itemDate;
		} catch (final java.lang.Exception ignored) {
		}
		return incidents;
	}

	public final com.mivalix.trafmon.singapore.model.webdata.Incident getIncident(final java.lang.String textId) {
		Intrinsics.checkNotNullParameter(textId, "textId");
		return this.incidents.findByTextId(textId);
	}

	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.Incident> getIncidents() {
		return this.incidents.getAll();
	}

	public final int getIncidentCount() {
		return this.incidents.count();
	}

	public final com.mivalix.trafmon.singapore.model.webdata.TrafficCamera getCamera(final java.lang.String cameraId) {
		Intrinsics.checkNotNullParameter(cameraId, "cameraId");
		return this.cameras.findCameraById(cameraId);
	}

	public final java.util.List<com.mivalix.trafmon.singapore.model.webdata.TrafficCamera> getCameras() {
		return this.cameras.getAllCameras();
	}

	public final com.mivalix.trafmon.singapore.model.webdata.TrafficImage getTrafficImage(final java.lang.String cameraId) {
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
		 * Synchronized on the Companion object, so concurrent first calls create a single
		 * repository. Setting the instance back to null makes the next call create a new one.
		 */
		public final synchronized app.traffic.TrafficFeedRepository getOrCreate(final android.content.Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			if (app.traffic.TrafficFeedRepository.getInstance() == null) {
				app.traffic.TrafficFeedRepository.setInstance(new TrafficFeedRepository(context));
			}

			final app.traffic.TrafficFeedRepository repository = app.traffic.TrafficFeedRepository.getInstance();
			Intrinsics.checkNotNull(repository);
			return repository;
		}
	}
}
