package fonts;

/**
 * A view whose typeface can be set from a font file in the app's assets.
 */
public interface Fontable {

    /**
     * fontFile is a path within the app's assets.
     */
    void setFont(String fontFile);
}
