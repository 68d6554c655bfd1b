package com.cyberia.msoft.viewmodel;

import com.cyberia.msoft.repo.MSGraphRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata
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
public final class MSViewModel_Factory implements Factory<MSViewModel> {
  private final Provider<MSGraphRepository> msRepoProvider;

  public MSViewModel_Factory(Provider<MSGraphRepository> msRepoProvider) {
    this.msRepoProvider = msRepoProvider;
  }

  @Override
  public MSViewModel get() {
    return newInstance(msRepoProvider.get());
  }

  public static MSViewModel_Factory create(Provider<MSGraphRepository> msRepoProvider) {
    return new MSViewModel_Factory(msRepoProvider);
  }

  public static MSViewModel newInstance(MSGraphRepository msRepo) {
    return new MSViewModel(msRepo);
  }
}
