/*
 * Declares an empty class with no fields or methods.
 */
package com.common.service;

public class DownLoadService {
}
