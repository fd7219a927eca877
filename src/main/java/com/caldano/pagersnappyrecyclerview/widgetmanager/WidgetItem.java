/*
 * Holds a widget's host id and its grid column and row. An item built with a position is frozen,
 * and its setters throw IllegalStateException; one built from an id alone stays editable. An id of
 * -1 or below means not bound.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

class WidgetItem {
	private int column;
	private int row;
	private int widgetId;
	private boolean finalized;
	WidgetItem(int widgetId) {
		this.widgetId = widgetId;
	}

	WidgetItem(int widgetId, int column, int row) {
		this.widgetId = widgetId;
		this.column = column;
		this.row = row;
		this.finalized = true;
	}

	private void checkNotFinal() {
		if (finalized) {
			throw new IllegalStateException("This instance of WidgetItem is final");
		}
	}

	int getRow() {
		return row;
	}

	int getWidgetId() {
		return widgetId;
	}

	int getColumn() {
		return column;
	}

	boolean isBound() {
		return widgetId > -1;
	}

	void setRow(int row) {
		checkNotFinal();
		this.row = row;
	}

	void setWidgetId(int widgetId) {
		checkNotFinal();
		this.widgetId = widgetId;
	}

	void setColumn(int column) {
		checkNotFinal();
		this.column = column;
	}
}
