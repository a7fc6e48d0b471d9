package com.apptimize;

// The setting in which one descriptor is matched against another (a view for the visual editor's paths).
public interface MatchContext {
}
