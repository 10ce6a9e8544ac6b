/*
 * Plain holder for a dialog's content and its appearance colours, kept as package-visible string
 * fields.
 */
package com.dalsavia.games.social.impl;

class MobiusDialog {
	String id;
	com.dalsavia.games.ui.MobiusDialog.DialogType dialogType;
	String title;
	String messageBody;
	String imageBody;
	String extraMessage;
	
	//appearance
	String backgroundColor;
	String titleBarColor;
	String titleTextColor;
	String titleImage;
	String messageTextColor;
	
}
