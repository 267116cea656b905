/*
 * Handles the asynchronous reply to the traffic incident request. It formats the feed's publish
 * time once, converts each reported item into an Incident through the repository, and appends it
 * to the list the requesting thread holds. Every path ends at the two-party barrier the requester
 * waits on, so the requester resumes only after this callback has finished writing the list.
 */
package app.traffic;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.incident.IncidentResponse;
import com.mivalix.trafmon.singapore.model.webdata.incident.ValueItem;

import kotlin.text.Regex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import app.image.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.jvm.internal.Intrinsics;

public final class IncidentCallback implements Callback<IncidentResponse> {
	final CyclicBarrier barrier;
	final TrafficFeedRepository repository;
	final ArrayList<Incident> incidents;

	IncidentCallback(CyclicBarrier barrier, TrafficFeedRepository repository, ArrayList<Incident> incidents) {
		this.barrier = barrier;
		this.repository = repository;
		this.incidents = incidents;
	}

	/**
	 * Failure skips conversion and goes straight to the barrier; the call and throwable are
	 * neither checked nor used, and checked exceptions from await are rethrown unchanged.
	 */
	@Override
	public final void onFailure(Call<IncidentResponse> call, Throwable throwable) {
		try {
			barrier.await();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void onResponse(Call<IncidentResponse> call, Response<IncidentResponse> response) {
		try {
			Intrinsics.checkNotNull(response);
			if (response.isSuccessful()) {
				IncidentResponse body = response.body();
				// A missing body and a missing publish time both leave the date null before
				// formatting.
				String normalizedDate;
				if (body != null) {
					String pubDate = body.getPubDate();
					if (pubDate != null) {
						// A trailing "Z" becomes an explicit "-0000" offset
						normalizedDate = new Regex("Z$").replace(pubDate, "-0000");
					} else {
						normalizedDate = null;
					}
				} else {
					normalizedDate = null;
				}

				String published = UiUtils.instance.formatDate(normalizedDate, App.companion.getInstance().getString(R.string.feed_pubdate_format));
				List<ValueItem> items = body != null ? body.getValue() : null;
				Intrinsics.checkNotNull(items);
				Iterator<ValueItem> iterator = items.iterator();
				// The position is passed as an int and the repository turns it into the text id,
				// so the first item becomes "1".
				int index = 0;
				while (iterator.hasNext()) {
					index++;
					ValueItem incident = iterator.next();
					Intrinsics.checkNotNull(incident);
					Incident converted = TrafficFeedRepository.toIncident(repository, index, published, incident);
					this.incidents.add(converted);
				}
			}

			barrier.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException e) {
			e.printStackTrace();
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
