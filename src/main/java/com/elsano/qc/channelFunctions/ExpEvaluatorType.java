/*
 * Names two evaluator choices that correspond to the EvalExp and JaninoExp subclasses of Exp.
 */
package com.elsano.qc.channelFunctions;

public enum ExpEvaluatorType {
    EVAL_EX,
    JANINO,
}
