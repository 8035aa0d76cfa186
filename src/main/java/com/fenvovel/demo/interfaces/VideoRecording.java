/*
 * Hands one buffer of audio samples to a recorder and returns an int.
 */
package com.fenvovel.demo.interfaces;

import java.nio.ShortBuffer;

public interface VideoRecording {

	int record(ShortBuffer samples);
}
