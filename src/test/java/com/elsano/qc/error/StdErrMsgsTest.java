/*
 * Checks that errorMessagesEachOnNewLine joins the standard text and any extra texts with CRLF.
 */
package com.elsano.qc.error;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StdErrMsgsTest {

    // A standard error text followed by extra lines, CRLF-separated.
    @Test
    void errorTextsJoinOnCrLf() {
        assertEquals("Fail: Too few arguments specified\r\nneed a channel\r\nsee $help",
                StdErrMsgs.errorMessagesEachOnNewLine(StdErrMsgs.ERROR_TYPE_MISSING_ARG, "need a channel", "see $help"));
        // A lone message still ends in CRLF, unlike the last of several.
        assertEquals(StdErrMsgs.ERROR_NO_DEVICE_CONNECTED + "\r\n",
                StdErrMsgs.errorMessagesEachOnNewLine(StdErrMsgs.ERROR_NO_DEVICE_CONNECTED));
    }
}
