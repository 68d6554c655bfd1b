package com.cyberia.viewmodels;

import com.cyberia.msoft.repo.MSGraphRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new EmailViewModel with a repository taken from the provider at that moment;
 * newInstance takes one directly.
 */
public final class EmailViewModel_Factory implements Factory<EmailViewModel> {
  private final Provider<MSGraphRepository> mRepoProvider;

  public EmailViewModel_Factory(Provider<MSGraphRepository> mRepoProvider) {
    this.mRepoProvider = mRepoProvider;
  }

  @Override
  public EmailViewModel get() {
    return newInstance(mRepoProvider.get());
  }

  public static EmailViewModel_Factory create(Provider<MSGraphRepository> mRepoProvider) {
    return new EmailViewModel_Factory(mRepoProvider);
  }

  public static EmailViewModel newInstance(MSGraphRepository mRepo) {
    return new EmailViewModel(mRepo);
  }
}
