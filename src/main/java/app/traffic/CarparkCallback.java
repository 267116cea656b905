/*
 * Handles the asynchronous reply to the carpark availability request for one region. It normalizes
 * the feed's publish time once, turns each carpark into an Incident through the repository, and
 * appends the results to the caller's list. Each path ends at the two-party barrier shared with
 * the thread that sent the request, which stays blocked until this callback arrives and then reads
 * the filled list.
 */
package app.traffic;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkResponse;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem;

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

public final class CarparkCallback implements Callback<CarparkResponse> {
	final CyclicBarrier barrier;

	final TrafficFeedRepository repository;

	final ArrayList<Incident> incidents;

	CarparkCallback(CyclicBarrier barrier, TrafficFeedRepository repository, ArrayList<Incident> incidents) {
		this.barrier = barrier;
		this.repository = repository;
		this.incidents = incidents;
	}

	/**
	 * On failure the list stays empty and only the barrier is reached; any throwable, including a
	 * checked one from await, is rethrown unchanged.
	 */
	@Override
	public void onFailure(Call<CarparkResponse> call, Throwable t) {
		try {
			Intrinsics.checkNotNullParameter(call, "call");
			Intrinsics.checkNotNullParameter(t, "t");
			barrier.await();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void onResponse(Call<CarparkResponse> call, Response<CarparkResponse> response) {
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(response, "response");
		try {
			// When response.isSuccessful() is false, the list stays empty but the barrier below is still
			// reached.
			if (response.isSuccessful()) {
				CarparkResponse body = response.body();
				List<CarparkValueItem> carparks = body != null ? body.getValue() : null;
				String pubDate = body != null ? body.getPubDate() : null;
				String normalizedDate;
				if (pubDate != null) {
					// A trailing "Z" becomes an explicit "-0000" offset
					normalizedDate = new Regex("Z$").replace(pubDate, "-0000");
				} else {
					normalizedDate = null;
				}

				// Every incident from this reply gets the same formatted publish time, and a null
				// date is handed to formatDate as it is.
				String published = UiUtils.instance.formatDate(normalizedDate, App.companion.getInstance().getString(R.string.feed_pubdate_format));
				// A successful reply has to carry a body with a value list.
				Intrinsics.checkNotNull(carparks);
				Iterator<CarparkValueItem> iterator = carparks.iterator();
				// Ids are 1-based positions in the reply, so three carparks get the ids "1", "2"
				// and "3".
				int index = 0;
				while (iterator.hasNext()) {
					index++;
					CarparkValueItem carpark = iterator.next();
					String id = String.valueOf(index);
					Intrinsics.checkNotNull(carpark);
					Incident incident = TrafficFeedRepository.toCarparkIncident(repository, id, published, carpark);
					incidents.add(incident);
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
