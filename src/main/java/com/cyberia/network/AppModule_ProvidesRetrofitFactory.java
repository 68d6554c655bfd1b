package com.cyberia.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class AppModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  @Override
  public Retrofit get() {
    return providesRetrofit();
  }

  public static AppModule_ProvidesRetrofitFactory create() {
    // With no dependencies, one shared factory serves every caller; the holder class delays
    // creating it until first use.
    return InstanceHolder.INSTANCE;
  }

  public static Retrofit providesRetrofit() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesRetrofit());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvidesRetrofitFactory INSTANCE = new AppModule_ProvidesRetrofitFactory();
  }
}
