/*
 * Checks how SynChannelParser splits a device command into its channel, written as [number group
 * name] inside the command's own parentheses, and its trailing function with a comma-separated
 * argument list. parseChannel and parseFunction return null when the part they look for is absent.
 */
package com.elsano.qc.channelFunctions.parser;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SynChannelParserTest {

    private final SynChannelParser parser = new SynChannelParser();

    // Channel and function parts of device commands
    @Test
    void parsesChannelsAndFunctions() {
        SynChannelIdentifier channel = parser.parseChannel("SwGoNoGo([1  Axial 5])");
        assertEquals("5", channel.channelName);
        assertEquals("Axial", channel.channelGroup);
        // The name is everything after the group, spaces included, and a '#' before the bracket is
        // accepted.
        assertEquals("AvgPwr 1-2", parser.parseChannel("Cmd(#[3 Power AvgPwr 1-2]) Avg(10)").channelName);
        // a channel only in the function's arguments, or no channel at all
        assertNull(parser.parseChannel("Cmd(x) Avg([1 Axial 5])"));
        assertNull(parser.parseChannel("Cmd(x) Avg(10)"));

        SynChannelFunction function = parser.parseFunction("Cmd([1 Axial 5]) Avg(10, 20)");
        assertEquals("Avg", function.functionName);
        assertEquals(List.of("10", "20"), function.functionArguments);
        // A bracketed channel among the arguments stays one argument with its spaces.
        assertEquals(List.of("10", "[2 Lateral 5]", "x"),
                parser.parseFunction("Cmd([1 Axial 5]) Diff(10, [2 Lateral 5], x)").functionArguments);
        assertNull(parser.parseFunction("Cmd([1 Axial 5])"));

        List<String> expression = parser.parseFunction(
                "Cmd([1 Axial 5]) Expression(mW, milli, max(ch0,ch1)*2, ToE, [1 Axial 5] [2 Lateral 5])").functionArguments;
        // The commas inside max(ch0,ch1) do not split an argument, and ToE is not among the four.
        assertEquals(4, expression.size());
        assertEquals("mW", expression.get(0));
        // The second argument keeps its leading space, hence the trim.
        assertEquals("milli", expression.get(1).trim());
        assertEquals("max(ch0,ch1)*2", expression.get(2));
        assertEquals("[1 Axial 5] [2 Lateral 5]", expression.get(3));
        // An Expression with only two arguments gives an empty list, not those two.
        assertEquals(List.of(), parser.parseFunction("Cmd([1 Axial 5]) Expression(mW, milli)").functionArguments);
    }

    // The function's arguments when its name also begins the command, and an expression with
    // nothing between it and the channels
    @Test
    void functionArgumentsFromTheFunctionItself() {
        // The arguments come from Avg(...) although the command name AvgCmd also begins with Avg.
        assertEquals(List.of("10", "20"), parser.parseFunction("AvgCmd([1 Axial 5]) Avg(10, 20)").functionArguments);
        // With no comma before the channels, the channel list still splits off as the fourth
        // argument.
        assertEquals(List.of("mW", " milli", "ch0*2", "[1 Axial 5]"),
                parser.parseFunction("Cmd([1 Axial 5]) Expression(mW, milli, ch0*2 [1 Axial 5])").functionArguments);
    }
}
