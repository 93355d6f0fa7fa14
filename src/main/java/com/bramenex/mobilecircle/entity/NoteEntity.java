/*
 * Holds one note: an integer id, a time string, the message text and a selection flag.
 */
package com.bramenex.mobilecircle.entity;

public class NoteEntity {
	/**
	 * Defaults to false and is read through isSelected(), not getIsSelected() as in MyDate.
	 */
	private boolean isSelected;
	private int noteId;
	private String noteTime;
	private String noteMessage;
	
	public int getNoteId() {
		return noteId;
	}
	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}
	public String getNoteTime() {
		return noteTime;
	}
	public void setNoteTime(String noteTime) {
		this.noteTime = noteTime;
	}
	public String getNoteMessage() {
		return noteMessage;
	}
	public void setNoteMessage(String noteMessage) {
		this.noteMessage = noteMessage;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}	
	
}
