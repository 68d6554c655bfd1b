package com.cyberia.viewmodels;

import dagger.internal.Factory;

/**
 * The view model needs no dependencies, so create() returns one shared factory instance.
 */
public final class ComposeMailViewModel_Factory implements Factory<ComposeMailViewModel> {
  @Override
  public ComposeMailViewModel get() {
    return newInstance();
  }

  public static ComposeMailViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ComposeMailViewModel newInstance() {
    return new ComposeMailViewModel();
  }

  private static final class InstanceHolder {
    private static final ComposeMailViewModel_Factory INSTANCE = new ComposeMailViewModel_Factory();
  }
}
