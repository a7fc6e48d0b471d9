/*
 * Builds child nodes for a view group during a view hierarchy scan. The group is held weakly, so
 * once it is collected, collectChildren returns an empty list. For each child the factory agrees
 * to track, a position comes from reflectively calling a one-argument View method on the group.
 * The factory then builds a node from the child, this scanner as parent, and that position.
 * Reflection failures are logged and the child is skipped.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewGroupScanner extends ViewBindingNode {

    /**
     * Entries 2 and 5 are the method names tried in collectChildren; the rest are exception and
     * log messages.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    private static final String logTag = ViewGroupScanner.class.getSimpleName();
    /**
     * A weak reference, so this scanner never keeps the group alive.
     */
    private final WeakReference<ViewGroup> groupRef;
    private final NodeFactory factory;
    /**
     * Cached per scanner after the first successful lookup, which is valid because the group never
     * changes.
     */
    private Method positionMethod = null;

    public ViewGroupScanner(final ViewGroup viewGroup,
                            final ScanConfig scanConfig,
                            final Integer viewSelfIndex,
                            final NodeFactory factory) {
        super(viewGroup, scanConfig, viewSelfIndex, factory);
        // The superclass constructor has already run before this check can throw.
        if (!ViewGroupChecks.isViewGroup(viewGroup)) {
            throw new IllegalArgumentException(strings[0]);
        }
        groupRef = new WeakReference<>(viewGroup);
        this.factory = factory;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            // The key cycles with period five, so position 7 uses 7 % 5 = 2, giving key 98;
            // applying the same XOR again restores the input.
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    protected List<ScanResult> collectChildren() {
        final List<ScanResult> children = new ArrayList<>();
        final ViewGroup viewGroup = groupRef.get();
        if (viewGroup == null) {
            return children;
        }
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i += 1) {
            final View child = viewGroup.getChildAt(i);
            if (factory.shouldTrack(child)) {
                try {
                    // Look the index method up once on the concrete class, falling back to a second name
                    if (positionMethod == null) {
                        try {
                            // getMethod finds only public methods, including inherited ones.
                            positionMethod = viewGroup.getClass().getMethod(strings[2], View.class);
                        } catch (final NoSuchMethodException ex) {
                            // If this name is also missing, the exception reaches the outer catch
                            // and positionMethod stays null, so the next tracked child retries the
                            // lookup.
                            positionMethod = viewGroup.getClass().getMethod(strings[5], View.class);
                        }
                    }

                    // Exceptions thrown by the target method arrive wrapped in
                    // InvocationTargetException.
                    final int hierarchyIndex = (Integer) positionMethod.invoke(viewGroup, child);
                    children.add(factory.createNode(child, this, hierarchyIndex));
                } catch (final NoSuchMethodException ex) {
                    Logger.log(logTag, strings[4]);
                } catch (final IllegalAccessException ex) {
                    Logger.logThrowable(logTag, strings[3], ex);
                } catch (final InvocationTargetException ex) {
                    Logger.logThrowable(logTag, strings[1], ex);
                }
            }
        }

        // Children keep getChildAt order; their indexes come from the reflective call, not the
        // loop counter.
        return children;
    }

}
