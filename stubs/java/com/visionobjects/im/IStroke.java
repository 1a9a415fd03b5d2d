// A stand-in for the VisionObjects handwriting engine's com.visionobjects.im.IStroke (vendor SDK, no served jar).
package com.visionobjects.im;

/**
 * Stand-in for the VisionObjects handwriting engine's stroke type (vendor SDK, not served by any
 * registry): the points of one pen stroke.
 */
public interface IStroke {
    int getPointCount();

    float getX(int index) throws IndexOutOfBoundsException;

    float getY(int index) throws IndexOutOfBoundsException;
}
