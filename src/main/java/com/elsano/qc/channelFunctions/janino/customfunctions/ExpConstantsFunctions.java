package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.TimeUnit;
import com.elsano.qc.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Handles expressions relating to:
//
//an equivalent/compatible set of functions as in Java's built-in 'Math' class, including:
//the constants supported by the 'Math' class
//the 'Math' functions which are supported
//user-defined functions (likewise allowed to be used directly in expressions);
//'custom' functions that deal with other channels
public class ExpConstantsFunctions
{
    /**
     * This is static state shared by every instance. Each new ExpConstantsFunctions replaces the
     * channel array and empties the stored channel functions.
     */
    private static DependentChannel[] dependentChannels;
    private final HashMap<String,Boolean> allSupported;   //map of all supported constants/functions and whether they belong to 'Math'
    /**
     * An instance must be constructed before any static channel function runs, or those calls hit
     * a null map.
     */
    private static Map<String, ChFunction> chFunctions;
    private static final String mathPrefix = "Math.";
    /**
     * Own functions get this full class name as a prefix, so expressions resolve them as static
     * methods of this class.
     */
    private static final String ownPrefix = "com.elsano.qc.channelFunctions.janino.customfunctions.ExpConstantsFunctions.";

    public ExpConstantsFunctions()
    {
        this(null);
    }


    //note: this constructor may be passed a null reference for dependentChannels;
    //if you do this, then any custom method calls using dependentChannels may result in an error.
    public ExpConstantsFunctions(DependentChannel[] dependentChannels)
    {
        ExpConstantsFunctions.dependentChannels = dependentChannels;

        allSupported = new HashMap<>();
        // This discards the running state of every rms and wave function created so far.
        chFunctions = new HashMap<>();
        initialise();
    }

    private void initialise()
    {
        initialise_math();
        initialise_own();
    }

    //the constants and functions supported by Java's built-in 'Math' class
    private void initialise_math()
    {
        //Math constants
        allSupported.put("PI",true);
        allSupported.put("E",true);
        allSupported.put("TAU",true);

        //Math methods
        allSupported.put("abs",true);
        allSupported.put("absExact",true);
        allSupported.put("addExact",true);
        allSupported.put("cbrt",true);
        allSupported.put("ceil",true);
        allSupported.put("ceilDiv",true);
        allSupported.put("ceilDivExact",true);
        allSupported.put("ceilMod",true);
        allSupported.put("clamp",true);
        allSupported.put("copySign",true);
        allSupported.put("decrementExact",true);
        allSupported.put("divideExact",true);
        allSupported.put("exp",true);
        allSupported.put("expm1",true);
        allSupported.put("floor",true);
        allSupported.put("floorDiv",true);
        allSupported.put("floorDivExact",true);
        allSupported.put("floorMod",true);
        allSupported.put("fma",true);
        allSupported.put("getExponent",true);
        allSupported.put("hypot",true);
        allSupported.put("IEEEremainder",true);
        allSupported.put("incrementExact",true);
        allSupported.put("log",true);
        allSupported.put("log10",true);
        allSupported.put("log1p",true);
        allSupported.put("max",true);
        allSupported.put("min",true);
        allSupported.put("multiplyExact",true);
        allSupported.put("multiplyFull",true);
        allSupported.put("multiplyHigh",true);
        allSupported.put("negateExact",true);
        allSupported.put("nextAfter",true);
        allSupported.put("nextDown",true);
        allSupported.put("nextUp",true);
        allSupported.put("pow",true);
        allSupported.put("random",true);            //handle with care!
        allSupported.put("rint",true);
        allSupported.put("round",true);
        allSupported.put("scalb",true);
        allSupported.put("signum",true);
        allSupported.put("sqrt",true);
        allSupported.put("subtractExact",true);
        allSupported.put("toDegrees",true);
        allSupported.put("toRadians",true);
        allSupported.put("ulp",true);
        allSupported.put("unsignedMultiplyHigh",true);

        //Trig functions:
        allSupported.put("cos",true);
        allSupported.put("sin",true);
        allSupported.put("tan",true);
        allSupported.put("acos",true);
        allSupported.put("asin",true);
        allSupported.put("atan",true);
        allSupported.put("atan2",true);
        allSupported.put("cosh",true);
        allSupported.put("sinh",true);
        allSupported.put("tanh",true);

    }

