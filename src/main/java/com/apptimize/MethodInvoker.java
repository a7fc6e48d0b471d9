/*
 * Calls a reflected Method on a target with a single argument and returns the result.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvoker {

    Object invoke(Method method, Object target, Object arg);

}
