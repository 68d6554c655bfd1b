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
    topLevelClass = OutlookInboxFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OutlookInboxFragment_GeneratedInjector {
  void injectOutlookInboxFragment(OutlookInboxFragment outlookInboxFragment);
}
