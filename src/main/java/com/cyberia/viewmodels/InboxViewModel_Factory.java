package com.cyberia.viewmodels;

import dagger.internal.Factory;

/**
 * There are no dependencies, so create() returns one shared, lazily created factory.
 */
public final class InboxViewModel_Factory implements Factory<InboxViewModel> {
  @Override
  public InboxViewModel get() {
    return newInstance();
  }

  public static InboxViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InboxViewModel newInstance() {
    return new InboxViewModel();
  }

  private static final class InstanceHolder {
    private static final InboxViewModel_Factory INSTANCE = new InboxViewModel_Factory();
  }
}
