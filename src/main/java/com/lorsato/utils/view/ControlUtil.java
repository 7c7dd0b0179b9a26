/*
 * Moves an EditText's cursor to the end of its current text.
 */
package com.lorsato.utils.view;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * 控件工具类
 */
public class ControlUtil {

  private ControlUtil() {
    throw new UnsupportedOperationException("you can't instantiate me.");
  }

  /**
   * 将EditText的光标定位到输入文本的尾部
   *
   * @param editText editText
   */
  public static void setEditTextSelection(EditText editText) {
    // Null or empty text is skipped, leaving the selection as it was.
    if (!TextUtils.isEmpty(editText.getText())) {
      editText.setSelection(editText.getText().length());
    }
  }

}
