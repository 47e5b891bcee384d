/*
 * Contract through which the drawing grid reads and writes cell text, colors, font styles and
 * images by row and column, fetches whole rows and its screen top, and reports finished edits.
 */
package com.garrobex.grid;

import android.graphics.drawable.Drawable;

public interface GridCallback {
	String      getCellText(int iRow, int iCol);
	void        setCellText(String strText, int iRow, int iCol);
	int         getTop();
	Drawable    getCellImage(int iRow, int iCol);
    String[]    getRow(int iRow);
	int         getCellColor(int iRow, int iCol);
	void        setCellColor(int iRow, int iCol, int iColor);
	int         getCellFontStyle(int iRow, int iCol);
	void        setCellFontStyle(int iRow, int iCol, int iFontStyle);
	void        onEditFinish(int iRow, int iCol, String strData);
}
