package com.zalleto.shared.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Width from which two panes stand side by side. */
private val WIDE = 600.dp

/** Two columns of cards: stacked, left above right, on a narrow screen; side by side on a wide one. */
@Composable
fun TwoPane(left: @Composable ColumnScope.() -> Unit, right: @Composable ColumnScope.() -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        if (maxWidth < WIDE) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { left(); right() }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) { left() }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) { right() }
            }
        }
    }
}

/**
 * List and detail: a narrow screen shows [list] alone, in one column; a wide one shows [listPane]
 * beside [detail].
 */
@Composable
fun TwoPane(list: @Composable () -> Unit, detail: @Composable () -> Unit, listPane: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        if (maxWidth < WIDE) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { list() }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) { listPane() }
                Column(Modifier.weight(1.4f), verticalArrangement = Arrangement.spacedBy(12.dp)) { detail() }
            }
        }
    }
}
