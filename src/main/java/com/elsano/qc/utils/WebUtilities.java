package com.elsano.qc.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens web pages in the user's browser.
 */
public class WebUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebUtilities.class);

    private WebUtilities() {
    }

    /**
     * Opens url in the default browser through java.awt.Desktop where it supports BROWSE, else
     * through the platform's open command (rundll32 on Windows, open on macOS, xdg-open
     * elsewhere). Runs the browser without waiting for it. Failures are logged, never thrown.
     */
    public static void startBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception exception) {
            LOGGER.warn("Desktop could not open " + url, exception);
        }

        String[] command;
        if (Utilities.OS.isWindows()) {
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
        } else if (Utilities.OS.isMac()) {
            command = new String[]{"open", url};
        } else {
            command = new String[]{"xdg-open", url};
        }

        try {
            new ProcessBuilder(command).start();
        } catch (IOException exception) {
            LOGGER.warn("No browser could be started for " + url, exception);
        }
    }
}
