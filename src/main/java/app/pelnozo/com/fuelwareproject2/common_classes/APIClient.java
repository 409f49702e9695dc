/*
 * Turns a base URL into a FuelwareAPI service. Both getApiService overloads go through
 * getRetroClient; the one without arguments uses the build's BASE_URL. Nothing is cached, so every
 * call builds a new Retrofit instance.
 */
package app.pelnozo.com.fuelwareproject2.common_classes;

import android.os.Handler;
import android.os.Looper;

import app.pelnozo.com.fuelwareproject2.BuildConfig;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit clients with a plain Gson converter and the RxJava2 call adapter. The base URL
 * must end in "/". Callbacks of enqueued calls run on the main thread, since they touch views.
 */
public class APIClient {

    public static Retrofit getRetroClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static FuelwareAPI getApiService() {
        return getApiService(BuildConfig.BASE_URL);
    }

    public static FuelwareAPI getApiService(String baseUrl) {
        return getRetroClient(baseUrl).create(FuelwareAPI.class);
    }
}
