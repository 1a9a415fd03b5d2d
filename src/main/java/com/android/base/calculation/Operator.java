/*
 * Names two arithmetic operations, add and multiply, as enum constants.
 */
package com.android.base.calculation;

 public enum Operator {

        add,
        multiply;

    }
