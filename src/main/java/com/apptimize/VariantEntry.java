package com.apptimize;

// A value at a view path that stands for a variant.
public abstract class VariantEntry extends ValueEntry {
}
