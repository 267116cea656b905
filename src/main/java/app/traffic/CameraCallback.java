package app.traffic;

import com.mivalix.trafmon.singapore.model.webdata.TrafficImage;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.CameraResponse;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.ImageValueItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import y4.b_2;
import y4.d_2;
import y4.t_2;

/**
 * Fills the caller's list with one TrafficImage per camera item, then awaits the shared two-party
 * barrier that loadTrafficImages is blocked on.
 */
public final class CameraCallback implements d_2<CameraResponse> {
	final CyclicBarrier barrier;
	final TrafficFeedRepository repository;
	final ArrayList<TrafficImage> images;

	CameraCallback(CyclicBarrier barrier, TrafficFeedRepository repository, ArrayList<TrafficImage> images) {
		this.barrier = barrier;
		this.repository = repository;
		this.images = images;
	}

	@Override
	public final void a(b_2<CameraResponse> call, Throwable t) {
		try {
			b4.d_2.f(call, "call");
			b4.d_2.f(t, "t");
			barrier.await();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public final void b(b_2<CameraResponse> call, t_2<CameraResponse> response) {
		b4.d_2.f(call, "call");
		b4.d_2.f(response, "response");
		if (response.d()) {
			CameraResponse it = response.a();
			List<ImageValueItem> items = it != null ? it.getValue() : null;
			b4.d_2.c(items);
			Iterator<ImageValueItem> iterator = items.iterator();

			while (iterator.hasNext()) {
				ImageValueItem image = iterator.next();
				TrafficFeedRepository repository = this.repository;
				b4.d_2.c(image);
				TrafficImage trafficImage = TrafficFeedRepository.toTrafficImage(repository, image);
				this.images.add(trafficImage);
			}
		}

		// Reached whether or not response.d() was true, so the caller is always released after a
		// response.
		try {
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
