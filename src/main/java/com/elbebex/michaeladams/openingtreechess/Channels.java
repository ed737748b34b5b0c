/*
 * Groups the engine output stream, file, directory and two flags that default to true.
 */
package com.elbebex.michaeladams.openingtreechess;

import java.io.File;
import java.io.OutputStream;

class Channels {

	OutputStream engineOut;
	File engineFile = null;
	File engineDirectory = null;
	boolean uci = true;
	boolean engineOn = true;
	
}
