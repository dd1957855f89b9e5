/*
 * Holds one set of audio effect settings as public, serializable fields with getters; the fixed
 * serialVersionUID keeps serialized copies readable while the fields stay compatible, and toString
 * shows only the name.
 */
package com.belvifen.entities;

import java.io.Serializable;

public class Effect implements Serializable {

	public static final long serialVersionUID = 100L;

	public String id;

	public String name;

	public int pitch;

	public float[] eq;

	public float rate;

	public float[] reverb;

	public boolean echo;

	public boolean flanger;

	public boolean reverse;

	public boolean playing;

	public float[] getEq() {
		return eq;
	}

	public String getId() {
		return id;
	}

	/**
	 * Parses the string id as a decimal int, so a null or non-numeric id throws
	 * NumberFormatException.
	 */
	public int getIdValue() {
		return Integer.parseInt(getId());
	}

	public String getName() {
		return name;
	}

	public int getPitch() {
		return pitch;
	}

	public float getRate() {
		return rate;
	}

	public float[] getReverb() {
		return reverb;
	}

	public boolean getEcho() {
		return echo;
	}

	public boolean getFlanger() {
		return flanger;
	}

	public boolean getReverse() {
		return reverse;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public String toString() {
		return getName();
	}
}
