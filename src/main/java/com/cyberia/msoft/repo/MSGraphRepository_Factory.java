package com.cyberia.msoft.repo;

import com.cyberia.network.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MSGraphRepository_Factory implements Factory<MSGraphRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public MSGraphRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MSGraphRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static MSGraphRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new MSGraphRepository_Factory(apiServiceProvider);
  }

  public static MSGraphRepository newInstance(ApiService apiService) {
    return new MSGraphRepository(apiService);
  }
}
