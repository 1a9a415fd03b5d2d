package com.elnovex.util;

/**
 * Root of the SDK's constant interfaces (ZipConstants extends it).
 */
public interface Constants {
}
