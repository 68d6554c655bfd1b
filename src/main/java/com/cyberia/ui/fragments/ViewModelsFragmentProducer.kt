package com.cyberia.ui.fragments

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(private val thisViewModels: Fragment) : () -> Fragment {
    override operator fun invoke() = thisViewModels
}
