/*
 * Handles the asynchronous reply to the traffic speed band request, turning each road segment in
 * it into an Incident through the repository and appending it to the requester's list. Unlike the
 * incident and carpark replies, no publish time is read from the response. Each path ends at the
 * two-party barrier the requesting thread waits on, so the requester does not touch the list until
 * filling is done.
 */
package app.traffic;

import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsResponse;
import com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands.TrafficSpeedBandsValueItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedBandCallback implements Callback<TrafficSpeedBandsResponse> {
	final CyclicBarrier barrier;
	final ArrayList<Incident> incidents;
	final TrafficFeedRepository repository;

	SpeedBandCallback(CyclicBarrier barrier, ArrayList<Incident> incidents, TrafficFeedRepository repository) {
		this.barrier = barrier;
		this.incidents = incidents;
		this.repository = repository;
	}

	/**
	 * A failed request only releases the barrier and leaves the list empty; throwables from await
	 * are rethrown unchanged.
	 */
	@Override
	public final void onFailure(Call<TrafficSpeedBandsResponse> call, Throwable t) {
		try {
			Intrinsics.checkNotNullParameter(call, "call");
			Intrinsics.checkNotNullParameter(t, "t");
			barrier.await();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public final void onResponse(Call<TrafficSpeedBandsResponse> call, Response<TrafficSpeedBandsResponse> response) {
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(response, "response");
		try {
			if (response.isSuccessful()) {
				TrafficSpeedBandsResponse body = response.body();
				List<TrafficSpeedBandsValueItem> speedBands = body != null ? body.getValue() : null;
				// A successful reply has to carry a body with a value list.
				Intrinsics.checkNotNull(speedBands);
				Iterator<TrafficSpeedBandsValueItem> iterator = speedBands.iterator();
				// Ids are 1-based positions written as text, so the first segment is "1".
				int count = 0;
				while (iterator.hasNext()) {
					count++;
					TrafficSpeedBandsValueItem speedBand = iterator.next();
					String id = String.valueOf(count);
					Intrinsics.checkNotNull(speedBand);
					incidents.add(TrafficFeedRepository.toSpeedBandIncident(repository, id, speedBand));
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
