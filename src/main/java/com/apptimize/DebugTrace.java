package com.apptimize;

// Another name of the library's log.
class DebugTrace extends Logger {}
