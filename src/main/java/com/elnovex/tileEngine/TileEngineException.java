/*
 * Unchecked base exception for the tile engine, with or without a message.
 */
package com.elnovex.tileEngine;

public class TileEngineException extends RuntimeException {
	public TileEngineException(){
		super();
	}
	public TileEngineException(String msg){
		super(msg);
	}
}
