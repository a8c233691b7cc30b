package com.daldario.tv.ui

/**
 * Maps each recommendation to its id.
 */
private object RecommendationIdSelector : (PlayerRecommendation) -> Any by { it.id }
