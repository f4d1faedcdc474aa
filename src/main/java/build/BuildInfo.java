package build;

/**
 * The identity of this build, as App's version tag ("1.4.10:<id>:android") reports it.
 */
public final class BuildInfo {

    /**
     * The build number: the manifest's versionCode.
     */
    public static final String id = "1041";

    /**
     * Constants only; the class is never instantiated.
     */
    private BuildInfo() {
    }
}
