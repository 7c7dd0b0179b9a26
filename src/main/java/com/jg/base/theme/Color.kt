package com.jg.base.theme

import androidx.compose.ui.graphics.Color

/**
 * Each name is the colour's RGB hex. The leading FF in the value means fully opaque.
 */
val COLOR_333333 = Color(0xFF333333)
val COLOR_666666 = Color(0xFF666666)
val COLOR_999999 = Color(0xFF999999)
val COLOR_198CFF = Color(0xFF198CFF)
val COLOR_8C28DB = Color(0xFF8C28DB)
val COLOR_F8F8F8 = Color(0xFFF8F8F8)
val COLOR_EEEEEE = Color(0xFFEEEEEE)
val COLOR_F5F5F5 = Color(0xFFF5F5F5)
val white = Color(0xFFFFFFFF)

/**
 * The brand colour: the login button (LoginPage) and the logout button (Setting) both fill with it
 * under white text.
 */
val themeColor = COLOR_8C28DB
