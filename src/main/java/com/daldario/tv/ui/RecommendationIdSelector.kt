/*
 * A singleton function that returns a PlayerRecommendation's id, typed as Any.
 */
package com.daldario.tv.ui

internal object RecommendationIdSelector : (PlayerRecommendation) -> Any by { it.id }
