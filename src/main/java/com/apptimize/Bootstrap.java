package com.apptimize;

// The library's start. (Issue 9's type: written here only as far as the hook handlers need it: the running
// library's values, where recorded string properties go.)
class Bootstrap {
    final VariableValues events;

    Bootstrap(VariableValues events) {
        this.events = events;
    }
}
