/*
 * Holds rows, columns and mod as public int fields, each starting at zero.
 */
package com.android.base.calculation;

public class RowCountResult
   {
       public int rows;

       public int columns;

       public int mod;
   }
