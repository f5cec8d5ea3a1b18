/*
 * Holds the name, status and numeric error code of one device. The no-argument constructor sets
 * the defaults, and the string constructor parses one text line over those same defaults.
 */
package com.elsano.qc.usb;

public class WindowsUSBDevice {

    protected String name;
    protected String status;
    protected int    errorCode;

    public WindowsUSBDevice() {
        name = "Torridon Device";
        status = "OK";
        errorCode = 0;
    }

    public WindowsUSBDevice(String line) {
        parseLine(line);
    }

    /**
     * Defaults are set first, so every early return leaves a complete object. The name is never
     * taken from the line. Example: 3  Torridon Device  Error gives errorCode 3 and status Error.
     */
    private void parseLine(String line) {

        name = "Torridon Device";
        status = "OK";
        errorCode = 0;

        String lineStripped = line.replace("\"", "");

        int wsIndex = lineStripped.indexOf(' ');
        // A line with no space keeps every default, including errorCode 0.
        if (wsIndex == -1) return;

        String s = lineStripped.substring(0, wsIndex);

        try {
            errorCode = Integer.parseInt(s);
        } catch (NumberFormatException exception) {
            // A first token that is not an integer keeps errorCode 0, so isOKErrorCode still
            // returns true.
            return;
        }

        int tIndex = lineStripped.indexOf("Torridon Device");
        if (tIndex == -1) {
            return;
        }

        // Everything after the device name, trimmed, becomes the status.
        s = lineStripped.substring(tIndex + "Torridon Device".length()).trim();

        status = s;
    }

    public boolean isOKErrorCode() {
        return this.errorCode == 0;
    }

    @Override
    public String toString() {
        return "WindowsUSBDevice{" +
                "name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
