/*
 * Reads the public static members of java.lang.Math by reflection once, at construction, into two
 * name-sorted maps: constants with their types, and functions with return type and typed
 * arguments. Callers read both maps through the getters, and nothing is recomputed afterwards.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.pairs.ObjectObjectPair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The <code>MathConstantsAndFunctions<code/> class returns a list of available
 * java.lang.Math constants and functions and their related parameters and return types.
 *
 */
public class MathConstantsAndFunctions
{
    /**
     * Keyed by field name, and the TreeMap keeps keys in alphabetical order for callers that list
     * them.
     */
    private final Map<String, ConstantInfo> constants;
    /**
     * Keyed by method name only, so an overloaded name holds a single entry.
     */
    private final Map<String, FunctionInfo> functions;

    public MathConstantsAndFunctions()
    {
        constants = new TreeMap<>();
        functions = new TreeMap<>();

        initialise();
    }

    private void initialise()
    {
        initialiseMethods();
        initialiseConstants();
    }

    private void initialiseConstants()
    {
       // get all the Math fields (static constants)
        Field[] fields = Math.class.getFields();
        for(Field field : fields)
        {
            int modifiers = field.getModifiers();
            // getFields returns only public fields, and the static check keeps class-level values
            // such as PI.
            if (Modifier.isStatic(modifiers))
            {
                // is static (A constant)
                ConstantInfo constantInfo = new ConstantInfo();
                String fieldName = field.getName();
                Class<?> fieldType = field.getType();
                constantInfo.constantName = fieldName;
                constantInfo.constantType = fieldType;
                constants.put(fieldName, constantInfo);
            }
        }
    }

    private void initialiseMethods()
    {
        // get all the Math methods (static methods)
        Method[] methods = Math.class.getMethods();
        for(Method method : methods)
        {
            int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers))
            {
                // is static
                FunctionInfo functionInfo = new FunctionInfo();
                String methodName = method.getName();
                Class<?> rType = method.getReturnType();
                functionInfo.functionName = methodName;
                functionInfo.returnType = rType;

                // get method arguments
                Parameter[] parameters = method.getParameters();
                // Arguments are added in declaration order, so list position matches call
                // position.
                for(Parameter parameter : parameters)
                {
                    // first the type
                    Class<?> parameterType = parameter.getType();
                    // the parameter name
                    String parameterName = parameter.getName();
                    // Parameter names may be synthesized as arg0, arg1 and so on when the class
                    // file holds no parameter names.
                    ObjectObjectPair<Class<?>, String> functionArg = new ObjectObjectPair<>(parameterType, parameterName);
                    functionInfo.functionArgs.add(functionArg);
                }
                // For overloads such as abs(int) and abs(double), each later put replaces the
                // earlier entry, so the signature kept depends on the order getMethods returns.
                functions.put(methodName, functionInfo);
            }
        }
    }

    public Map<String, ConstantInfo> getConstants()
    {
        // Returns the live map, not a copy, so a caller's changes are seen by every reader.
        return constants;
    }

    public Map<String, FunctionInfo> getFunctions()
    {
        return functions;
    }

    public static class ConstantInfo
    {
        public String constantName = null;
        public Class<?> constantType = null;
    }

    public static class FunctionInfo
    {
        public String functionName = null;
        public Class<?> returnType = null;
        /**
         * Each pair is a parameter type then its name, and the list is empty for no-argument
         * methods such as random.
         */
        public List<ObjectObjectPair<Class<?>, String>> functionArgs = new ArrayList<>();
    }
}
