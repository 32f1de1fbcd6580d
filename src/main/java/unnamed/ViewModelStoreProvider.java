package unnamed;

import android.content.Context;

import retrofit2.Retrofit;

/**
 * Hands the screens the backend service, created on the client that SplashActivity built when it
 * registered the device.
 */
public class ViewModelStoreProvider {
    /** Set by SplashActivity.registerDevice. */
    public static Retrofit retrofit;

    public static ViewModelStoreProvider of(Context context) {
        return new ViewModelStoreProvider();
    }

    public <T> T get(Class<T> service) {
        return retrofit.create(service);
    }
}
