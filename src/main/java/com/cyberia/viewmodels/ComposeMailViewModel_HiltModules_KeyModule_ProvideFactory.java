package com.cyberia.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ComposeMailViewModel key string; the factory has no state, so one lazily created
 * instance is shared.
 */
public final class ComposeMailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ComposeMailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ComposeMailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ComposeMailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ComposeMailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
