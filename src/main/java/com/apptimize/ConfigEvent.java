/*
 * Carries a JSONObject payload as a config event built on an empty RuleSet and default Features.
 * It reports one fixed type string and adds no properties of its own. Callers build it through the
 * EmptyHolder constructor and read the payload back with the static getPayload.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A {@link BaseConfigEvent} holding a JSON payload.
 */
public class ConfigEvent extends BaseConfigEvent {

    private final JSONObject payload;
    private static final String TYPE = decodeString("");

    private ConfigEvent(JSONObject payload) {
        super(RuleSet.EMPTY, Features.DEFAULT);
        this.payload = payload;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void writeProperties(JSONObject properties) {
    }

    ConfigEvent(JSONObject payload, EmptyHolder access) {
        this(payload);
    }

    static JSONObject getPayload(ConfigEvent event) {
        return event.payload;
    }

    /**
     * XORs each character with one of five masks picked by its index modulo 5, so index 5 reuses
     * index 0's mask. It then interns the result so equal outputs share one instance.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
