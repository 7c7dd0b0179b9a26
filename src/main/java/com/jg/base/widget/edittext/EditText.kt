/*
 * Composable text field built on BasicTextField with no styling of its own: the input parameters
 * pass straight through. While the current text is empty, the decoration box draws the hint before
 * the inner field. The caller owns the state and must feed each value from onValueChange back in
 * as text, or typed characters will not appear.
 */
package com.jg.base.widget.edittext

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import com.jg.base.theme.COLOR_999999

/**
 * modifier has no default, so every caller must supply one.
 */
@Composable
fun EditText(
    text: String = "",
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    hint: String = "请输入",
    hintColor: Color = COLOR_999999,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    cursorBrush: Brush = SolidColor(MaterialTheme.colorScheme.primary),
) {
    BasicTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        cursorBrush = cursorBrush,
        decorationBox = { innerTextField ->
            // Show the hint while the field is empty
            if (text.isEmpty()) {
                // The hint uses the same textStyle as the input and overrides only its color, so
                // it matches the text that replaces it.
                Text(
                    text = hint,
                    color = hintColor,
                    style = textStyle
                )
            }
            innerTextField()
        }
    )
}
