package com.apptimize;

// What asked for a flush of the app's pending values.
interface FlushTrigger {
}
