/*
 * Runs a wmic query as an external process and reads its output on a separate thread. Each
 * non-empty line that contains the device name becomes one WindowsUSBDevice. Any failure while
 * starting, waiting or joining yields an empty list.
 */
package com.elsano.qc.usb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WindowsUSBDevices {

    public WindowsUSBDevices() {
    }

    public List<WindowsUSBDevice> connectedElsanoUSBDevices() {

        List<WindowsUSBDevice> elsanoUSBs = new ArrayList<>();
        List<String> readLines;
        try {
            // Standard output is drained on its own thread, so a full pipe buffer cannot stall the
            // process before waitFor returns.
            Process process = Runtime.getRuntime().exec("wmic path Win32_PnPEntity where \"ClassGuid='{36fc9e60-c465-11cf-8056-444553540000}'\" get ConfigManagerErrorCode,Name,Status");
            StreamReader reader = new StreamReader(process.getInputStream());
            reader.start();
            process.waitFor();
            // Joining after waitFor ensures every line has been read before the list is taken. The
            // join also makes the reader thread's writes visible here.
            reader.join();
            readLines = reader.getReadLines();
        } catch (Exception e) {
            // Failure and "no devices" both return an empty list, so callers cannot tell them
            // apart.
            return elsanoUSBs;
        }

        for (String line : readLines) {
            // Lines without the device name are skipped, so they never reach the parser.
            if (line.contains("Torridon Device")) {
                WindowsUSBDevice usb = new WindowsUSBDevice(line);
                elsanoUSBs.add(usb);
            }
        }

        return elsanoUSBs;

    }

    /**
     * Reads lines until end of stream and keeps only the non-empty ones. An IOException ends
     * reading quietly, leaving the lines collected so far.
     */
    private static class StreamReader extends Thread {

        BufferedReader bReader;
        /**
         * This list is unsynchronized, so it is safe to read only after the thread has been
         * joined.
         */
        private List<String> readLines;

        public StreamReader(InputStream is) {
            bReader = new BufferedReader(new InputStreamReader(is));
            readLines = new ArrayList<String>();
        }

        @Override
        public void run() {
            String line;
            try {
                while ((line = bReader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        readLines.add(line);
                    }
                }
            } catch (IOException e) {
            }
        }

        public List<String> getReadLines() {
            return readLines;
        }
    }

    public static void main(String[] args) {
        WindowsUSBDevices windowsUSBDevices = new WindowsUSBDevices();
        List<WindowsUSBDevice> usbs = windowsUSBDevices.connectedElsanoUSBDevices();
        for (WindowsUSBDevice usb : usbs) {
            System.out.println("usb: " + usb);
        }
    }

}
