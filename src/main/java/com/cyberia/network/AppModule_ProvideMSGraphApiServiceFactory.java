package com.cyberia.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds the ApiService from AppModule.INSTANCE and asks the Retrofit provider again on every
 * get() call; this class caches nothing.
 */
public final class AppModule_ProvideMSGraphApiServiceFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideMSGraphApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideMSGraphApiService(retrofitProvider.get());
  }

  public static AppModule_ProvideMSGraphApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideMSGraphApiServiceFactory(retrofitProvider);
  }

  public static ApiService provideMSGraphApiService(Retrofit retrofit) {
    // Throws if the module method returns null, so callers never receive a null ApiService.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMSGraphApiService(retrofit));
  }
}
