package com.elnovex.pennable.content.ink;

/**
 * Properties kept with strokes when they are saved.
 */
public interface ExtendedProperties {
}
