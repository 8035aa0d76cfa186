/*
 * Global statics: camera display rotation, default 90, and an initially null Application.
 */
package com.fenvovel.demo.utils;

import android.app.Application;

public class App {
	
	public static int cameraDisplayDegree=90;

	public static int getCameraDisplayDegree() {		
		return cameraDisplayDegree;		
	}
	
	public static Application app=null;
	
}
