package com.elsano.qc.error;

/**
 * <pre>
 *     The list of error strings used during command processing
 * </pre>
 */
public final class StdErrMsgs
{
    /**
     * Every message starts with "Fail: ". New entries follow the same prefix so results read
     * uniformly.
     */
    public static final String ERROR_TYPE_NONE                            = "Fail: Error Type None";
    public static final String ERROR_TYPE_GENERAL                         = "Fail: Command did not process correctly";
    public static final String ERROR_TYPE_BAD_COMMAND                     = "Fail: Bad command, type '$help' for command list";
    public static final String ERROR_CMD_NOT_IMPLEMENTED                  = "Fail: Command not implemented";
    public static final String ERROR_CMD_NOT_IMPLEMENTED_FOR_THIS_DEVICE  = "Fail: Command not implemented for this device";
    public static final String ERROR_CMD_FAILED_TO_EXECUTE                = "Fail: Command failed to execute correctly";
    public static final String ERROR_TYPE_EXTRA_ARG                       = "Fail: Too many arguments specified";
    public static final String ERROR_TYPE_MISSING_ARG                     = "Fail: Too few arguments specified";
    public static final String ERROR_TYPE_BAD_ARG                         = "Fail: Invalid argument, type '$help' for command list";
    public static final String ERROR_TYPE_BAD_ARG_VALUE                   = "Fail: Argument value is invalid";
    public static final String ERROR_TYPE_BAD_ADDRESS                     = "Fail: Bad address provided";
    public static final String ERROR_CREATE_DIR_FAILURE                   = "Fail: Could not create directory";
    public static final String ERROR_INSUFFICIENT_RIGHTS_DELETE           = "Fail: Insufficient access rights (delete)";
    public static final String ERROR_DIR_ALREADY_EXISTS                   = "Fail: Directory already exists";
    public static final String ERROR_FILE_PATH_DOES_NOT_EXIST             = "Fail: File path does not exist";
    public static final String ERROR_FILE_PATH_INVALID                    = "Fail: Invalid file path";
    public static final String ERROR_INVALID_DEVICE_ID                    = "Fail: Invalid device ID";
    public static final String ERROR_NO_DEVICE_CONNECTED                  = "Fail: No connected device";
    public static final String ERROR_NO_QIS_CONNECTION                    = "Fail: No QIS connection found";
    public static final String ERROR_CMD_NOT_PERMITTED_WHILE_STREAMING    = "Fail: Command not permitted while streaming";
    public static final String ERROR_SHUTDOWN_IN_PROGRESS                 = "Fail: QPS is shutting down";
    public static final String ERROR_TYPE_NAMED_OBJECT                    = "Fail: Item selected in command does not exist";
    public static final String ERROR_TYPE_CMD_LENGTH                      = "Fail: Command length was incorrect";
    public static final String ERROR_TYPE_GROUP_NOT_SUPPORTED             = "Fail: Command does not support an item group";

    /**
     * Utility to return a single error string from the original message, plus any additional messages.
     * Works through the variable arguments passed in, and appends them, each one on a new line.
     * Any formatting of the additional messages should be done before calling.
     *
     * @param stdErrMsg         A standard error message from the StdErrMsgs class list
     * @param additionalMsgs Any additional messages that should be included after the error message
     * @return
     */
    public static String errorMessagesEachOnNewLine(String stdErrMsg, String... additionalMsgs)
    {
        // Output is the standard message, then each extra message on its own line, joined with
        // CRLF. For example, ("Fail: X", "a", "b") gives "Fail: X\r\na\r\nb". With no extra
        // messages the result still ends in "\r\n".
        StringBuilder sb = new StringBuilder();

        //add the first error message
        sb.append(stdErrMsg);
        // CRLF is used as the line separator, not the platform default.
        sb.append("\r\n");

        //now add any additional messages
        for (int i = 0; i < additionalMsgs.length; i++) {
            sb.append(additionalMsgs[i]);
            // No separator is added after the last extra message, so the result does not end with
            // a blank line.
            if (i != additionalMsgs.length - 1) sb.append("\r\n");
        }

        return sb.toString();
    }


}
