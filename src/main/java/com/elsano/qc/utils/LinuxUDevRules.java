/*
 * Detects whether any udev rules file sets the USB vendor ID "16d0", by listing the ".rules" files
 * in the two standard udev rules directories and scanning each file line by line. The directory
 * checks and the final answer are built from the per-file scan, and the object keeps no state
 * beyond the two fixed paths.
 */
package com.elsano.qc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

public class LinuxUDevRules {

    // usr/lib/udev/rules.d/60-elsano-fwupdate.rules:SUBSYSTEM=="hidraw", ATTRS{idVendor}=="16d0", ATTR{idProduct}=="a33c", MODE="0666", GROUP="dialout", TAG+="uaccess", OPTIONS+="last_rule"

    private final String usrlibDir = "/usr/lib/udev/rules.d";
    private final String etcDir = "/etc/udev/rules.d";

    public File[] userlibFiles() {
        return rulesFiles(usrlibDir);
    }
    public File[] etcFiles() {
        return rulesFiles(etcDir);
    }
    /**
     * A missing directory gives an empty array, so the loops in the callers run zero times and
     * report false on platforms without udev.
     */
    private File[] rulesFiles(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            return new File[0]; //empty array if this doesnt exist (wont on windows etc)
        }
        // Use FilenameFilter to specify file extension
        return directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".rules");
            }
        });
    }

    /**
     * Returns true on the first line whose first quoted value after "idVendor" is exactly "16d0";
     * any read error counts as no match.
     */
    public boolean doesRulesFileContainElsanoVendorID(File rulesFile) {
        //read the file, find idVendor= and if the next quoted content is 16d0, return true
        // cheap way in (try-with-resources will close the reader for us on exit):
        try (BufferedReader br = new BufferedReader(new FileReader(rulesFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                int vidIndex = line.indexOf("idVendor");
                if (vidIndex != -1) {
                    // Only the first quoted value after the first "idVendor" on a line is checked.
                    // For ATTRS{idVendor}=="16d0", the opening quote is the one just before 16d0
                    // and the closing quote the one after it, so the substring is "16d0".
                    int openingQuotesIndex = line.indexOf("\"", vidIndex);
                    if (openingQuotesIndex != -1) {
                        int closingQuotesIndex = line.indexOf("\"", openingQuotesIndex+1);
                        if (closingQuotesIndex != -1) {
                            String vendorId = line.substring(openingQuotesIndex+1, closingQuotesIndex);
                            if (vendorId.equals("16d0")) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean doesUsrlibDirContainElsanoVendorID() {
        File[] userlibFiles = userlibFiles();
        for (File userlibFile : userlibFiles) {
            boolean contains = doesRulesFileContainElsanoVendorID(userlibFile);
            if (contains) {
                return true;
            }
        }
        return false;
    }

    public boolean doesEtcDirContainElsanoVendorID() {
        File[] etcFiles = etcFiles();
        for (File etcFile : etcFiles) {
            boolean contains = doesRulesFileContainElsanoVendorID(etcFile);
            if (contains) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks /etc before /usr/lib and stops at the first match, so /usr/lib is read only when
     * nothing in /etc matches.
     */
    public boolean isElsanoVendorID() {
        boolean contains = doesEtcDirContainElsanoVendorID();
        if (contains) {
            return true;
        }
        contains = doesUsrlibDirContainElsanoVendorID();
        if (contains) {
            return true;
        }
        return false;
    }

}