    //user-defined functions (likewise allowed to be used directly in expressions)
    private void initialise_own()
    {
        //numeric functions:
        allSupported.put("frac",false);
        allSupported.put("kDelta",false);
        allSupported.put("sgn",false);
        allSupported.put("unitStep",false);

        //'channel functions': functions that keep state between samples, keyed by an ID
        List<String> channelFunctions = channelFunctions();
        // Channel functions are registered as non-Math, so they get this class's prefix.
        for(String channelFunction: channelFunctions)
        {
            allSupported.put(channelFunction,false);
        }
    }

    /**
     * Builds a new list on each call. Each name must match a static method below.
     */
    public List<String> channelFunctions()
    {
        List<String> channelFunctions = new ArrayList<>();
        channelFunctions.add("average");
        channelFunctions.add("freq");
        channelFunctions.add("phase");
        channelFunctions.add("rms");

        //"fun" functions: these return sample values following various predefined patterns
        channelFunctions.add("sawtoothWave");
        channelFunctions.add("sineWave");
        channelFunctions.add("squareWave");
        channelFunctions.add("triangleWave");
        return channelFunctions;
    }

    /**
     * How each channel function with String arguments is called: its name, its arguments in order
     * and its return class.
     */
    private static final List<ExpFunction> channelFunctionDescriptors = List.of(
            new ExpFunction("average", stringArguments("dependentChannel", "sampleTime", "windowTime"), double.class, false),
            new ExpFunction("freq", stringArguments("dependentChannel", "sampleTime", "windowTime"), double.class, false),
            new ExpFunction("phase", stringArguments("dependentChannel1", "dependentChannel2", "sampleTime", "windowTime"), double.class, false),
            new ExpFunction("rms", stringArguments("dependentChannel", "sampleTime", "windowTime"), double.class, false),
            waveDescriptor("sawtoothWave"), waveDescriptor("sineWave"), waveDescriptor("squareWave"), waveDescriptor("triangleWave"));

    private static FunctionArguments stringArguments(String... names)
    {
        FunctionArguments functionArguments = new FunctionArguments();
        for(String name: names)
        {
            functionArguments.addArgument(new FunctionArgument(name, String.class));
        }
        return functionArguments;
    }

