package com.elnovex.pennable.content.ink;

/**
 * Data an application attaches to strokes while they are in memory.
 */
public interface UserData {
}
