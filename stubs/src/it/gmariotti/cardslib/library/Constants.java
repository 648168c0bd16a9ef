/*
 * Stand-in for the cards library it.gmariotti.cardslib, written for this project from the app's
 * calls (no registry serves the library).
 */
package it.gmariotti.cardslib.library;

public class Constants {
	/**
	 * API level of Android 5.0 (Lollipop).
	 */
	public static final int API_L = 21;
}
