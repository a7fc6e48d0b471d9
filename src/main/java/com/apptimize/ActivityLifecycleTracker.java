/*
 * Installs hooks on lifecycle methods of support fragment classes, which it loads by name through
 * the given class loader, and passes each hooked event to every registered
 * FragmentLifecycleListener. The constructor loads each candidate class, and registerCallbacks
 * attaches one handler per method. Each handler holds this tracker and calls back into one of the
 * dispatch methods. View-creation hooks are added later, one fragment class at a time, through
 * registerViewCreation. Listeners live in a copy-on-write list, so addListener can run while
 * events are being dispatched.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks lifecycle callbacks of support classes and forwards them to the listeners
 * registered with the addListener method.
 */
public class ActivityLifecycleTracker {
    final static String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * Copy-on-write: each dispatch loop walks a snapshot of the list taken when the loop starts,
     * so a listener added during a dispatch only receives later events.
     */
    private List<FragmentLifecycleListener> listeners;

    /**
     * Set by warnMissingSupport so that its info message is logged at most once per tracker.
     */
    private boolean warned;

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public ActivityLifecycleTracker(ClassLoader classloader) {
        listeners = new CopyOnWriteArrayList<FragmentLifecycleListener>();
        warned = false;

        // When the bootstrap is not loaded and enabled, only a warning is logged and no hooks are
        // installed, though addListener still accepts listeners.
        if (!ApptimizeBootstrap.isLoadedAndEnabled()) {
            Logger.warn(TAG, String.format(STRINGS[8]));
            return;
        }

        boolean found = false;

        final String[] candidates = { STRINGS[9], STRINGS[5] };
        // Both candidates are tried even after one loads, so hooks go onto each candidate class
        // that exists.
        for (String candidate : candidates) {
            try {
                Class<?> supportClass = classloader.loadClass(candidate);

                registerCallbacks(supportClass);

                found = true;
            } catch (ClassNotFoundException e) {
                // A missing class is reported only if no earlier candidate loaded and it is not the exempt one
                if (!found && !candidate.equals(STRINGS[7])) {
                    warnMissingSupport();
                    Logger.debug(TAG, STRINGS[6] + candidate, e);
                }
            }
        }
    }

    private void registerCallbacks(Class<?> supportClass) {
        try {
            // Hooks are registered in this order; the first missing method throws, leaving earlier
            // hooks installed and later ones unregistered.
            ApptimizeBootstrap.addListenerIfAbsentChecked(MethodLookup.findMethod(supportClass, STRINGS[4], Activity.class), new FragmentAttachHook(this));
            ApptimizeBootstrap.addListenerIfAbsent(MethodLookup.findMethod(supportClass, STRINGS[1], new Class<?>[0]), new ResumeHandler(this));
            ApptimizeBootstrap.addListenerIfAbsent(MethodLookup.findMethod(supportClass, STRINGS[2], new Class<?>[0]), new ReceiverHandler(this));
            ApptimizeBootstrap.addListenerIfAbsent(MethodLookup.findMethod(supportClass, STRINGS[3], new Class<?>[0]), new StopHandler(this));
        } catch (NoSuchMethodException e) {
            warnMissingSupport();
            Logger.warn(TAG, STRINGS[0], e);
        }
    }

    final void registerViewCreation(Object fragment) {
        try {
            // The method is looked up on the fragment's runtime class, not on a fixed support
            // class; a null fragment throws NullPointerException, which this catch does not
            // handle.
            ApptimizeBootstrap.addListenerIfAbsent(MethodLookup.findMethod(fragment.getClass(), STRINGS[11], LayoutInflater.class, ViewGroup.class, Bundle.class), new ViewCreateHandler(this));
        } catch (NoSuchMethodException e) {
            warnMissingSupport();
            Logger.warn(TAG, STRINGS[12], e);
        }
    }

    private void warnMissingSupport() {
        if (!warned) {
            Logger.info(TAG, STRINGS[10]);
            warned = true;
        }
    }

    final void dispatchActivityEvent(Object target, Activity activity) {
        for (FragmentLifecycleListener listener : listeners) {
            listener.attachActivity(target, activity);
        }
    }

    /**
     * Each dispatch method forwards to a single listener method: this one to detach,
     * dispatchResume to attach, dispatchPause to destroy, and the others to attachActivity and
     * attachView.
     */
    final void dispatchFragmentEvent(Object fragment) {
        for (FragmentLifecycleListener listener : listeners) {
            listener.detach(fragment);
        }
    }

    final void dispatchResume(Object fragment) {
        for (FragmentLifecycleListener listener : listeners) {
            listener.attach(fragment);
        }
    }

    final void dispatchPause(Object fragment) {
        for (FragmentLifecycleListener listener : listeners) {
            listener.destroy(fragment);
        }
    }

    final void dispatchViewEvent(Object fragment, View view) {
        for (FragmentLifecycleListener listener : listeners) {
            listener.attachView(fragment, view);
        }
    }

    /**
     * Register a Lifecycle event listener.
     *
     * @param listener FragmentLifecycleListener instance receiving events
     */
    public void addListener(FragmentLifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * XORs each character with one of five fixed keys, chosen by the character's position modulo
     * 5, then interns the result; applying it twice returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
