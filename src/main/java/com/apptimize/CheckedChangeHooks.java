/*
 * Registers one boolean-typed bound property for CompoundButton with a hook registry. Its property
 * name and method name come from a two-entry string table that the static block fills when the
 * class initializes.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CheckedChangeHooks
{
  public static void register(HookRegistry bindingRegistry) {
    // Entry 0 names the property and entry 1 the CompoundButton method. Class initialization
    // finishes the static block before this method can run, so both entries are already set.
    bindingRegistry.add(BoundProperty.create(hookNames[0], HookType.BOOLEAN, ClassConverter.forClass(Boolean.class), MethodRef.of(CompoundButton.class, boolean.class, hookNames[1])));
  }

  private static final String[] hookNames = new String[2];

  static {
    char[] chars;
    int i;
    int value_0 = 0;

    // Each entry is XOR-decoded with a five-value rolling key.
    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 39: ((i%5 == 1) ? 67: ((i%5 == 2) ? 79: ((i%5 == 3) ? 7: 65))));
      ++i;
    }
    hookNames[value_0] = (new String(chars)).intern();
    value_0 = 1;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 39: ((i%5 == 1) ? 67: ((i%5 == 2) ? 79: ((i%5 == 3) ? 7: 65))));
      ++i;
    }
    hookNames[value_0] = (new String(chars)).intern();
  }
}
