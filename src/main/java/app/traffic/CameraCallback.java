/*
 * Receives the asynchronous reply to the camera image list request, converts each returned item
 * into a TrafficImage through the repository, and appends it to a list the requesting thread owns.
 * The requesting thread and this callback meet at a two-party barrier: the caller blocks in await
 * until the callback has finished filling the list, and the barrier's memory guarantee makes the
 * appended items visible to the caller once both have passed.
 */
package app.traffic;

import com.mivalix.trafmon.singapore.model.webdata.TrafficImage;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.CameraResponse;
import com.mivalix.trafmon.singapore.model.webdata.cameraimage.ImageValueItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.jvm.internal.Intrinsics;

public final class CameraCallback implements Callback<CameraResponse> {
	/**
	 * Shared with the waiting caller; each callback path has to reach it, or the caller keeps
	 * waiting.
	 */
	final CyclicBarrier barrier;
	final TrafficFeedRepository repository;
	final ArrayList<TrafficImage> images;

	CameraCallback(CyclicBarrier barrier, TrafficFeedRepository repository, ArrayList<TrafficImage> images) {
		this.barrier = barrier;
		this.repository = repository;
		this.images = images;
	}

	/**
	 * A failed request adds nothing, so the caller resumes with an empty list; checked exceptions
	 * from await leave through sneakyThrow unchanged.
	 */
	@Override
	public final void onFailure(Call<CameraResponse> call, Throwable t) {
		try {
			Intrinsics.checkNotNullParameter(call, "call");
			Intrinsics.checkNotNullParameter(t, "t");
			barrier.await();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public final void onResponse(Call<CameraResponse> call, Response<CameraResponse> response) {
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(response, "response");
		if (response.isSuccessful()) {
			CameraResponse body = response.body();
			List<ImageValueItem> items = body != null ? body.getValue() : null;
			// A successful reply has to carry a body with a value list; a null at either level
			// throws here.
			Intrinsics.checkNotNull(items);
			Iterator<ImageValueItem> iterator = items.iterator();

			while (iterator.hasNext()) {
				ImageValueItem image = iterator.next();
				Intrinsics.checkNotNull(image);
				TrafficImage trafficImage = TrafficFeedRepository.toTrafficImage(repository, image);
				this.images.add(trafficImage);
			}
		}

		// Reached whether or not response.isSuccessful() was true, so the caller is always released after a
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
