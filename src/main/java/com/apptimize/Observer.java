package com.apptimize;

// The loaded images as a store of drawables by URI, for the views that show them.
public interface Observer extends DrawableStore {
}
