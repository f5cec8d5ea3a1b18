package com.elsano.qc.channelFunctions.parser;

import com.elsano.qc.channelFunctions.ChannelFunctionIF;
import com.elsano.qc.utils.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Channel parsing class, used for extracting a device commands arguments
 * Parses (via regex and string functions), the command, and extracts the separate channel and function
 * arguments, and sets them up as a structure for easy use by caller
 * </pre>
 */
public class SynChannelParser
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SynChannelParser.class);


    /**
     * Returns a channel portion of the request if found
     *
     * @param deviceCommand
     * @return
     */
    public SynChannelIdentifier parseChannel(String deviceCommand)
    {
        // Filled in only when the pattern matches. Every failure path returns null rather than a
        // partly set object.
        SynChannelIdentifier channel = new SynChannelIdentifier();

        Pattern p = ChannelFunctionIF.CHANNEL_PARAMETER_PATTERN;
        Matcher matcher = p.matcher(deviceCommand);
        if (matcher.find()) {
            // If the command has no "(" at all, indexOf gives -1, so every match is rejected and
            // null is returned. A channel is accepted only when it starts at or before the first
            // "(".
            int startIndex = matcher.start();

            //if our mask starts to the right of the file function row (ie in the measurement field), just return
            if (startIndex > deviceCommand.indexOf("(")) return null;

            // Both named groups must be defined in CHANNEL_PARAMETER_PATTERN, otherwise group()
            // throws IllegalArgumentException.
            channel.channelName = matcher.group("channelName").trim();
            channel.channelGroup = matcher.group("channelGroup").trim();

            return channel;
        }

        return null;
    }


    /**
     * Returns the function portion of the request if found
     *
     * @param deviceCommand
     * @return
     */
    public SynChannelFunction parseFunction(String deviceCommand)
    {
        //First, we start with the function name, which is the next field after the closing bracket of the
        //channel command portion

        int closingBracketIndex = deviceCommand.indexOf(")");
        // The function name is the text between the first ")" and the next "(". For example,
        // "Cmd(<channel>) Avg(10)" gives "Avg".
        if (closingBracketIndex == -1) {
            return null;
        }

        //means this cant be a function style command, since there is no opening bracket, closing bracket, and
        //function name - ie, no SwGoNoGo([1  Axial 5]), and therefore nothing found here

        int openingBracketIndex = deviceCommand.indexOf("(", closingBracketIndex + 1);
        if (openingBracketIndex == -1) {
            return null;
        }
        //no open bracket after close bracket with required anything between the brackets, therefore no function

        String functionName = deviceCommand.substring(closingBracketIndex + 1, openingBracketIndex);
        functionName = functionName.trim();
        if (functionName.isEmpty()) {
            return null;
        }

        int functionNameIndex = deviceCommand.indexOf(functionName, closingBracketIndex + 1);
        if (functionNameIndex == -1) {
            return null;
        }
        int functionOpeningBracketIndex = deviceCommand.indexOf("(", functionNameIndex + functionName.length());
        if (functionOpeningBracketIndex == -1) {
            return null;
        }
        // Using the last ")" keeps nested brackets inside the argument text. It can never be -1
        // here, because a ")" was already found above.
        int functionClosingBracketIndex = deviceCommand.lastIndexOf(")");
        if (functionClosingBracketIndex == -1) {
            return null;
        }
        String functionParametersString = deviceCommand.substring(functionOpeningBracketIndex + 1, functionClosingBracketIndex);
        functionParametersString = functionParametersString.trim();

        SynChannelFunction function = new SynChannelFunction();
        function.functionName = functionName;

        // Matched case-insensitively, so "Expression" and "EXPRESSION" both take the expression
        // parser.
        if (functionName.equalsIgnoreCase("expression")) {
            function.functionArguments = functionArguments_expression(functionParametersString);
        } else {
            function.functionArguments = functionArguments(functionParametersString);
        }

        return function;
    }


    /**
     * Function parameters parser
     * <p>
     *
     * @param functionParametersString The string to parse for parameters (bounded region between the parens
     * @return A list of the arguments that were parsed
     */
    private List<String> functionArguments(String functionParametersString)
    {
        // Each pass takes the plain comma-separated arguments ahead of the next channel parameter,
        // then that channel parameter as one whole argument. For example, "1, 2, <channel>, x"
        // gives "1", "2", the channel text, then "x". Empty input gives an empty list.
        List<String> functionArguments = new ArrayList<>();
        String testString = functionParametersString;

        while (!(testString.isEmpty())) {
            Pattern p = ChannelFunctionIF.CHANNEL_PARAMETER_PATTERN;
            Matcher matcher = p.matcher(testString);
            if (matcher.find()) {
                int channelStart = matcher.start();

                //we found a channel pattern match, so record whatever is before that as 0.* parameters
                String paramString = testString.substring(0, channelStart).trim();
                if (!paramString.isEmpty()) {
                    // split drops trailing empty fields but keeps empty ones between commas, so
                    // "a,,b" gives "a", "", "b".
                    Arrays.stream(paramString.split(",")).map(String::trim).forEach(functionArguments::add);
                }

                //now record the channelmask as the nth parameter
                functionArguments.add(matcher.group("wholeParameter").trim());

                //cut the original string down to exclude the part we have just parsed
                testString = testString.substring(matcher.end()).trim();
                // Dropping the separating comma stops the next pass from producing a leading empty
                // argument.
                if (testString.startsWith(",")) {
                    testString = testString.substring(1).trim();
                }

            } else {
                //no channel parameter special format found
                Arrays.stream(testString.split(",")).map(String::trim).forEach(functionArguments::add);
                testString = "";
            }
        }

        return functionArguments;
    }


    /**
     * Extract the arguments from an expression channel function, as this has some extra putputParams AND
     * formatting we want to retain for the given expression which contains the channels for which the expression
     * is calculated for.
     *
     * @param functionParametersString The arugment string to parse
     * @return A List containing the parsed arguments and still splitting out the given channels that the expression
     * is working on for each value
     */
    private List<String> functionArguments_expression(String functionParametersString)
    {
        // Returns either an empty list or exactly four entries, in the order unit, magnitude,
        // expression, channels.
        List<String> functionArguments = new ArrayList<>();
        String testString = functionParametersString;

        //expression may contain commas, but the first two are part of the syntax of the function and not part
        //of the expression. We want to retain these within the argument list in case the caller chooses
        //to parse things out later.
        List<Integer> commaIndices = StringUtilities.allIndicesOf(functionParametersString, ",");
        // Commas are counted over the whole argument string, including any inside the expression.
        // Fewer than two gives an empty list, not null.
        if (commaIndices.size() < 2) return functionArguments;

        //Everything upto the first comma is the units: Nothing fancy with these
        String baseUnit = testString.substring(0, commaIndices.get(0)).trim();

        //Everything between the first and second comma is the magnitude: Nothing fancy here
        String magnitude = testString.substring(commaIndices.get(0) + 1, commaIndices.get(1));

        //remove these two parts to leave the rest. We know we will be looking for channel patterns within the
        //remaing string. These patterns are the channelgroups (often Axial and Lateral), and they come at the end
        //of the expression. However the expression can contain parentheses, which means we cant just search normally.
        //we need to remove the chunk we can carve off
        testString = testString.substring(commaIndices.get(1) + 1).trim();

        //now parse out all instances of our channelgroup pattern - we want them all in one string, so find the
        //start of the first like a normal channel command, and take the rest of the string as the likely
        //"channel string", we lose nothing by just grabbing this whole chunk
        String channels = null;
        // Only the first channel match is located. Its channel text and everything after it becomes
        // the single channels argument; the comma before it, which the match takes, is left out.
        Matcher matcher = ChannelFunctionIF.CHANNEL_PARAMETER_PATTERN.matcher(testString);
        if (matcher.find()) {
            int channelStart = matcher.start();

            //take the channel string as this one parameter
            channels = testString.substring(matcher.start("wholeParameter")).trim();
            //set the test string to remove this part we extracted
            testString = testString.substring(0, channelStart).trim();
        }
        // Without a channel parameter nothing is returned, even though unit and magnitude were
        // already read.
        if (channels == null) {
            return functionArguments;
        }

        //remove anything after the last comma, we don't want ToE, or anything else, just remove it
        int lastCommaIndex = testString.lastIndexOf(",");
        // The cut is at the last comma before the channels, so "a*b, ToE" leaves "a*b". The comma
        // directly before the channels went with the channel match. Without a comma nothing
        // follows the expression, so "a*b" is kept whole.
        if (lastCommaIndex == -1) lastCommaIndex = testString.length();
        testString = testString.substring(0, lastCommaIndex).trim();

        //we should now just have the expression, retain this whole part. We have to make the assumption here that
        //the expression can contain commas, brackets, capitals, all sorts of stuff
        String expression = testString;

        //now fill in all the parameters
        functionArguments.add(baseUnit);
        functionArguments.add(magnitude);
        functionArguments.add(expression);
        functionArguments.add(channels);

        return functionArguments;
    }
}
