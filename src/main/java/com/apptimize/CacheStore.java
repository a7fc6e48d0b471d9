/*
 * Intercepts SDK log messages, holding them back until a ready flag is set and then prefixing each
 * with a tag built from the device override, debug mode and any recorded cache state. The
 * constructor resolves the process name, loads a stored record and marker through CacheFiles, and
 * reads and deletes a leftover cache file. From these it picks a cache state, and it reads blocked
 * and override device sets from preferences. Later, applyServerConfig can switch logging on for
 * this device, sendPending reports the gathered state once through the error reporter, and
 * writeCache and clearCache manage the per-process cache file.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore implements Apptimize.LogInterceptor {
    /**
     * Every entry is passed through decode once at class load, and the rest of the class looks
     * entries up only by position, so reordering the table changes every lookup.
     */
    private static final String[] strings;
    private static final String TAG = CacheStore.class.getSimpleName();

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        strings = decoded;
    }

    // XORs each character with a five-step repeating pattern
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int n = 0;
        while (n < chars.length) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 85;
                    break;
                default:
                    mask = 61;
                    break;
            }
            // The mask depends on position only: index 7 gives 7 % 5 = 2, so mask 64; index 10
            // gives 0, so mask 63.
            chars[n] = (char) (chars[n] ^ mask);
            n++;
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }

    private final Context appContext;
    /**
     * Stays empty unless this is the main process and its pid is found; an empty name switches the
     * file, directory and key builders to their default forms.
     */
    private String processName = "";
    private final File cacheFile;
    /**
     * True when this device ID appears in the stored blocked set; isEnabled and sendPending read
     * it.
     */
    private final boolean blocked;
    private final boolean debugMode;
    CachedResult cachedConfig = null;
    CachedResult currentConfig = null;
    /**
     * Comes from the leftover cache file or from a fixed table entry chosen in the constructor; it
     * is appended to every log prefix and reported by sendPending.
     */
    private String cacheState = null;
    /**
     * Guarded by this object's lock in isReady, setReady and applyServerConfig; intercept logs
     * nothing while it is false.
     */
    private boolean ready = false;
    private boolean deviceOverride = false;

    public CacheStore(Context context, SdkContext sdkContext, boolean isMainProcess, boolean isDebugMode) {
        appContext = context.getApplicationContext();
        debugMode = isDebugMode;

        // Non-main processes outside debug mode skip all file and preference work, with no cache
        // file and logging open at once.
        if (!isDebugMode && !isMainProcess) {
            cacheFile = null;
            blocked = false;
            cacheState = null;
            deviceOverride = false;
            ready = true;
            return;
        }

        // Not supported below API level 19
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            blocked = false;
            cacheState = null;
            deviceOverride = false;
            ready = true;
            Apptimize.notifyUnsupported(strings[36]);
            return;
        }

        // A debug-mode secondary process continues past this point but keeps an empty process
        // name.
        if (isMainProcess) {
            try {
                boolean controlFlag = BuildFlags.controlFlag;
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager)context.getSystemService(strings[26]);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();

                // Looks for the running process whose pid equals ours; any exception, including a
                // null list, leaves the name empty.
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        if (!controlFlag) {
                            break;
                        }
                    }
                    if (controlFlag) {
                        break;
                    }
                }
            } catch (Exception e) {
                // The process name stays empty
            }
        }

        cachedConfig = CacheFiles.loadRecord(context, sdkContext, this.getCacheDirName());
        if (cachedConfig != null) {
            // Logs the record timestamp both as epoch milliseconds and in Date form.
            Logger.trace(TAG, strings[30] + cachedConfig.getTimestamp().getTime() + " " + cachedConfig.getTimestamp() + strings[29] + cachedConfig.getData());
        }
        currentConfig = CacheFiles.loadMarker(context, sdkContext, this.getConfigKey());
        if (currentConfig != null) {
            Logger.trace(TAG, strings[28] + currentConfig.getTimestamp().getTime() + " " + currentConfig.getTimestamp());
        }

        // Temporarily permit disk reads on this thread
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), this.getCacheFileName());
            cacheState = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // A leftover file is recorded against this device and then deleted, so its content is
        // picked up only once.
        if (cacheState != null) {
            addUserToCache();
            cacheFile.delete();
        }

        // A record whose split data leads with the expected table entry replaces any state taken
        // from the file.
        if (cachedConfig != null
                && cachedConfig.getData() != null
                && cachedConfig.getData().length() > 0
                && cachedConfig.getData().split("").length > 0
                && cachedConfig.getData().split("")[0].equals(strings[35])) {
            cacheState = strings[37];
            addUserToCache();
        } else if (cacheState == null
                && cachedConfig != null
                && currentConfig != null
                // Record is older than one minute past the marker
                && cachedConfig.getTimestamp().getTime() < currentConfig.getTimestamp().getTime() + (1 * 60 * 1000)) {
            cacheState = strings[34];
            addUserToCache();
        }

        Set<String> blockedDevices = readStringSet(strings[33]);
        blocked = blockedDevices.contains(Checks.getDeviceId());
        Logger.trace(TAG, strings[31] + blocked + strings[27] + blockedDevices);
        deviceOverride = readStringSet(strings[32]).contains(Checks.getDeviceId());
        // Logging starts open only for an override device; otherwise applyServerConfig or setReady
        // must open it.
        ready = deviceOverride;
    }

    /**
     * Returns the whole file as one token read as text, or null when the file is missing or
     * reading fails.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        Scanner scanner = null;
        String cacheData = null;

        try {
            scanner = new Scanner(cacheFile, strings[19]);
            cacheData = scanner.useDelimiter(strings[17]).next();
        } catch (Exception e) {
            Logger.trace(TAG, strings[18] + Checks.describe(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return cacheData;
    }

    /**
     * Adds this device ID to a JSON array stored in preferences; using a set means a repeat call
     * does not duplicate the ID.
     */
    private void addUserToCache() {
        String deviceId = Checks.getDeviceId();
        Logger.note(TAG, strings[25] + cacheState);
        Set<String> deviceIds = readStringSet(strings[23]);
        deviceIds.add(deviceId);
        saveString(strings[24], new JSONArray(deviceIds).toString());
    }

    public void applyServerConfig(JSONObject config) {
        // Parsed before the try so that the finally block can check it even if parsing or saving
        // the disabled set throws.
        Set<String> enabled = parseStringSet(config, strings[21]);

        try {
            Set<String> disabled = parseStringSet(config, strings[20]);
            saveString(strings[22], new JSONArray(disabled).toString());
        } finally {
            if (enabled.contains(Checks.getDeviceId())) {
                boolean releaseBarrier = false;
                // Only the call that moves ready from false to true gets releaseBarrier, so
                // onLoggingEnabled runs once per opening, outside the lock.
                synchronized (this) {
                    releaseBarrier = !this.ready;
                    this.ready = true;
                    deviceOverride = true;
                }
                if (releaseBarrier) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    private String getCacheFileName() {
        // Both the process name and the device ID go into the name, so each process and device
        // gets its own file.
        return processName.equals("") ? strings[42] + Checks.getDeviceId()
                : strings[41] + processName + "" + Checks.getDeviceId();
    }

    private String getCacheDirName() {
        return processName.equals("") ? strings[3]
                : strings[4] + processName;
    }

    private String getLegacyFileName() {
        return strings[14];
    }

    private String getConfigKey() {
        return processName.equals("") ? strings[0]
                : strings[1] + processName;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public String getCachePath(Context context) {
        return CacheFiles.getFile(context, getCacheDirName()).getAbsolutePath();
    }

    /**
     * Depending on a build flag, the path sits either in the environment cache directory or under
     * CacheFiles.
     */
    public String getExternalPath(Context context) {
        File file;
        if (BuildFlags.useBaseDirectory) {
            file = new File(EnvironmentUtils.getCacheDirectory(context), getLegacyFileName());
        } else {
            file = CacheFiles.getFile(context, getLegacyFileName());
        }
        return file.getAbsolutePath();
    }

    public synchronized void setReady(boolean value) {
        ready = value;
    }

    /**
     * Returns false without logging while not ready; otherwise logs the message itself and returns
     * true.
     */
    public boolean intercept(ApptimizeOptions.LogLevel level, String tag, String msg) {
        boolean controlFlag = BuildFlags.controlFlag;
        if (!isReady()) {
            return false;
        }

        String cacheFlag = "";
        boolean flagChosen = false;
        // An override device gets a prefix holding its ID; when controlFlag is set the choice then
        // falls through to the mode prefix below.
        if (deviceOverride) {
            cacheFlag = strings[5] + Checks.getDeviceId() + strings[10];
            flagChosen = !controlFlag;
        }
        if (!flagChosen) {
            if (debugMode) {
                cacheFlag = strings[7];
                if (controlFlag) {
                    cacheFlag = strings[8];
                }
            } else {
                cacheFlag = strings[8];
            }
        }
        cacheFlag += cacheState != null ? strings[9] + cacheState + "" : "";

        String taggedMessage = cacheFlag + strings[6] + msg;

        // Without controlFlag each level logs once; with it the cases fall through, so VERBOSE
        // also logs at DEBUG, INFO, WARN and ERROR.
        switch (level) {
            case VERBOSE:
                Logger.logVerbose(tag, taggedMessage);
                if (!controlFlag) {
                    break;
                }
            case DEBUG:
                Logger.logDebug(tag, taggedMessage);
                if (!controlFlag) {
                    break;
                }
            case INFO:
                Logger.logInfo(tag, taggedMessage);
                if (!controlFlag) {
                    break;
                }
            case WARN:
                Logger.logWarn(tag, taggedMessage);
                if (!controlFlag) {
                    break;
                }
            case ERROR:
                Logger.logError(tag, taggedMessage);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Overwrites the cache file with the message as bytes; a failure while writing or closing
     * returns false, and a failed close replaces the earlier true.
     */
    public synchronized boolean writeCache(String message) {
        // Temporarily permit disk writes on this thread
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                byte[] bytes = message.getBytes(strings[13]);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized void clearCache() {
        // Temporarily permit disk writes on this thread
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * True only when the device is not blocked and logging has not yet been opened.
     */
    public synchronized boolean isEnabled() {
        return !blocked && !ready;
    }

    /**
     * Returns an empty set when the key is missing; malformed JSON is logged and the elements read
     * so far are kept, and with controlFlag set at most one element is read.
     */
    private synchronized Set<String> readStringSet(String key) {
        boolean controlFlag = BuildFlags.controlFlag;
        Set<String> set = new HashSet<String>();

        String json = PreferenceStore.getInstance().getString(appContext, key, null);

        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); ++i) {
                    set.add(array.getString(i));
                    if (controlFlag) break;
                }
            } catch (JSONException e) {
                Logger.logException(TAG, strings[2], e);
            }
        }
        return set;
    }

    private synchronized void saveString(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }


    /**
     * A missing array yields an empty set; a failing entry is logged and skipped; a true boolean
     * under the table key adds this device's ID whatever the array holds.
     */
    private static Set<String> parseStringSet(JSONObject config, String key) {
        boolean controlFlag = BuildFlags.controlFlag;
        Set<String> set = new HashSet<String>();
        JSONArray devices = config.optJSONArray(key);
        if (devices != null) {
            for (int i = 0; i < devices.length(); ++i) {
                try {
                    set.add(devices.getString(i));
                } catch (JSONException e) {
                    Logger.logException(TAG, strings[11], e);
                }
                if (controlFlag) break;
            }
        }
        if (config.optBoolean(strings[12])) {
            set.add(Checks.getDeviceId());
        }

        return set;
    }

    /**
     * Each report happens once: cachedConfig is cleared after its report, and a non-empty state
     * returns early, unless controlFlag is set, before the blocked report.
     */
    public void sendPending(SdkContext sdkContext) {
        if (cachedConfig != null) {
            Map<String, Object> details = new HashMap<String, Object>();
            if(cachedConfig.getData() != null && cachedConfig.getData().length() > 0) {
                details.put(strings[15], cachedConfig.getData());
            }
            sdkContext.getErrorReporter().reportWithDetails(ErrorType.CACHED_RECORD, details);
            cachedConfig = null;
        }

        if(cacheState != null && cacheState.length() != 0) {
            Map<String, Object> details = new HashMap<String, Object>();
            details.put(strings[16], cacheState);
            sdkContext.getErrorReporter().reportWithDetails(ErrorType.CACHE_STATE, details);
            if (!BuildFlags.controlFlag) return;
        }

        if (blocked) {
            sdkContext.getErrorReporter().report(ErrorType.CACHE_STATE);
        }
    }

    public static void processCachedFiles(Context c, SdkContext sdkContext) {
        boolean controlFlag = BuildFlags.controlFlag;
        // listFiles returns null when the directory is missing, which skips the loop; with
        // controlFlag set only the first file is examined.
        File[] files = CacheFiles.getDirectory(c).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                // Only names starting with one of three table prefixes are loaded through
                // loadRecord; other files are left untouched.
                if (f.getName().startsWith(strings[39])
                    || f.getName().startsWith(strings[40])
                    || f.getName().startsWith(strings[38])) {
                    CacheFiles.loadRecord(c, sdkContext, f.getName());
                }
                if (controlFlag) return;
            }
        }
    }
}
