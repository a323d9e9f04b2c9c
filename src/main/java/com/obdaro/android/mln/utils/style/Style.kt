package com.obdaro.android.mln.utils.style

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val kStaticPrimaryColor = Color(0xFF212121)

val kCustomTitleStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium)
val kCustomSubtitleStyle = TextStyle(fontSize = 14.sp)
val kCustomDialogButtonStyle = TextStyle(color = Color(0xFF1565C0), fontSize = 15.sp, fontWeight = FontWeight.Medium)

val kSettingsStartPadding = 16.dp
val kSettingsTopPadding = 12.dp
val kSettingsEndPadding = 16.dp
val kSettingsBottomPadding = 12.dp
val kSettingsSpaceBetweenText = 4.dp
