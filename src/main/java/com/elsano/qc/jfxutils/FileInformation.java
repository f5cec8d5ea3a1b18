/*
 * Holds a file name and URL together with OS, architecture and platform strings, and tests those
 * strings case-insensitively against fixed values.
 */
package com.elsano.qc.jfxutils;

public class FileInformation {

    public String FileName;
    public String URL;
    public String OS;   // lin, mac, win
    public String Arch;
    public String PlatformName;

    public FileInformation() {
    }

    public FileInformation(final String fileName, final String url) {
        this.FileName = fileName;
        this.URL = url;
    }

    public void checkFileName() {
        // Fills FileName only when it is unset, from the text after the last slash in URL with
        // each %20 turned into a space; for .../My%20App.zip it gives My App.zip, and other
        // escapes stay as they are.
        if (FileName == null && URL != null) {
            String [] pathSplit = URL.split("/");
            String fileName = pathSplit[pathSplit.length - 1];
            FileName = fileName.replaceAll("%20", " ");
        } 
    }

    /**
     * These checks need OS and Arch set, since equalsIgnoreCase on a null field throws
     * NullPointerException; Arch is read only when OS matches.
     */
    public boolean isWindowsAMD64() {
        return OS.equalsIgnoreCase("win") && Arch.equalsIgnoreCase("amd64");
    }
    public boolean isMacAMD64() {
        return OS.equalsIgnoreCase("mac") && Arch.equalsIgnoreCase("amd64");
    }
    public boolean isLinuxAMD64() {
        return OS.equalsIgnoreCase("lin") && Arch.equalsIgnoreCase("amd64");
    }
    public boolean isUbuntu() {
        return PlatformName.equalsIgnoreCase("Ubuntu");
    }
    public boolean isMint() {
        return PlatformName.equalsIgnoreCase("Mint");
    }
    public boolean isCentOS() {
        return PlatformName.equalsIgnoreCase("CentOS");
    }
}