    //wave(id, sampleTime, period, amplitude, offset), in times
    private static ExpFunction waveDescriptor(String name)
    {
        FunctionArguments functionArguments = new FunctionArguments(new FunctionArgument("id", int.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("period", String.class));
        functionArguments.addArgument(new FunctionArgument("amplitude", int.class));
        functionArguments.addArgument(new FunctionArgument("offset", String.class));
        return new ExpFunction(name, functionArguments, double.class, false);
    }

    /**
     * Quotes the String arguments of the channel function calls in the given expression, so that
     * value-unit pairs and channel keys become Java string literals: "rms(ch0,125uS,100mS)" becomes
     * "rms(\"ch0\",\"125uS\",\"100mS\")". The descriptor with the call's name and argument count
     * decides which arguments are Strings; arguments already quoted are left alone.
     */
    public static String quoteStringArguments(String exp)
    {
        StringBuilder sb = new StringBuilder(exp);
        for(ExpFunction descriptor: channelFunctionDescriptors)
        {
            if(!descriptor.hasStringArguments())
            {
                continue;
            }
            FunctionArguments functionArguments = descriptor.getFunctionArguments();
            String name = descriptor.getFunctionName() + "(";
            int from = 0;
            int index;
            while((index = unqualifiedIndexOf(sb, name, from)) != -1)
            {
                int open = index + name.length() - 1;
                int close = closingBracketIndex(sb, open);
                if(close == -1)
                {
                    break;              //unbalanced: left for the compiler to report
                }
                List<String> arguments = topLevelArguments(sb.substring(open + 1, close));
                if(arguments.size() == functionArguments.numberArguments())
                {
                    StringBuilder quoted = new StringBuilder();
                    for(int i = 0; i < arguments.size(); i++)
                    {
                        String argument = arguments.get(i).trim();
                        if(functionArguments.getArgument(i).getArgClass() == String.class && !argument.startsWith("\""))
                        {
                            argument = "\"" + argument + "\"";
                        }
                        quoted.append(i == 0 ? "" : ",").append(argument);
                    }
                    sb.replace(open + 1, close, quoted.toString());
                    close = open + 1 + quoted.length();
                }
                from = close;
            }
        }
        return sb.toString();
    }

    //index of the ')' that closes the '(' at open, or -1
    private static int closingBracketIndex(CharSequence exp, int open)
    {
        int depth = 0;
        for(int i = open; i < exp.length(); i++)
        {
            char ch = exp.charAt(i);
            if(ch == '(')
            {
                depth++;
            }
            if(ch == ')')
            {
                depth--;
                if(depth == 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    //the arguments of a call split at the commas that are not inside brackets
    private static List<String> topLevelArguments(String argumentsText)
    {
        List<String> arguments = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for(int i = 0; i < argumentsText.length(); i++)
        {
            char ch = argumentsText.charAt(i);
            if(ch == '(')
            {
                depth++;
            }
            if(ch == ')')
            {
                depth--;
            }
            if(ch == ',' && depth == 0)
            {
                arguments.add(argumentsText.substring(start, i));
                start = i + 1;
            }
        }
        arguments.add(argumentsText.substring(start));
        return arguments;
    }

    //index of the first occurrence of name at or after from that is a whole name (not part of a longer
    //name) and not already qualified (preceded by '.'), or -1. A name ending in '(' is a function.
    private static int unqualifiedIndexOf(StringBuilder sb, String name, int from)
    {
        int index = sb.indexOf(name, from);
        while(index != -1)
        {
            boolean wholeStart = index == 0 || (!Character.isJavaIdentifierPart(sb.charAt(index - 1)) && sb.charAt(index - 1) != '.');
            int end = index + name.length();
            boolean wholeEnd = name.endsWith("(") || end == sb.length() || !Character.isJavaIdentifierPart(sb.charAt(end));
            if(wholeStart && wholeEnd)
            {
                return index;
            }
            index = sb.indexOf(name, index + 1);
        }
        return -1;
    }

    //whether the given name is actually a constant (as opposed to a function)
    public boolean isConstant(String name)
    {
        // Only these three names are matched without a following '('.
        return (name.equals("PI") || name.equals("E") || name.equals("TAU"));
    }

    //whether the given name is actually a function (as opposed to a constant)
    public boolean isFunction(String name)
    {
        // True for any name other than the three constants, including names that are not
        // supported.
        return (!isConstant(name));
    }


    //whether any of the constants or function names appears in the given string
    public boolean contains(String exp)
    {
        // This is a plain substring test, so a name inside a longer word, such as "E" in "Ex",
        // also counts.
        for(Map.Entry<String,Boolean> entry: allSupported.entrySet())
        {
            String constantFunctionName = entry.getKey();
            if(exp.contains(constantFunctionName))
            {
                return true;
            }
        }
        return false;
    }


    //whether the given name is one of the supported constants or functions
    public boolean isSupported(String constantFunctionName)
    {
        return allSupported.containsKey(constantFunctionName);
    }

    //given a string that may be an expression, prefix the constants and function names that appear
    //in it with 'Math.' or this class's full name. Does not prefix a name that is preceded by '.'.
    public String addFullPaths(String exp)
    {
        //we process the given expression in this StringBuilder
        StringBuilder sb = new StringBuilder();
        sb.append(exp);

        // Each pass of the while loop inserts at most one prefix and then restarts the scan,
        // because an insert shifts every later index.
        boolean keepSearching = true;

        int whileLoopCounter = 0;

        while(keepSearching)
        {
            boolean contains = false;
            for (Map.Entry<String, Boolean> entry : allSupported.entrySet()) //iterate over all of the supported functions
            {
                String name = entry.getKey();
                // Functions are matched together with their '(', so a bare word of the same name
                // is left alone.
                if (isFunction(name))
                {
                    name = name + "(";
                }

                boolean isMath = entry.getValue();
                // The first occurrence that is a whole name and not yet qualified. Once it is
                // prefixed it is preceded by '.', so the next pass finds the next occurrence.
                int sbIndex = unqualifiedIndexOf(sb, name, 0);

                if (sbIndex != -1)
                {
                    contains = true;
                }

                if (!contains)
                {
                    continue;
                }

                String prefix = mathPrefix;
                if (!isMath)
                {
                    prefix = ownPrefix;
                }
                sb.insert(sbIndex, prefix);

                // Example: "sin(PI)" needs two inserting passes to become "Math.sin(Math.PI)". A
                // third pass finds nothing and stops.
                break;      //exit the for-loop
            }

            if (!contains)      //if we weren't able to add more names, then no need to prolong the search
            {
                keepSearching = false;
            }

            whileLoopCounter++;
            // This allows at most 101 passes, so at most 101 prefixes are inserted.
            if (whileLoopCounter > 100)     //guard against looping forever
            {
                keepSearching = false;
            }
        }

        return sb.toString();
    }


    /**
     * Key for a stored channel function; for example, ("rms", 3) gives "rms:3". There is one state
     * object per name and id.
     */
    public static String functionKey(String functionName, int id)
    {
        return functionName+":"+id;
    }


    public static boolean isChannelFunction(String functionName, int id)
    {
        return isChannelFunctionKey(functionKey(functionName,id));
    }

    public static boolean isChannelFunctionKey(String key)
    {
        return chFunctions.containsKey(key);
    }

    /**
     * After removal, the next call with that name and id starts fresh using its new arguments.
     */
    public static void removeChannelFunction(String key)
    {
        chFunctions.remove(key);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//                                 User-Defined Functions                                        //
///////////////////////////////////////////////////////////////////////////////////////////////////

    public static double clamp(double val, double min, double max)
    {
        return Utilities.clamp(val, min, max);
    }

    public static double frac(double x)
    {
        // The integer part is taken toward zero, so the fraction keeps the sign of x: frac(2.75)
        // is 0.75 and frac(-2.75) is -0.75.
        if(x>=0)
        {
            return (x-Math.floor(x));
        }
        else
        {
            return (x-Math.ceil(x));
        }
    }

    //Kronecker delta
    public static double kDelta(int i, int j)
    {
        // Compares the ints exactly and returns 1 or 0 as a double.
        if(i==j)
        {
            return 1.;
        }
        else
        {
            return 0;
        }
    }

    public static double sgn(double x)
    {
        if(x<0)
        {
            return -1;
        }
        else if(x>0)
        {
            return 1;
        }
        else
        {
            // Zero, including -0.0, gives 0.
            return 0;
        }
    }


    //Heaviside step function
    public static double unitStep(double x)
    {
        if(x<0)
        {
            return 0;
        }
        else if(x>0)
        {
            return 1;
        }
        else
        {
            // Exactly 0 takes the midpoint value 0.5.
            return 0.5;
        }
    }

    //a time given as a value-unit pair, e.g. "125uS", in nano-seconds (125000)
    public static double time_nS(String time)
    {
        return new TimeUnit(time.trim()).to_nS();
    }

    //the number of samples of the given sample time in the given window time, truncated:
    //("125uS","100mS") gives 800
    public static int numberSamples(String sampleTime, String windowTime)
    {
        return (int)(time_nS(windowTime) / time_nS(sampleTime));
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//                              User-Defined Channel Functions                                   //
///////////////////////////////////////////////////////////////////////////////////////////////////

    //custom function returning the root-mean-square (RMS) value of a given dependent channel over a specified number
    //of most recent samples (including of course the most recent sample)
    public static double rms(int dependentChannelIndex, int numberSamples)
    {
        // State is kept per channel index. A second rms call on the same channel reuses the first
        // object and ignores its numberSamples.
        String key = functionKey("rms",dependentChannelIndex);

        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            // The first call for this key creates the function with the channel array current at
            // that moment.
            chFunction = new RMSChFunctionS(dependentChannelIndex,numberSamples, dependentChannels);

            chFunctions.put(key,chFunction);
        }

        // Each call adds one sample to the function's history.
        return chFunction.evaluate();
    }

    public static double sawtoothWave(int id, int periodCount, int amplitude, int offset)
    {
        // The id, not the parameters, selects the stored wave. periodCount, amplitude and offset
        // take effect only on the first call for that id.
        String key = functionKey("sawtoothWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SawtoothWaveChFunctionS(id, periodCount, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double sineWave(int id, int periodCount, int amplitude, int offset)
    {
        String key = functionKey("sineWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SineWaveChFunctionS(id, periodCount, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double squareWave(int id, int periodCount, int amplitude, int offset)
    {
        String key = functionKey("squareWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SquareWaveChFunctionS(id, periodCount, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double triangleWave(int id, int periodCount, int amplitude, int offset)
    {
        String key = functionKey("triangleWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new TriangleWaveChFunctionS(id, periodCount, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }



    //the help dialog's window-time functions: channel keys and value-unit pairs arrive as Strings
    //(quoteStringArguments) and each call text keeps its own state, e.g. "average:ch0,125uS,100mS"
    public static double average(String dependentChannel, String sampleTime, String windowTime)
    {
        String key = "average:" + dependentChannel + "," + sampleTime + "," + windowTime;
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new AverageChFunction(dependentChannel, sampleTime, windowTime, dependentChannels);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double freq(String dependentChannel, String sampleTime, String windowTime)
    {
        String key = "freq:" + dependentChannel + "," + sampleTime + "," + windowTime;
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new FreqChFunction(dependentChannel, sampleTime, windowTime, dependentChannels);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double phase(String dependentChannel1, String dependentChannel2, String sampleTime, String windowTime)
    {
        String key = "phase:" + dependentChannel1 + "," + dependentChannel2 + "," + sampleTime + "," + windowTime;
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new PhaseChFunction(dependentChannel1, dependentChannel2, sampleTime, windowTime, dependentChannels);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double rms(String dependentChannel, String sampleTime, String windowTime)
    {
        String key = "rms:" + dependentChannel + "," + sampleTime + "," + windowTime;
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new RMSChFunctionT(dependentChannel, sampleTime, windowTime, dependentChannels);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    //the waves with times: wave(id, sampleTime, period, amplitude, offset), stored by id like the
    //4-argument waves
    public static double sawtoothWave(int id, String sampleTime, String period, int amplitude, String offset)
    {
        String key = functionKey("sawtoothWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SawtoothWaveChFunctionT(id, sampleTime, period, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double sineWave(int id, String sampleTime, String period, int amplitude, String offset)
    {
        String key = functionKey("sineWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SineWaveChFunctionT(id, sampleTime, period, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double squareWave(int id, String sampleTime, String period, int amplitude, String offset)
    {
        String key = functionKey("squareWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new SquareWaveChFunctionT(id, sampleTime, period, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }

    public static double triangleWave(int id, String sampleTime, String period, int amplitude, String offset)
    {
        String key = functionKey("triangleWave",id);
        ChFunction chFunction = chFunctions.get(key);
        if(chFunction==null)
        {
            chFunction = new TriangleWaveChFunctionT(id, sampleTime, period, amplitude, offset);
            chFunctions.put(key,chFunction);
        }
        return chFunction.evaluate();
    }
}
