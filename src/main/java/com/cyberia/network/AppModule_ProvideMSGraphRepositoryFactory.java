package com.cyberia.network;

import com.cyberia.msoft.repo.MSGraphRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies MSGraphRepository from AppModule.INSTANCE and asks the ApiService provider on every
 * get() call; no instance is kept here.
 */
public final class AppModule_ProvideMSGraphRepositoryFactory implements Factory<MSGraphRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public AppModule_ProvideMSGraphRepositoryFactory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MSGraphRepository get() {
    return provideMSGraphRepository(apiServiceProvider.get());
  }

  public static AppModule_ProvideMSGraphRepositoryFactory create(
      Provider<ApiService> apiServiceProvider) {
    return new AppModule_ProvideMSGraphRepositoryFactory(apiServiceProvider);
  }

  public static MSGraphRepository provideMSGraphRepository(ApiService apiService) {
    // A null return from the module method fails here with an exception instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMSGraphRepository(apiService));
  }
}
