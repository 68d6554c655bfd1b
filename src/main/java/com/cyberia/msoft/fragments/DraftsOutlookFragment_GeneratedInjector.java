package com.cyberia.msoft.fragments;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Installed in FragmentComponent, so injection sees fragment-scoped bindings and those of
 * enclosing components.
 */
@OriginatingElement(
    topLevelClass = DraftsOutlookFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface DraftsOutlookFragment_GeneratedInjector {
  void injectDraftsOutlookFragment(DraftsOutlookFragment draftsOutlookFragment);
}
