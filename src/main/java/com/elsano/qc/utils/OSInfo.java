/*
 * Holds operating-system name, version, architecture and platform name strings, and answers
 * family, CPU and Linux-distribution questions by substring tests on them. The desktop test also
 * reads the XDG_CURRENT_DESKTOP environment variable on each call.
 */
package com.elsano.qc.utils;

public class OSInfo {
    private final String name;
    private final String arch;
    private final String version;
    private final String platformName;

    /**
     * The arguments come in the order name, version, arch, platformName, which differs from the
     * order the fields are declared in.
     */
    public OSInfo(String name, String version, String arch, String platformName) {
        this.name = name;
        this.arch = arch;
        this.version = version;
        this.platformName = platformName;
    }

    public String getName() {
        return name;
    }

    public String getArch() {
        return arch;
    }

    public String getVersion() {
        return version;
    }

    public String getPlatformName() {
        return platformName;
    }

    public boolean isWindows() {
        return name != null && name.contains("Win");
    }

    public boolean isMac() {
        return name != null && name.contains("Mac");
    }

    /**
     * The tests are case-sensitive substrings, so "Linux" matches through "nux".
     */
    public boolean isUnix() {
        return name != null && (name.contains("nix") || name.contains("nux") || name.contains("AIX") || name.contains("FreeBSD"));
    }

    /**
     * Unlike the name tests, these do not check for null, so arch must be non-null.
     */
    public boolean is_amd64() {
        return arch.equalsIgnoreCase("amd64");
    }
    public boolean is_x86_64() {
        return arch.equalsIgnoreCase("x86_64");
    }
    public boolean is_aarch64() {
        return arch.equalsIgnoreCase("aarch64");
    }


    /**
     * Case-insensitive substring match on platformName, tried only when isUnix() is true;
     * platformName must then be non-null.
     */
    public boolean isLinuxDistribution(String distributionName) {
        if (!isUnix()) {
            return false;
        }
        return platformName.toLowerCase().contains(distributionName.toLowerCase());
    }

    public boolean isUbuntu() {
        return isLinuxDistribution("Ubuntu");
    }
    public boolean isMint() {
        return isLinuxDistribution("Mint");
    }
    public boolean isCentOS() {
        return isLinuxDistribution("CentOS");
    }
    public boolean isGnome() {
        if (!isUnix()) {
            return false;
        }
        String currentDesktop = System.getenv("XDG_CURRENT_DESKTOP");
        if (currentDesktop == null) {
            return false;
        }
        if (currentDesktop.toLowerCase().contains("gnome")) {
            return true;
        }
        // A Cinnamon desktop is reported as GNOME too.
        if (currentDesktop.toLowerCase().contains("cinnamon")) {
            return true;
        }
        return false;
    }
    /**
     * Because this is the negation of isGnome(), it is also true on non-Unix systems and when
     * XDG_CURRENT_DESKTOP is unset.
     */
    public boolean isKDE() {
        //default to this until we find some XDG_CURRENT_DESKTOP that is not gnome or KDE
        return !isGnome();
    }
}
