/*
 * Couples a GridManager, which stores rows, headers, colors and images and answers SQL-style
 * selects, with a Scroll view that draws them and pulls cell data back through the GridCallback
 * methods; an optional PersistentDataStorage mirrors text and row changes while enabled. The
 * view's row 0 is the header row, so callback methods take view rows and subtract one for
 * GridManager, while setText, getText and setImage take data rows. m_iCurrentRow and m_iCurrentCol
 * track the insertion point. After construction a grid is filled by load, createGrid, loadDb or
 * addRow; mirroring starts only once setPersistentDataStorageEnable opens the storage.
 */
package com.garrobex.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class GridMagic implements GridCallback {
	/**
	 * Next column to fill; reset to 1 rather than 0 because column 0 holds the row number written
	 * by loadDb.
	 */
	private int 			m_iCurrentCol;
	/**
	 * Next data row to fill, kept equal to GridManager's row count after load, addRow and
	 * clearGrid, so it is one past the last data row.
	 */
	private int 			m_iCurrentRow;
    private Handler         m_Handler;
    private String          mGridName;
    /**
     * Gates every mirror call to mPersStorage; it stays true only if the storage opened
     * successfully.
     */
    private boolean         m_bPersStorageEnable;
    
    GridManager	mGridManager = new GridManager();
    PersistentDataStorage mPersStorage = new PersistentDataStorage();
	
	Context     	mContext = null;
	Scroll			m_Scroll = null;
	/**
	 * Header names as stored, possibly wrapped in double quotes; index 0 is the row-number column,
	 * which getHeaders leaves out.
	 */
	String[]    	mHeaders = null;
	String[]    	mHeadersInGrid = null;	// header without ""
	/**
	 * Every header slot starts as an empty string and the current column starts at 1. The Scroll
	 * is created last, once the headers exist, because it receives this object as its callback.
	 */
	public GridMagic(Context context, int iRowNum, int iColNum) {
    	mContext = context;
    	mGridManager.clearData();
    	mGridManager.setColumnNumber(iColNum);
    	m_iCurrentRow       = 0;
    	m_iCurrentCol       = 1;
        m_Handler           = null;
    	mHeaders            = new String[iColNum];
    	mGridName           = "";
    	m_bPersStorageEnable = false;
    	
    	for(int i=0; i<iColNum;i++) mHeaders[i] = new String();
    	
    	m_Scroll = new Scroll(context, iRowNum, iColNum, this);	// This grid will call callback methods to get some data for drawing
	}
	
	public boolean load(String strListname) {		// Returns true if load was OK and false otherwise.
		if(strListname==null || strListname.length()==0) return false;
		boolean bRes = mGridManager.openGrid(strListname, false);
		if(bRes) 
		{
			// A grid that opens but has no rows is closed again and reported as a failed load,
			// leaving mGridName unchanged.
			if(mGridManager.getRowNumber() == 0)
			{
				MainActivity.gLogger.putt("loaded grid has %d rows, close it\n", mGridManager.getRowNumber());
				mGridManager.closeGrid();
				return false;
			}
			else
			{
				mGridName = strListname;
				mHeaders = mGridManager.getHeaders();
				// Display headers drop the quotes; mHeaders keeps them, which is why getColumnPos
				// accepts either form.
				mHeadersInGrid = new String[mHeaders.length];
				for(int i=0;i<mHeaders.length;i++)
					mHeadersInGrid[i] = mHeaders[i].replace("\"", "");

				MainActivity.gLogger.putt("loaded grid has %d rows\n", mGridManager.getRowNumber());
				// One extra view row holds the headers. Example: 5 data rows give a 6-row view,
				// m_iCurrentRow 5 and a session offset of 4, the index of the last existing row.
				m_Scroll.initGrid(mGridManager.getRowNumber()+1,mGridManager.getColumnNumber());
				m_iCurrentRow = mGridManager.getRowNumber();
				if(m_bPersStorageEnable) {
                	mPersStorage.setHeaders(mHeaders);
                	mPersStorage.setSessionOffset(m_iCurrentRow-1);
                }
				m_Scroll.invalidate();
			}		
		}
		return bRes;
	}
	
	/**
	 * Appends every cursor row starting at m_iCurrentRow, writing the 1-based row number into
	 * column 0 and the cursor columns from iBeginColumn on, each colored red. Example:
	 * m_iCurrentRow 3, iBeginColumn 2 and a two-column cursor fill row 3 with "4" in column 0 and
	 * values in columns 2 and 3. A database that fails to open returns false; a null cursor
	 * returns true with nothing added.
	 */
	public boolean loadDb(String strDbName, String strDbTable, String strDbGetFields, String strWhere, int iBeginColumn) {
		MainActivity.gLogger.putt("GridMagic.loadDb: %s\n", strDbName);
		SQLiteHelper sqlDb = new SQLiteHelper(strDbName, false, true);
		if(sqlDb.isOpened()) {
			Cursor      cur = null;
			cur = sqlDb.selectCursor(strDbTable, strDbGetFields, strWhere, false);
			if(cur == null) return true;
			int         iColNum = cur.getColumnCount();
			int         iRow = m_iCurrentRow;
			if(cur.moveToFirst()) {
				// All row writes go into one manager transaction, and the view is recalculated
				// once after it ends.
				mGridManager.beginTransaction();
				do {
					addRow();	// To be able to use setText that newer adds Kol N
					// Passing false skips per-cell recalculation, which the single recalculateGrid
					// call after the loop covers.
					setText(iRow, 0, String.valueOf(iRow+1), false);
					for(int i=0; i<iColNum; i++) {
						setText(iRow, i+iBeginColumn, cur.getString(i), false);
						mGridManager.setColor(iRow, i+iBeginColumn,  Color.RED);
					}
					iRow++;
				} while(cur.moveToNext());
				mGridManager.endTransaction();
		        m_Scroll.recalculateGrid();
				m_Scroll.invalidate();
			}
			cur.close();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the quote-free header copy used for view row 0; setHeader changes only mHeaders, so
	 * call this after setting headers.
	 */
	public void prepareHeadersInGrid() {
		mHeadersInGrid = new String[mHeaders.length];
		for(int i=0;i<mHeaders.length;i++)
            mHeadersInGrid[i] = mHeaders[i].replace("\"", "");
	}
	
	/**
	 * Opens the list in create mode and resets the view to just its header row. The name is
	 * recorded only when opening succeeds, but the tables are created and the view redrawn in
	 * either case.
	 */
	public boolean createGrid(String strListname) {
		boolean bRes = mGridManager.openGrid(strListname, true);
		// clear Scroll data (not GridManager, it has separate method);
		m_Scroll.removeRows();
		m_Scroll.addRow();	// add only column titles
		m_iCurrentRow = mGridManager.getRowNumber();
		if(bRes)
		{
			mGridName = strListname;
		}
        mGridManager.createTables(true, true, true);
		m_Scroll.invalidate();
		return bRes;
	}
	
	public boolean copyRows(int iStartRow, int iCnt, String strNewListName){	// Copy iCnt rows from iStartRow to the new grid strNewListName
		return mGridManager.copyRows(iStartRow, iCnt, strNewListName);
	}

	/**
	 * Scrolls back to column 0, shrinks the view to the header row and empties the manager, so
	 * m_iCurrentRow becomes the count after clearing and the mirror's session offset is refreshed.
	 */
	public void clearGrid() {
		m_Scroll.scrollToCol(0);
		m_Scroll.removeRows();
		m_Scroll.addRow();	// add only column titles
		mGridName = "";
		mGridManager.clearData();
    	m_iCurrentCol       = 1;
		m_iCurrentRow = mGridManager.getRowNumber();
    	if(m_bPersStorageEnable) mPersStorage.updateSessionOffsetRow();
	}
	
	public void setHandler(Handler handler) {
		m_Handler = handler;
	}
	
	// Public methods
    public String[] getHeaders() {
    	
    	// Returns fresh copies of every header except index 0, or null when fewer than two columns
    	// exist. Example: N, Name, Time gives Name, Time.
    	if(mHeaders == null || mHeaders.length < 2)
    		return null;
    	
    	String[] strTemp = new String[mHeaders.length-1];
    	
    	for(int i=0;i<mHeaders.length-1;i++)
    		strTemp[i] = new String(mHeaders[i+1]);
    	
    	return strTemp.clone();
    }

	/**
	 * Matches a header either bare or wrapped in double quotes and returns its index counting
	 * column 0, or -1 when nothing matches or no headers are set.
	 */
	public int getColumnPos(String strColumn) {
		if(mHeaders==null) return -1;
		for(int i=0;i<mHeaders.length;i++) {
			if(mHeaders[i].contentEquals(strColumn) || mHeaders[i].contentEquals("\"" + strColumn + "\"")) return i;
		}
		return -1;
	}

    /**
     * Old header names are discarded and replaced by empty strings; the view is resized to the
     * manager's rows plus the header row.
     */
    public void setColCount(int nNewColumnCnt) {
    	mHeaders = new String[nNewColumnCnt];
    	mHeadersInGrid = new String[nNewColumnCnt];
    	for(int i=0; i<nNewColumnCnt;i++) {
    		mHeaders[i] = new String();
    		mHeadersInGrid[i] = new String();
    	}
    	mGridManager.setColumnNumber(nNewColumnCnt);
    	m_Scroll.initGrid(mGridManager.getRowNumber()+1,nNewColumnCnt);
    	m_iCurrentCol = 1;
    }
    
    public void scrollToLastRow() {
    	// Since the header occupies view row 0, the data row count is also the view index of the
    	// last data row; 4 data rows put it at index 4.
    	m_Scroll.scrollToRow(getRowCount());
    }
    
    public void setColumnsAutosize(Boolean bAutoSize) {
    }
    
    public void setHeader( int iCol, String strText ) {
    	MainActivity.gLogger.putt("setHeader: %d (%s)\n", iCol, strText);
    	// A null title is stored as an empty string in both this object and the manager.
    	if(strText == null) strText = "";
    	mHeaders[iCol] = new String(strText);
        mGridManager.setHeader(iCol, strText);
    }
    
    /**
     * Afterwards getRow returns null for row 0, getHeaders returns null and getColumnPos returns
     * -1 until headers are set again.
     */
    public void resetHeader() {
    	mHeaders = null;
        mGridManager.resetHeader();
    	mHeadersInGrid = null;
    }
    
    /**
     * Unlike setColCount, the new header slots are left null rather than empty, and the view holds
     * only the header row.
     */
    public void initHeader(int iSize) {
    	mHeaders = new String[iSize];
    	mGridManager.setColumnNumber(iSize);
    	m_Scroll.initGrid(1,iSize);
    }
    
    public void setColumnHidden( String strColumnName, boolean bHidden ) {
    	
    	// Lookup is an exact match against the stored header, so a quoted header needs its quotes
    	// here; unknown names are ignored.
    	int iPos = getColumnByName(strColumnName);
    	if(iPos!=-1)
    		m_Scroll.setColumnHidden((iPos),bHidden);
    }
    
	public void setRowHidden( int iRow, boolean bHidden ){
		MainActivity.gLogger.putt("setRowHidden: %d\n", iRow);
		m_Scroll.setRowHidden(iRow, bHidden);
	}
    
    private int getColumnByName(String strName) {
    	if(mHeaders == null || strName == null) return -1;
    	
    	for(int i=0;i<mHeaders.length;i++) {
    		// Null slots, as left by initHeader, are skipped rather than compared.
    		if(mHeaders[i] != null && mHeaders[i].contentEquals(strName))
    			return i;
    	}
    	
    	return -1;
    }

	public int getRowCount() {
		return mGridManager.getRowNumber();
	}

	public int getColCount() {
		return mGridManager.getColumnNumber();
	}

	public String getText(int iRow, int iCol) {
		return mGridManager.getData(iRow, iCol);
	}

	/**
	 * iRow is a data row; the view recalculates row iRow+1 because row 0 is the header. The mirror
	 * receives the same data-row coordinates.
	 */
	public void setText(int iRow, int iCol, String strText, boolean bRecalculate) {
		MainActivity.gLogger.putt("setText: %s at %d:%d, %s\n", strText, iRow, iCol, bRecalculate ? "recal" : "don't recalc");
		mGridManager.setData(iRow, iCol, strText);

		if(bRecalculate) {
			m_Scroll.recalculateColumn(iRow+1, iCol);
			m_Scroll.invalidate();
		}
		if(m_bPersStorageEnable) mPersStorage.setData(iRow, iCol, strText);
	}

	public void setRow(int iRow, int iStartCol, String[] straRow) {
		MainActivity.gLogger.putt("setRow at %d\n", iRow);
		mGridManager.setRow(iRow, iStartCol, straRow);
		m_Scroll.recalculateRow(iRow);
		m_Scroll.invalidate();
		// Advances the insertion column past the written values. Example: starting at column 1, a
		// four-value row moves it to column 4.
		m_iCurrentCol += straRow.length-1;
		MainActivity.gLogger.putt("setRow [END]\n");
	}

	public void setImage(int iRow, int iCol, String strImagename) {
		MainActivity.gLogger.putt("setImage: %s at %d:%d\n", strImagename, iRow, iCol);
		mGridManager.setImage(iRow, iCol, strImagename);
        // As in setText, the data row is shifted by one for the header row in the view.
        m_Scroll.recalculateColumn(iRow+1, iCol);
        m_Scroll.invalidate();
	}
	
	public void setParam(String strParam, String strValue) {
		MainActivity.gLogger.putt("setParam: %s = %s\n", strParam, strValue);
		mGridManager.setParam(strParam, strValue);
	}
	
	public int getSelectedRow() {
		return m_Scroll.getSelectedRow();
	}
	
	public int getSelectedCol() {
		return m_Scroll.getSelectedCol();
	}
	
	public void setSelectedRow(int iRow) {
		m_Scroll.setSelectedRow(iRow);
        m_Scroll.invalidate();
	}

	public String getImage(int iRow, int iCol) {
        Log.d("MGA", "getImage: " + iRow + ":" + iCol);
		return mGridManager.getImage(iRow, iCol);
	}

	public boolean isHeaderSame(String[] straHeader) {
		// Always reports false; the argument is not inspected.
		return false;
	}
	
	public String getCurrentListname() {
		return mGridName;
	}
	public void setCurrentListname(String strNewListName) {
		mGridName = strNewListName;
	}

	public void setTextSize(int iTextSize)
	{
		m_Scroll.setTextSize(iTextSize);
	}
	
	public void setBackground() {
		// ARGB value: black with an alpha of 0x55, so the background is partly transparent.
		m_Scroll.setBackgroundColor(0x55000000);
	}

	public int getEmptyRow() {
		int iRow = mGridManager.getEmptyRow();
		// When the manager finds no empty row it reports -1, and the append position, the current
		// row count, is returned instead.
		if (iRow==-1) iRow = mGridManager.getRowNumber();
		return iRow;
	}
	
	/**
	 * Keeps manager, view and mirror in step by adding the row to all three. Afterwards
	 * m_iCurrentRow equals the new count: with 2 rows the new data row is index 2, which is view
	 * row 3, the value focused and scrolled to. Focus starts at column 1, past the row-number
	 * column.
	 */
	public void addRow() {
		MainActivity.gLogger.putt("addRow\n");
		mGridManager.addRow();
		m_Scroll.addRow();
		if(m_bPersStorageEnable) mPersStorage.addRow();
		m_iCurrentCol = 1;
		m_iCurrentRow = mGridManager.getRowNumber();
		MainActivity.gLogger.putt("currentRow: %d\n", m_iCurrentRow);
		m_Scroll.setFocusedCol(m_iCurrentCol);
        m_Scroll.setFocusedRow(m_iCurrentRow);
		scrollToLastRow();
		MainActivity.gLogger.putt("addRow [END]\n");

	}

	/**
	 * iRow is a view row: the manager and mirror remove data row iRow-1 while the view removes
	 * iRow. The current row is clamped so it never passes the new row count.
	 */
	public void deleteRow(int iRow) {
		MainActivity.gLogger.putt("deleteRow %d\n", iRow);
		mGridManager.removeRow(iRow-1);
		if(m_bPersStorageEnable) mPersStorage.removeRow(iRow-1);
		if (m_iCurrentRow>=mGridManager.getRowNumber()) m_iCurrentRow = mGridManager.getRowNumber();
		m_Scroll.removeRow(iRow);
		m_Scroll.invalidate();
		MainActivity.gLogger.putt("deleted\n");
	}
	
	public void addBatch(ArrayList<String> data) {
		// The view grows by one row per list element, so each element is taken as one row.
		mGridManager.setBatch(data);
		m_Scroll.addRows(data.size());
	}

	public int getCurrentRow() {
		return m_iCurrentRow;
	}
	
	/**
	 * Moves focus only; the value is stored without checking it against the row count.
	 */
	public void setCurrentRow(int iCurrentRow) {
		m_iCurrentRow = iCurrentRow;
		MainActivity.gLogger.putt("setCurrentRow:%d\n", iCurrentRow);
		m_Scroll.setFocusedRow(m_iCurrentRow);
	}

	public void setCurrentCol(int iCurrentCol) {
		m_iCurrentCol = iCurrentCol;
		m_Scroll.setFocusedCol(m_iCurrentCol);
	}
	
	public int getCurrentCol() {
		return m_iCurrentCol;
	}
	
	public void close() {
		// The name is cleared before the manager closes, and the mirror's session offset is
		// refreshed while mirroring is on.
		mGridName = "";
		mGridManager.closeGrid();
        if(m_bPersStorageEnable) mPersStorage.updateSessionOffsetRow();
	}
	
	public void deleteDB() {
		MainActivity.gLogger.putt("GridMagic.deleteDB\n");
		// The file path must be built before close(), which clears mGridName.
		File fileDB = new File(Constants.FOLDER_PATH, mGridName + ".sql");
		close();
		if(fileDB.exists()) fileDB.delete();
	}
	
	public void refresh() {
		// Recalculates layout without requesting a redraw.
		m_Scroll.recalculateGrid();
	}

	public void removeRows() {
		// Clears rows from the view only; the manager's data is left as it is.
		m_Scroll.removeRows();
	}
	
	public void allowEditing(boolean bAllowEditing) {
		m_Scroll.allowEditing(bAllowEditing);
	}
	
	public boolean isInEditMode() {
		return m_Scroll.isInEditMode();
	}
	
	public void insertIntoEditCell(String strText) {
		m_Scroll.insertIntoEditCell(strText);
	}
	
	public void stopEdit() {
		m_Scroll.stopEdit();
	}
	
	public void setIM(InputMethodManager iMGR) {
		m_Scroll.iMgr = iMGR;
	}

	public View getView() {
		return m_Scroll;
	}
	
	public void setTitleHeight(int iHeight) {
		m_Scroll.setTitleHeight(iHeight);
	}
	/**
	 * Must be set through setWindow before the view calls getTop, which uses it without a null
	 * check.
	 */
	Window window = null;
	public void setWindow(Window wnd)
	{
		window = wnd;
	}

	@Override
	public String getCellText(int iRow, int iCol) {
		// Row 0 returns the raw header, quotes included, when headers exist; other rows map to
		// data row iRow-1, and a missing row yields an empty string.
		if(iRow == 0 && mHeaders!=null) return mHeaders[iCol];
		String[] Row = mGridManager.getRow(iRow-1);
		
		if(Row == null) return "";
		
		return Row[iCol];
	}

	@Override
	public String[] getRow(int iRow) {
		// Row 0 gives the quote-free headers, or null if they were never prepared; negative rows
		// give null.
		if(iRow==0 && mHeadersInGrid!=null) return mHeadersInGrid;
		if(iRow>0) {
			return mGridManager.getRow(iRow-1);
		}
		return null;
	}

	@Override
	public void setCellText(String strText, int iRow, int iCol) {
		// The view passes its own row, so the data row is iRow-1 for both the manager and the
		// mirror.
		mGridManager.setData(iRow-1, iCol, strText);
		m_Scroll.recalculateColumn(iRow-1, iCol);
		m_Scroll.invalidate();
		if(m_bPersStorageEnable) mPersStorage.setData(iRow-1, iCol, strText);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Drawable getCellImage(int iRow, int iCol) {
		// The header row and the row-number column never show an icon.
		if(iRow == 0 || iCol == 0) return null;
		Drawable dw = null;
		String strImageFile = "";
		strImageFile = mGridManager.getImage(iRow-1, iCol);
		// Names of three characters or fewer get no icon. The extension check ignores case: .png
		// and .svg show the signature drawable, .jpg the camera one, so "a.JPG" gets the camera
		// and any other extension gets null.
		if(strImageFile !=null && (strImageFile.length() > 3))	{
			if(strImageFile.toLowerCase().endsWith(".png")|| strImageFile.toLowerCase().endsWith(".svg")) {	
				dw = mContext.getResources().getDrawable(R.drawable.signature);
			}
			else if (strImageFile.toLowerCase().endsWith(".jpg")) 
					dw = mContext.getResources().getDrawable(R.drawable.camera);
		}
		return dw;	
	}

	@Override
	public int getTop() {
		// The visible frame's top is the status bar height; adding the content view's top gives
		// its screen position. Example: a 24-pixel status bar and a content top of 56 give 80.
		Rect rectgle= new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight= rectgle.top;
		int contentViewTop=
		    window.findViewById(android.R.id.content).getTop() + StatusBarHeight;
		
		return contentViewTop;
	}

    public String[] selectRow(String strWhere) {
        // Returns the first matching row with all columns, or null when the manager returns null.
        ArrayList<String[]> rows = mGridManager.selectRows("*", strWhere);
        if(rows!=null)
            return rows.get(0);
        return null;
    }


    public ArrayList<String[]> selectRows(String strWhat, String strWhere) {
        ArrayList<String[]> rows = mGridManager.selectRows(strWhat, strWhere);
        if(rows!=null) return rows;
        return null;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlValue(String strValue) {
        return (strValue == null) ? null : strValue.replace("'", "''");
    }

    // find value and return its row position
    public int findValue(String strValue, String strColumn, int iFromPos, boolean bBackOrder) {
        int iRow = -1;
		MainActivity.gLogger.putt("GridMagic.findValue\n");
        ArrayList<String[]> rows;
        // Only rows whose rowid is at least iFromPos are searched when iFromPos is positive; the
        // value is quote-escaped.
        if(iFromPos>0)
            rows = mGridManager.selectRows("N", strColumn + "='" + escapeSqlValue(strValue) +"' AND rowid>= " + iFromPos);
        else
            rows = mGridManager.selectRows("N", strColumn + "='" + escapeSqlValue(strValue) +"'");
        // The position is the count of rows whose N is smaller than the chosen match's N, taking
        // the first match or, for bBackOrder, the last. Example: N values 1, 2, 5, 7 with a match
        // at N 5 give position 2.
        if(rows!=null) {
			MainActivity.gLogger.putt("found N=%s\n", rows.get(0)[0]);
            if(bBackOrder) {    // last instance
				MainActivity.gLogger.putt("back order\n");
                String strN = rows.get(rows.size()-1)[0];
                rows = mGridManager.selectRows("count(*)", "N<"+strN);
				MainActivity.gLogger.putt("N=%s found at position %s\n", strN, rows.get(0)[0]);
                iRow = Integer.parseInt(rows.get(0)[0]);
            }
            else {
                String strN = rows.get(0)[0];
                rows = mGridManager.selectRows("count(*)", "N<"+strN);
				MainActivity.gLogger.putt("N=%s found at position %s\n", strN, rows.get(0)[0]);
                iRow = Integer.parseInt(rows.get(0)[0]);
            }
        }
        return iRow;
    }

    // find value and return its row position
    public int findValueWhere(String where, int iFromPos, boolean bBackOrder) {
        int iRow = -1;
		MainActivity.gLogger.putt("GridMagic.findValue\n");
        ArrayList<String[]> rows;
        if(iFromPos>0)
            rows = mGridManager.selectRows("N", where + " AND rowid>= " + iFromPos);
        else
            rows = mGridManager.selectRows("N", where);
        if(rows!=null) {
			MainActivity.gLogger.putt("found N=%s\n", rows.get(0)[0]);
            if(bBackOrder) {    // last instance
				MainActivity.gLogger.putt("back order\n");
                String strN = rows.get(rows.size()-1)[0];
                rows = mGridManager.selectRows("count(*)", "N<"+strN);
				MainActivity.gLogger.putt("N=%s found at position %s\n", strN, rows.get(0)[0]);
                iRow = Integer.parseInt(rows.get(0)[0]);
            }
            else {
                String strN = rows.get(0)[0];
                rows = mGridManager.selectRows("count(*)", "N<"+strN);
				MainActivity.gLogger.putt("N=%s found at position %s\n", strN, rows.get(0)[0]);
                iRow = Integer.parseInt(rows.get(0)[0]);
            }
        }
        return iRow;
    }

    public int getValueFromGrid(String strValue, String strColumn, boolean bBackOrder, boolean bGetRowCnt) {
	    int iRow = -1;
		// Unlike findValue, the position comes from rowid minus one, so rowid 4 gives row 3; with
		// bGetRowCnt the number of matches is returned instead.
		ArrayList<String[]> rows = mGridManager.selectRows("rowid", strColumn + "='" + escapeSqlValue(strValue) +"'");
		if(rows!=null) {
			if(bGetRowCnt) return rows.size();
			if(bBackOrder) {	// last instance
				iRow = Integer.parseInt(rows.get(rows.size()-1)[0])-1;
			}
			else {
				iRow = Integer.parseInt(rows.get(0)[0])-1;
			}
		}
        return iRow;
	}

	public int getTextWidth(String strText) {
		return m_Scroll.getTextWidth(strText);
	}

	@Override
	public int getCellColor(int iRow, int iCol) {
		// The header row and row-number column always draw in black.
		if(iRow == 0 || iCol == 0) return Color.BLACK;
        return mGridManager.getColor(iRow-1, iCol);
    }

	@Override
	public void setCellColor(int iRow, int iCol, int iColor) {
		// Column 0 is ignored; no redraw is requested here.
		if(iCol==0) return;
        mGridManager.setColor(iRow-1, iCol,  iColor);
    }

	@Override
	public int getCellFontStyle(int iRow, int iCol) {
		if(iRow == 0 || iCol == 0) return Typeface.NORMAL;
        return mGridManager.getFontStyle(iRow-1, iCol);
    }

	@Override
	public void setCellFontStyle(int iRow, int iCol, int iFontStyle) {
		if(iCol!=0)
            mGridManager.setFontStyle(iRow-1, iCol,  iFontStyle);
        // Redraws even when the column-0 write was ignored.
        m_Scroll.invalidate();
    }

    public boolean isGridEmpty() {
        boolean bEmpty = true;
        // True only when the manager holds no data rows; the header row does not count.
        if(mGridManager.getRowNumber()>0) bEmpty = false;
        return bEmpty;
    }

	@Override
	public void onEditFinish(int iRow, int iCol, String strData) {
		if(m_Handler!=null) {
			// Message code 3 carries the row in arg1, the column in arg2 and the text as obj;
			// without a handler the edit is not reported.
			m_Handler.obtainMessage(3, iRow, iCol, strData).sendToTarget();
		}
	}

	/**
	 * Call after headers change so the mirror sees the same names; it does nothing while mirroring
	 * is off.
	 */
	public void updatePersistentDataHeader() {
        if(m_bPersStorageEnable) mPersStorage.setHeaders(mHeaders);
    }

    // update persistent data storage state (enable/disable)
    // return false if the storage can't be opened
    public boolean setPersistentDataStorageEnable(boolean bEnable) {
        m_bPersStorageEnable = bEnable;
        boolean bRes = true;
        if(m_bPersStorageEnable) {
            bRes = mPersStorage.open();
            if(bRes) mPersStorage.setHeaders(mHeaders);
            // Falls back to false when opening fails, so later writes skip the mirror.
            m_bPersStorageEnable = bRes;
        }
        else {
            mPersStorage.close();
        }
        return bRes;
    }

	public void setRowMerged(int iRowNum, boolean bMerged) {
		m_Scroll.setRowMerged(iRowNum, bMerged);
	}

	public void clearTable(String strTable){
		// Only the named table is cleared; the view is not refreshed.
		if(mGridManager != null)
            mGridManager.clearTable(strTable);
	}

	public boolean putMapToEmailData(Map<String, String> map)
	{
		return mGridManager.putMapToEmailData(map);
	}
}
