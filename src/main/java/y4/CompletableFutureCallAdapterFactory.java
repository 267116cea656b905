/*
 * Lets a call interface return CompletableFuture by wrapping each Call in a future that the call's
 * callback completes. get inspects the declared return type and picks one of two adapters. One
 * completes with the body of a successful response and fails on any other status; the other
 * completes with the whole Response whatever its status. Both start the call inside adapt by
 * enqueuing it, and a transport failure completes the future exceptionally. The returned future is
 * a CompletableFutureCall, so cancelling it with interruption also cancels the underlying call.
 */
package y4;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;
import retrofit2.Retrofit;
import retrofit2.Response;

@IgnoreJRERequirement
final class CompletableFutureCallAdapterFactory extends CallAdapter.Factory {
    static final CallAdapter.Factory INSTANCE = new CompletableFutureCallAdapterFactory();

    @Override
    public @Nullable
    CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
                          Retrofit retrofit) {
        // Null signals that this factory cannot handle the type.
        if (CallAdapter.Factory.getRawType(returnType) != CompletableFuture.class) {
            return null;
        }
        // A raw CompletableFuture gives no body type to convert into, so it is rejected.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "CompletableFuture return type must be parameterized"
                            + " as CompletableFuture<Foo> or CompletableFuture<? extends Foo>");
        }

        // Wildcards resolve to their bound: CompletableFuture<? extends User> gives User.
        Type innerType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType);

        // Any inner type other than Response is the body type; for example,
        // CompletableFuture<User> converts the body to User.
        if (CallAdapter.Factory.getRawType(innerType) != Response.class) {
            return new CompletableFutureAdapter<>(innerType);
        }

        // The future yields the whole response, so its body type is needed
        if (!(innerType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "Response must be parameterized as Response<Foo> or Response<? extends Foo>");
        }
        // For CompletableFuture<Response<User>>, the converted body type is User while the future
        // carries the Response.
        Type responseType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) innerType);
        return new ResponseCompletableFutureAdapter<>(responseType);
    }

    @IgnoreJRERequirement
    private static final class CompletableFutureAdapter<R> implements CallAdapter<R, CompletableFuture<R>> {
        private final Type responseType;

        CompletableFutureAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        /**
         * Enqueuing here starts the request as soon as the future is created, before the caller
         * attaches any stage.
         */
        @Override
        public CompletableFuture<R> adapt(final Call<R> call) {
            CompletableFuture<R> future = new CompletableFutureCall<>(call);
            call.enqueue(new CompletableFutureCallback(future));
            return future;
        }

        @IgnoreJRERequirement
        private class CompletableFutureCallback implements Callback<R> {
            private final CompletableFuture<R> future;

            public CompletableFutureCallback(CompletableFuture<R> future) {
                this.future = future;
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                future.completeExceptionally(t);
            }

            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // A non-2xx response fails the future with an HttpException holding that response,
                // so callers of get() see it wrapped in an ExecutionException.
                if (response.isSuccessful()) {
                    future.complete(response.body());
                } else {
                    future.completeExceptionally(new HttpException(response));
                }
            }
        }
    }

    @IgnoreJRERequirement
    private static final class ResponseCompletableFutureAdapter<R>
            implements CallAdapter<R, CompletableFuture<Response<R>>> {
        private final Type responseType;

        ResponseCompletableFutureAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public CompletableFuture<Response<R>> adapt(final Call<R> call) {
            CompletableFuture<Response<R>> future = new CompletableFutureCall<>(call);
            call.enqueue(new ResponseCompletableFutureCallback(future));
            return future;
        }

        @IgnoreJRERequirement
        private class ResponseCompletableFutureCallback implements Callback<R> {
            private final CompletableFuture<Response<R>> future;

            public ResponseCompletableFutureCallback(CompletableFuture<Response<R>> future) {
                this.future = future;
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                future.completeExceptionally(t);
            }

            /**
             * Completes normally even for error statuses; the caller checks isSuccessful on the
             * Response.
             */
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                future.complete(response);
            }
        }
    }

    /** A future that cancels its call when it is cancelled with interruption. */
    @IgnoreJRERequirement
    private static final class CompletableFutureCall<T> extends CompletableFuture<T> {
        /**
         * The call is kept only so that cancel can reach it.
         */
        private final Call<?> call;

        CompletableFutureCall(Call<?> call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // cancel(false) only marks the future cancelled and lets the request run to the end;
            // the callback's later complete calls then have no effect.
            if (mayInterruptIfRunning) {
                call.cancel();
            }
            return super.cancel(mayInterruptIfRunning);
        }
    }

}
