/*
 * Reads two pairing overrides from an optional Properties object; a null object counts as having
 * neither.
 */
package com.apptimize;

import java.util.Properties;

// Reads the library's properties; VALUE_KEY names the value a string look-up answers.
class PropertiesReader {
    static final String VALUE_KEY = "";

    // The properties that override the app's pairing options.
    static final String DEVICE_PAIRING_KEY = "devicePairingEnabled";
    static final String FORCE_PAIRING_KEY = "forceDevicePairing";

    // The properties' device pairing setting; null when they have none (the options decide).
    static Boolean readDevicePairingEnabled(Properties properties) {
        String value = properties == null ? null : properties.getProperty(DEVICE_PAIRING_KEY);
        // The value is trimmed, then only "true" in any case reads as true. For example, " TRUE "
        // gives true and "yes" gives false.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    static boolean isPairingForced(Properties properties) {
        // Absent property or null properties give false, so forcing must be set explicitly.
        return properties != null && Boolean.parseBoolean(properties.getProperty(FORCE_PAIRING_KEY, "").trim());
    }
}
