package com.cyberia.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ComposeMailViewModel_HiltModules {
  private ComposeMailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model in the map under its class name; KeyModule must return the identical
     * string.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyberia.viewmodels.ComposeMailViewModel")
    public abstract ViewModel binds(ComposeMailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.cyberia.viewmodels.ComposeMailViewModel";
    }
  }
}
