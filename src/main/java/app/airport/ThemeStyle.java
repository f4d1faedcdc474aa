/*
 * Holds a named theme's three colours, resolved from resource ids to colour values once, when the
 * object is constructed.
 */
package app.airport;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ThemeStyle {

    private final String name;
    private final int primaryColor;
    private final int secondaryColor;
    private final int accentColor;

    /**
     * The int arguments are colour resource ids. The fields store the colour values that
     * ContextCompat resolves, so the getters return colours, not ids, and later resource changes
     * are not seen.
     */
    public ThemeStyle(Context context,
                      String name,
                      int primaryColor,
                      int secondaryColor,
                      int accentColor) {

        this.name = name;
        this.primaryColor = ContextCompat.getColor(context, primaryColor);
        this.secondaryColor = ContextCompat.getColor(context, secondaryColor);
        this.accentColor = ContextCompat.getColor(context, accentColor);
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public String getName() {
        return name;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }
}
