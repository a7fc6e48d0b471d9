/*
 * Turns a fetched JSON config response into applied state. An optional callback on the config
 * manager sees the response first and may end the update early. Otherwise the response is parsed,
 * a header value is read from the connection, and everything is handed to the state holder along
 * with a ResponseRetryCallback that wraps this task. JSON and SDK exceptions are logged rather
 * than rethrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandlingTask extends NamedRunnable {
    /**
     * Four decoded strings: index 0 is the success log text, 1 the ApptimizeException warning, 2
     * the response header name and 3 the JSON error warning.
     */
    private static final String[] messages;

    private final JSONObject response;
    final ConfigManager configManager;
    private final HttpURLConnection connection;
    private final String urlsHash;

    ResponseHandlingTask(final ConfigManager configManager, final JSONObject response, final HttpURLConnection connection, final String urlsHash) {
        this.configManager = configManager;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        // Never changes, so the early finishUpdate call passes false, whereas
        // ResponseRetryCallback passes true.
        boolean callbackFailed = false;
        try {
            if (configManager.callback != null) {
                configManager.callback.apply(response);
                // The callback sees the response before parsing; if it asks for a retry, the
                // update is finished here and nothing is parsed or applied.
                if (configManager.callback.shouldRetry()) {
                    configManager.finishUpdate(callbackFailed);
                    return;
                }
            }
            ResponseParser config = ResponseParser.parse(response, configManager.settings);
            // getHeaderField returns null when the header is absent, and that null is passed on to
            // apply unchanged.
            String etag = connection.getHeaderField(messages[2]);
            Logger.info(ConfigManager.TAG, messages[0]);
            configManager.stateHolder.apply(config, urlsHash, etag, new ResponseRetryCallback(this));
        } catch (JSONException e) {
            Logger.warn(ConfigManager.TAG, messages[3], e);
        } catch (ApptimizeException e) {
            Logger.warn(ConfigManager.TAG, messages[1], e);
        }
    }

    static {
        // XOR-decodes each string constant with a five-value key
        String[] strings = new String[4];
        String[] obfuscatedStrings = {"", "", "", ""};
        for (int currentIndex = 0; currentIndex < obfuscatedStrings.length; currentIndex++) {
            char[] characters = obfuscatedStrings[currentIndex].toCharArray();
            int length = characters.length;
            int charIndex = 0;
            while (charIndex < length) {
                int decryptionKey;
                switch (charIndex % 5) {
                    case 0:
                        decryptionKey = 48;
                        break;
                    case 1:
                        decryptionKey = 13;
                        break;
                    case 2:
                        decryptionKey = 115;
                        break;
                    case 3:
                        decryptionKey = 108;
                        break;
                    default:
                        decryptionKey = 123;
                }
                characters[charIndex] = (char) (characters[charIndex] ^ decryptionKey);
                charIndex++;
            }
            strings[currentIndex] = new String(characters).intern();
        }
        messages = strings;
    }
}
