/*
 * Static entry point that only forwards to Apptimize.init.
 */
package com.apptimize;

public class ApptimizeInit
{
    public static void init()
    {
        Apptimize.init();
    }
}
