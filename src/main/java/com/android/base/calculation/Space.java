/*
 * Carries a horizontal and a vertical spacing value as public floats; the no-argument constructor
 * leaves both at zero.
 */
package com.android.base.calculation;

public class Space
    {

        public float x_space = 0;

        public float y_space = 0;

        public Space()
        {
        }

        public Space(float x_space, float y_space)
        {
            super();
            this.x_space = x_space;
            this.y_space = y_space;
        }

    }
