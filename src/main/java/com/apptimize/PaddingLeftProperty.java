/*
 * Adapts a MethodRef property so it changes only a View's left padding, exposing a reflected
 * four-int View method through getSetter and applying values directly in set.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Used to change a view's left padding.
 */
final class PaddingLeftProperty extends MethodRef<Number, View> {
  /**
   * Resolved by name with four int parameters each time an instance is built; getSetter hands back
   * this reflected method.
   */
  private final Method setPaddingMethod =
    MethodLookup.findMethod(View.class, PaddingLeftProperty.methodName, int.class, int.class, int.class, int.class);
  private static final String methodName = decode("");

  PaddingLeftProperty(Class untransformedValueClass, Class transformedValueClass, String resetMethodName) throws NoSuchMethodException {
    super(untransformedValueClass, transformedValueClass, resetMethodName);
  }

  // Decodes an XOR-obfuscated string literal.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 97;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public Method getSetter() {
    return setPaddingMethod;
  }

  @Override
  public void set(View view, Number value) {
    // Fractional Numbers are truncated, e.g. 12.7 gives 12; top, right and bottom are re-read so
    // they stay unchanged.
    view.setPadding(value.intValue(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
  }
}
