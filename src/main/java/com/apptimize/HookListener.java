/*
 * One abstract method; each subclass, such as FragmentAttachHook, decides what a hooked call does.
 */
package com.apptimize;

import java.lang.reflect.Method;

// What the method-hook engine calls when a hooked method runs: the method, the object it runs on (null for a
// static one) and its arguments.
abstract class HookListener {
    public abstract void invoke(Method method, Object target, Object[] args);
}
