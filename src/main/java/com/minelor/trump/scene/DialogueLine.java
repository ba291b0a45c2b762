/*
 * One parsed dialogue line: a role id and text, linked to its list.
 */
package com.minelor.trump.scene;

public class DialogueLine {
	final DialogueLineList owner;
	public Long role;
	public String text;
	
	public DialogueLine(DialogueLineList owner) {
		this.owner = owner;
	}
}
