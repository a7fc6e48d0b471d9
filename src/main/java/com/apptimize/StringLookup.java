package com.apptimize;

// A look-up of a string value that the facade hands to a StringVariableTask; the task reads no part of it.
class StringLookup {
}
