/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.daldario.tv.ui

private object HomeSceneEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
