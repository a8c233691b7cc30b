/*
 * Five fixed colours, each a packed ARGB value with a full alpha byte (the leading FF), held in
 * one object so every caller reads the same instances.
 */
package com.daldario.tv.ui.theme

import androidx.compose.ui.graphics.Color

/** The app's colours. */
object LX {
    val fondo = Color(0xFF14101C)
    val superficie = Color(0xFF241C33)
    val acentoIntenso = Color(0xFF8E5CF7)
    val texto = Color(0xFFE9E6F0)
    val textoSecundario = Color(0xFFB3ABC4)
}
