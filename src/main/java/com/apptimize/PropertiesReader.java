package com.apptimize;

// Reads the library's properties; VALUE_KEY names the value a string look-up answers (its name was left empty).
class PropertiesReader {
    static final String VALUE_KEY = "";
}
