/*
 * Builds a context whose resources use the given locale by applying that locale to a copy of the
 * current configuration. It also sets the JVM default locale, so locale-dependent formatting
 * elsewhere follows the same choice.
 */
package com.prirotor.app.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the language the user chose.
 */
public class ContextWrapperUtils extends ContextWrapper {

    public ContextWrapperUtils(Context base) {
        super(base);
    }

    public static ContextWrapperUtils wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        return new ContextWrapperUtils(context.createConfigurationContext(configuration));
    }
}
