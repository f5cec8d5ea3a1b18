/*
 * JAXB-bound root element carrying a published version, a file version and a file list; isLatest
 * compares the published version with the running one through VersionNumber.
 */
package com.elsano.qc.jfxutils;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "ElsanoUpdateInfo")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class ElsanoUpdateInfo {

    public String LatestVersion;
    public String FileVersion;
    @XmlElement(name = "FileList")
    public List<FileInformation> FileList;

    public String isLatest(String appVersion) {
        // compare
        VersionNumber webVersion = new VersionNumber(LatestVersion);
        VersionNumber curVersion = new VersionNumber(appVersion);

        // Returns the published version only when it is newer, e.g. "1.2" against app "1.1.9"; an
        // equal or newer app version gives "latest".
        if (curVersion.compareTo(webVersion) < 0) {
            return LatestVersion;
        } else {
            return "latest";
        }
    }

}
