/*
 * Binds MainActivity.openUpdateInstaller to one activity as a (String) -> Unit, the only wrapper
 * here whose receiver is the activity.
 */
package com.daldario.tv

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OpenUpdateInstallerRef(
    activity: MainActivity
) : FunctionReferenceImpl(
    1,
    activity,
    MainActivity::class.java,
    "openUpdateInstaller",
    "openUpdateInstaller(Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    /**
     * The url string is forwarded unchanged to the activity.
     */
    override fun invoke(url: String) {
        (receiver as MainActivity).openUpdateInstaller(url)
    }
}
