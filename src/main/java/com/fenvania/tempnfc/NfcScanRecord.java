/*
 * Holds the data of one NFC tag scan: the Tag, several text fields and an active flag, each set
 * through its own setter. Only the tag, items, quantity and the active flag have getters.
 */
package com.fenvania.tempnfc;

import android.nfc.Tag;

public class NfcScanRecord {
	
	private Tag tag;
	private String label;
	/**
	 * False until setActive is called, since a boolean field defaults to false.
	 */
	private boolean active;
	private String sender;
	private String operator;
	private String receiver;
	private String note;
	private String email;
	private String items;
	private String quantity;
	private String description;
	
	
	public Tag getTag() {
		return tag;
	}
	public void setTag(Tag tag) {
		this.tag = tag;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getItems() {
		return items;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public boolean isActive() {
		return active;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setItems(String items) {
		this.items = items;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
