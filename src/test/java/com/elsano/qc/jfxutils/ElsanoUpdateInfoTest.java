/*
 * Reads an inline update feed through JAXB into the info object, then checks its version test and
 * its per-file platform and file-name checks. A second test compares version numbers by their
 * numeric parts directly.
 */
package com.elsano.qc.jfxutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import jakarta.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class ElsanoUpdateInfoTest {

    /**
     * Two file entries. The first has no FileName, so checkFileName must derive one from its URL,
     * and the test expects %20 to come out as a space. The Arch values differ in case between the
     * two entries.
     */
    private static final String FEED = """
            <ElsanoUpdateInfo>
              <LatestVersion>2.10.1</LatestVersion>
              <FileVersion>3</FileVersion>
              <FileList>
                <URL>https://example.com/dl/Elsano%20Setup.exe</URL>
                <OS>win</OS><Arch>AMD64</Arch>
              </FileList>
              <FileList>
                <FileName>elsano.deb</FileName>
                <URL>https://example.com/dl/elsano_2.10.1.deb</URL>
                <OS>lin</OS><Arch>amd64</Arch><PlatformName>Ubuntu</PlatformName>
              </FileList>
            </ElsanoUpdateInfo>""";

    @Test
    void updateFeedReadWithJaxbComparesVersions() throws Exception {
        ElsanoUpdateInfo info = (ElsanoUpdateInfo) JAXBContext.newInstance(ElsanoUpdateInfo.class)
                .createUnmarshaller().unmarshal(new StringReader(FEED));
        assertEquals("2.10.1", info.LatestVersion);
        assertEquals("3", info.FileVersion);
        assertEquals(2, info.FileList.size());

        assertEquals("2.10.1", info.isLatest("2.9.7"));       // numeric parts: 9 < 10
        assertEquals("2.10.1", info.isLatest("2.10"));
        assertEquals("latest", info.isLatest("2.10.1"));
        assertEquals("latest", info.isLatest("2.10.1.0"));
        assertEquals("latest", info.isLatest("3.0.0-rc1"));

        FileInformation windows = info.FileList.get(0);
        windows.checkFileName();
        assertEquals("Elsano Setup.exe", windows.FileName);
        assertTrue(windows.isWindowsAMD64());
        assertFalse(windows.isLinuxAMD64());

        FileInformation linux = info.FileList.get(1);
        linux.checkFileName();                                  // keeps a name already given
        assertEquals("elsano.deb", linux.FileName);
        assertTrue(linux.isLinuxAMD64() && linux.isUbuntu() && !linux.isMint());
    }

    @Test
    void versionNumbersCompareByParts() {
        assertTrue(new VersionNumber("1.2").compareTo(new VersionNumber("1.10")) < 0);
        assertTrue(new VersionNumber("1.10").compareTo(new VersionNumber("1.2")) > 0);
        // The array {1,2,0} equals "1.2", so missing parts compare as zero. toString keeps only
        // the numeric parts, dropping -rc1.
        assertEquals(0, new VersionNumber("1.2").compareTo(new VersionNumber(new int[]{1, 2, 0})));
        assertEquals("2.1.0", new VersionNumber("2.1.0-rc1").toString());
    }
}
