// Stands in for firebase-auth-api's record of the dynamite module versions (an obfuscated zz*
// class).
package auth.internal;

import java.util.Map;

final class ModuleVersionInfo {
    final int moduleVersion;
    final int loaderVersion;
    final Map<String, Integer> featureVersions;

    ModuleVersionInfo(int moduleVersion, int loaderVersion, Map<String, Integer> featureVersions) {
        this.moduleVersion = moduleVersion;
        this.loaderVersion = loaderVersion;
        this.featureVersions = featureVersions;
    }
}
