/*
 * Lets a model carry the letters used to sort or group it, read back through getSortLetters.
 */
package com.obtavan.gamesdk.model;

public interface ISortModel {
	public void setSortLetters(String sortLetters);
	public String getSortLetters();
}
