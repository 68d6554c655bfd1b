/*
 * Bundles an integer image reference with title and subtitle text.
 */
package com.cyberia

data class IntroModel(
    val img: Int,
    val title: String,
    val subTitle: String,
)
