/*
 * Looks up localized text in one resource bundle, loaded once at class initialization, through
 * either the singleton's getMessage or the static message method, which format alike.
 */
package org.ixbetec;

import fleet.com.intellij.AbstractBundle;
import fleet.com.intellij.util.BundleHelper;

import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class RsBundle extends AbstractBundle {
    private RsBundle() {
    }

    public static RsBundle INSTANCE = new RsBundle();

    public static final String BUNDLE = "messages.fleet.RustBundle";

    /**
     * If no bundle matches BUNDLE, getBundle throws and class initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE);

    @Override
    public @NotNull @Nls String getMessage(@NotNull String key, Object @NotNull ... params) {
        return BundleHelper.message(RESOURCE_BUNDLE, key, params);
    }

    public static String message(@NotNull String key, Object @NotNull ... params) {
        return BundleHelper.message(RESOURCE_BUNDLE, key, params);
    }
}
