/*
 * Unchecked exception with no message, since TileEngineException extends RuntimeException.
 */
package com.elnovex.tileEngine;

public class CameraNotInstalledException extends TileEngineException {
	public CameraNotInstalledException(){
		super();
	}
}
