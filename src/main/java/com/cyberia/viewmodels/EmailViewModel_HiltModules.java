package com.cyberia.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EmailViewModel_HiltModules {
  private EmailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model in the map under its class name; the string in KeyModule must stay
     * identical.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyberia.viewmodels.EmailViewModel")
    public abstract ViewModel binds(EmailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.cyberia.viewmodels.EmailViewModel";
    }
  }
}
