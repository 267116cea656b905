package app.traffic;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkResponse;
import com.mivalix.trafmon.singapore.model.webdata.carpark.CarparkValueItem;

import h4.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import app.image.UiUtils;

import y4.b_2;
import y4.d_2;
import y4.t_2;

/**
 * Fills the caller's list from the carpark response, then awaits the shared two-party barrier to
 * release the thread blocked in loadCarparkAvailability.
 */
public final class CarparkCallback implements d_2<CarparkResponse> {
	final CyclicBarrier barrier;

	final TrafficFeedRepository repository;

	final ArrayList<Incident> incidents;

	CarparkCallback(CyclicBarrier barrier, TrafficFeedRepository repository, ArrayList<Incident> incidents) {
		this.barrier = barrier;
		this.repository = repository;
		this.incidents = incidents;
	}

	@Override
	public void a(b_2<CarparkResponse> call, Throwable t) {
		try {
			b4.d_2.f(call, "call");
			b4.d_2.f(t, "t");
			barrier.await();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void b(b_2<CarparkResponse> call, t_2<CarparkResponse> response) {
		b4.d_2.f(call, "call");
		b4.d_2.f(response, "response");
		try {
			// When response.d() is false, the list stays empty but the barrier below is still
			// reached.
			if (response.d()) {
				CarparkResponse it = response.a();
				List<CarparkValueItem> carparks = it != null ? it.getValue() : null;
				UiUtils.Helpers helpers = UiUtils.instance;
				String string = it != null ? it.getPubDate() : null;
				String normalizedDate;
				if (string != null) {
					// A trailing "Z" becomes an explicit "-0000" offset
					normalizedDate = new c_2("Z$").c(string, "-0000");
				} else {
					normalizedDate = null;
				}

				String published = helpers.formatDate(normalizedDate, App.companion.getInstance().getString(R.string.feed_pubdate_format));
				b4.d_2.c(carparks);
				Iterator<CarparkValueItem> iterator = carparks.iterator();
				// Ids are each item's 1-based position in this response, so they are unique only
				// within one load.
				int index = 0;
				while (iterator.hasNext()) {
					index++;
					CarparkValueItem carpark = iterator.next();
					TrafficFeedRepository repository = this.repository;
					String id = String.valueOf(index);
					b4.d_2.c(carpark);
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
