/*
 * Gathers device, process, package and signing facts for the SDK and adds small thread, string and
 * date helpers. Package lookups all go through getPackageInfo, and each caller catches
 * RuntimeException beside NameNotFoundException so that its injected failure falls back to a
 * default instead of escaping. The CPU ABI, the signing check result and the first-run and
 * version-change flags are worked out once and then kept in static fields. Log messages,
 * preference keys and reflection names are read from stringTable, which the static initializer
 * fills before expectedCertTokens is built from it.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentUtils {
    public static final String TAG = EnvironmentUtils.class.getSimpleName();
    /**
     * Built once when the class loads; it stays null if no main looper existed then, and postTask
     * then uses the executor instead.
     */
    private static Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    /**
     * Cache for getCpuAbi, filled on its first call and never cleared.
     */
    private static String cpuAbi;
    /**
     * Cache for isDebuggable; null means hasValidSignature has not run yet.
     */
    private static Boolean debuggable;

    private static Thread cachedThread = null;

    /**
     * Both flags stay null until checkVersion runs, which then sets them to non-null values even
     * when the package lookup fails.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    private static final String[] stringTable = new String[53];

    static {
        // Entries are kept by index, and each index is read elsewhere as stringTable[n], so the
        // order here matters and the array must hold exactly as many entries as stringTable.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "",
        };
        // Static initializers run in textual order, so this loop completes before
        // expectedCertTokens below reads entries 50 to 52.
        for (int index = 0; index < encoded.length; index++) {
            stringTable[index] = decode(encoded[index]);
        }
    }

    /**
     * Declared after the static block on purpose: built earlier, it would read null table entries.
     */
    private static final Set<String> expectedCertTokens = new HashSet<String>(
            Arrays.asList(new String[]{ stringTable[52], stringTable[51], stringTable[50] })
    );

    /**
     * The key cycles with the character's position modulo 5, so position 7 gives 7 % 5 = 2 and key
     * 56. XOR with the same key undoes itself, which makes the one routine serve for both
     * directions. The result is interned, so equal decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getDeviceDescription()
    {
        String manufacturer = Build.MANUFACTURER;
        // An empty manufacturer makes charAt(0) throw; a lower-case first letter is raised, so
        // "acme" plus model "X1" gives "Acme X1".
        if (Character.isLowerCase(manufacturer.charAt(0)))
        {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + android.os.Build.MODEL;
    }

    public static String getSdkVersion()
    {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    public static String getAppVersion(Context context) {
        try {
            // Returns whatever versionName the package declares, possibly null; only a failed
            // lookup gives the stringTable[10] fallback.
            PackageInfo pInfo = getPackageInfo(context, 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.error(TAG, stringTable[9], e);
        }

        return stringTable[10];
    }

    public static boolean isSupportedAbi() {
        String cpuAbi = getCpuAbi();

        // Supported only when the ABI starts with stringTable[4], is not exactly stringTable[3]
        // and isExcludedAbi is false; every other case returns false.
        if (cpuAbi.startsWith(stringTable[4])) {
            if (!cpuAbi.equals(stringTable[3]) &&
                    !isExcludedAbi()) {
                return true;
            }

            return false;
        }

        return false;
    }

    public static boolean isExcludedAbi() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(stringTable[22]) ||
                cpuAbi.startsWith(stringTable[21]);
    }

    public static boolean hasAbiSuffix() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.endsWith(stringTable[23]);
    }

    public static boolean isKnownAbi() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(stringTable[11]);
    }

    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        // Before Lollipop only the single CPU_ABI field exists; afterwards the first entry of
        // SUPPORTED_ABIS, the preferred ABI, is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    public static boolean isMainThread() {
        // Threads that never prepared a looper get null from myLooper, so they are never taken for
        // the main thread.
        return android.os.Looper.getMainLooper() == android.os.Looper.myLooper();
    }

    public static boolean isMainProcess(Context context) {

        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            String processName = getProcessName(context);

            // getProcessName returns an empty string when the current process is not found, which
            // fails this match and gives false.
            if (packageInfo.applicationInfo.processName.equals(processName)) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug(TAG, stringTable[46]);
        }

        return false;
    }

    public static boolean hasExternalActivity(Context context)
    {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            // Any activity declared to run in a process other than the application's default one
            // counts as external.
            for (ActivityInfo info : packageInfo.activities) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug(TAG, stringTable[18]);
            // Failures, including a null activities array that throws inside the loop, are
            // reported as having an external activity.
            return true;
        }

        return false;
    }

    public static String getProcessName(Context context) {
        // The list of running processes is searched for the entry whose pid equals this process's
        // pid; an empty string means no list or no match.
        ActivityManager manager = (ActivityManager)context.getSystemService(stringTable[17]);
        List processes = manager.getRunningAppProcesses();
        if (processes ==  null) {
            Logger.verbose(TAG, stringTable[15]);
            return "";
        }

        for (Object process : processes) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)process;
            if (info.pid == android.os.Process.myPid())
            {
                return info.processName;
            }
        }

        Logger.verbose(TAG, stringTable[16]);
        return "";
    }

    public static String getServiceProcessName(Context context, String name) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                // Matched by exact class name; services without a name are skipped, and a missing
                // service or failed lookup yields an empty string.
                for (ServiceInfo info : packageInfo.services) {
                    if (info.name != null) {
                        if (info.name.equals(name)) {
                            return info.processName;
                        }
                    }
                }
            }

            Logger.verbose(TAG, stringTable[1] + name + stringTable[0]);

        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug(TAG, stringTable[2]);
        }

        return "";
    }

    public static void postTask(NamedRunnable task)
    {
        // TaskRunner wraps the task so the same runnable fits both the main-thread handler and the
        // executor fallback.
        Runnable runnable = new TaskRunner(task);

        // Send this down to the main thread handler.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            ExecutorHolder.executor.submit(runnable);
        }
    }

    public static void setTrafficStatsTag()
    {
        // Move the tag out of the range -256..-1.
        int tag = (int)Thread.currentThread().getId();
        while (tag >= -256 && tag <= -1) {
            tag += 100;
        }

        TrafficStats.setThreadStatsTag(tag);
    }

    public static String joinStrings(Collection<String> parts, String separator)
    {
        StringBuilder out = new StringBuilder();
        boolean first = true;
        // The separator goes only between parts, so ["a","b","c"] with "," gives "a,b,c" and an
        // empty collection gives "".
        for (String part : parts)
        {
            if (!first) out.append(separator);
            out.append(part);
            first = false;
        }
        return out.toString();
    }

    public static Date toDate(Long timestamp)
    {
        // A null timestamp fails when it is unboxed to long.
        return new Date(timestamp);
    }

    /**
     * Synchronized so that concurrent first calls run the signature check only once; the cached
     * result never changes afterwards.
     */
    public static synchronized boolean isDebuggable(Context context, SdkContext sdkContext) {
        if (debuggable == null) {
            debuggable = hasValidSignature(context, sdkContext);
        }

        return debuggable;
    }

    public static String getDeviceName(ApptimizeOptions options, String id) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }

        // The id must have at least six characters, or substring throws; model "X1" with id
        // "abcdef123" gives "X1 abcdef".
        return android.os.Build.MODEL + " " + id.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(Context context, boolean limitTracking) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(stringTable[38], stringTable[44]);
        data.put(stringTable[43], stringTable[41]);
        data.put(stringTable[39], Build.VERSION.RELEASE);
        // limitTracking is stored as a JSON boolean; the app version may be the fallback string
        // from getAppVersion.
        data.put(stringTable[40], limitTracking);
        data.put(stringTable[42], getAppVersion(context));
        return data;
    }

    public static File getCacheDirectory(Context context) {

        // Disk writes are allowed briefly because mkdirs may touch storage on the calling thread;
        // the finally block restores the caller's policy even if creating the folder throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        File path = null;

        try {
            // If getExternalFilesDir returns null, File treats the child name alone as the path.
            path = new File(context.getExternalFilesDir(null), stringTable[14]);

            path.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return path;
    }

    public static void runOnMainThread(Context context, ClipData data, String description) {
        // On the main thread the clip task runs inline; on any other thread it runs on a new
        // NamedThread and the caller blocks until that thread ends.
        if (isMainThread()) {
            new ClipDataTask(context, data, description).run();
        } else {
            Thread thread = new NamedThread(new ClipDataTask(context, data, description), description);
            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.notice(TAG, stringTable[12] + description + stringTable[13]);
                // Thread.interrupted() clears the interrupt status, so the interrupt is not passed
                // on to the caller.
                Thread.interrupted();
            }
        }
    }

    public static boolean isActivityFocused(Context context)
    {
        Activity activity = EnvironmentUtils.findActivity(context);

        if (activity != null && activity.hasWindowFocus()) {
            return true;
        }

        return false;
    }

    public static Activity findActivity(Context context)
    {
        // Only the context itself and one level of ContextWrapper are checked before falling back
        // to reflection.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();

            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        // The reflective lookup runs only when the hook is ready, and every path past this check
        // calls releaseHook in the finally block.
        if (!ApptimizeBootstrap.isHookReady()) {
            return null;
        }

        try {
            Class<?> hostClass = Class.forName(stringTable[32]);
            // A static no-argument method named by stringTable[30] yields the host object, whose
            // private field stringTable[29] holds a map of records.
            Object host = hostClass.getMethod(stringTable[30]).invoke(null);

            Field recordsField = hostClass.getDeclaredField(stringTable[29]);
            recordsField.setAccessible(true);
            Object records = recordsField.get(host);
            if (records == null) {
                return null;
            } else {
                for (Object record : ((Map<?, ?>) records).values()) {
                    Class<?> recordClass = record.getClass();

                    Field stateField = recordClass.getDeclaredField(stringTable[25]);
                    stateField.setAccessible(true);

                    // The first record whose boolean field stringTable[25] is false supplies the
                    // activity; records are visited in the map's own iteration order.
                    if (!stateField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(stringTable[31]);
                        activityField.setAccessible(true);

                        return (Activity) activityField.get(record);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, stringTable[28], e);
        } catch (NoSuchMethodException e) {
            Logger.debug(TAG, stringTable[36], e);
        } catch (IllegalAccessException e) {
            Logger.debug(TAG, stringTable[37], e);
        } catch (InvocationTargetException e) {
            Logger.debug(TAG, stringTable[27], e);
        } catch (NoSuchFieldException e) {
            Logger.debug(TAG, stringTable[33], e);
        } catch (ClassCastException e) {
            Logger.debug(TAG, stringTable[26], e);
        } catch (NullPointerException e) {
            Logger.debug(TAG, stringTable[35], e);
        } catch (Exception e) {
            Logger.debug(TAG, stringTable[34], e);
        } finally {
            ApptimizeBootstrap.releaseHook();
        }

        return null;
    }

    private static boolean hasValidSignature(Context context, SdkContext sdkContext) {

        // An application flagged debuggable passes at once without reading certificates.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;

        try {
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.info(TAG, EnvironmentUtils.stringTable[7], e);
            return false;
        }

        CertificateFactory factory;

        try {
            factory = CertificateFactory.getInstance(stringTable[8]);
        } catch (CertificateException e) {
            Logger.info(TAG, EnvironmentUtils.stringTable[5], e);
            return false;
        }

        // Each signing certificate is parsed in turn; the first whose subject-name pieces include
        // every entry of expectedCertTokens gives true.
        for (Signature signature : packageInfo.signatures) {
            try {
                X509Certificate certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                Set<String> tokens = new HashSet<String>(Arrays.asList(certificate.getSubjectX500Principal().getName().split("")));
                if (tokens.containsAll(expectedCertTokens)) {
                    return true;
                }

                // A non-matching certificate is handed to the error reporter only when the package
                // is flagged debuggable and an SdkContext was given.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && sdkContext != null) {
                    sdkContext.getErrorReporter().report(ErrorType.SIGNATURE_MISMATCH, new CertificateHolder(certificate));
                }
            } catch (CertificateException e) {
                // A certificate that cannot be parsed is logged and the next signature is tried.
                Logger.warn(TAG, EnvironmentUtils.stringTable[6], e);
            }
        }

        return false;
    }

    public static String loadStoredKey(Context context, SdkContext sdkContext) {
        Context appContext = context.getApplicationContext();
        final AtomicReference<String> storedKey = new AtomicReference<String>(null);

        // The stored value is read once; when it is absent, a StoredValueListener is registered to
        // fill the same reference later, but this call still returns null.
        storedKey.set(PreferenceStore.getInstance().getString(appContext, stringTable[24], null));
        if (storedKey.get() == null) {
           PreferenceStore.getInstance().addListener(appContext, new StoredValueListener(storedKey));
        }

        return storedKey.get();
    }

    public static boolean isFirstRun(final Context context, final SdkContext sdkContext)
    {
        // Not synchronized; the first call of either isFirstRun or isVersionChanged runs
        // checkVersion, which sets both flags.
        if (firstRun == null) {
            checkVersion(context, sdkContext);
        }

        return firstRun;
    }

    public static boolean isVersionChanged(final Context context, final SdkContext sdkContext)
    {
        if (versionChanged == null) {
            checkVersion(context, sdkContext);
        }

        return versionChanged;
    }

    private static void checkVersion(final Context context, final SdkContext sdkContext)
    {
        // Both flags are set to false first, so a failed package lookup leaves them false and
        // non-null, and checkVersion is not retried.
        firstRun = false;
        versionChanged = false;

        final PackageInfo curPackageInfo;

        try {
            curPackageInfo = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, stringTable[47], e);
            return;
        } catch (RuntimeException e) {
            Logger.error(TAG, stringTable[47], e);
            return;
        }

        // The version key combines name and code, so "1.2" with code 12 gives "1.2 12", and a new
        // build with the same name still counts as a change.
        final String version = curPackageInfo.versionName + " " + curPackageInfo.versionCode;

        final String lastRunVersion = PreferenceStore.getInstance().getString(context, stringTable[49], null);

        // No stored version means first run; a stored version different from the current one means
        // a version change.
        firstRun = (lastRunVersion == null);

        if (lastRunVersion != null && version.equals(lastRunVersion)) {
            return;
        }

        versionChanged = true;
        // Stored under stringTable[48], while the read above uses stringTable[49].
        PreferenceStore.getInstance().putString(context, stringTable[48], version);
    }

    public static String getStoredAppId(Context context) {
        return PreferenceStore.getInstance().getString(context, stringTable[45], null);
    }

    public static void registerListener(Context context, String appId)
    {
        // The callback receives the appId and is registered with the preference store to be told
        // when stored values change.
        UserIdCallback callback = new UserIdCallback(appId);
        PreferenceStore.getInstance().addListener(context, callback);
    }

    public static boolean isExplicitlyEnabled(Activity activity)
    {
        // Only the activity's own runtime class is checked; isAnnotationPresent sees the
        // annotation only if it is retained at runtime.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException
    {
        // Counts down to an injected failure; once it reaches zero the lookup fails.
        if (FailureInjection.packageInfoCountdown > 0) {
            // A countdown of 3 lets two calls through and makes the third throw; after that it
            // stays at zero and later lookups reach the package manager again.
            if (--FailureInjection.packageInfoCountdown == 0) {
                Logger.trace(TAG, stringTable[19]);
                throw new RuntimeException(stringTable[20]);
            }
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    // Made before a connection opens, as ImageLoader does with setTrafficStatsTag: the thread's traffic is tagged.
    public static void checkThread() {
        setTrafficStatsTag();
    }
}
