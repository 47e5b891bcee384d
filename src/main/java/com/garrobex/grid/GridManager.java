package com.garrobex.grid;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("UnusedReturnValue")
public class GridManager {
    private static String GRID_DB_PATH = Constants.FOLDER_PATH + "/"; //path to grid database files
    private static String ROW_INDEX_COLUMN_NAME = "N"; //row index column name
    private static String COLUMN_CHANGES = "changes"; //row change state column name
    public static String DB_DATA_TABLE_NAME = "data"; //main data table at db
    private static String DB_IMAGE_TABLE_NAME = "image"; //image table at db
    private static String DB_COLOR_TABLE_NAME = "color"; //color table at db
    private static String DB_FONT_TABLE_NAME = "font_style"; //font style table at db
    public static String DB_PERSISTENT_TABLE_NAME = "persistent"; //controlls data persistance table at db
    public static String DB_CHANGES_TABLE_NAME = "changes"; //row change states table at db
    public static String DB_PARAMS_TABLE_NAME = "params"; //parameters of grid table at db
    public static String DB_EMAIL_DATA_TABLE_NAME = "email_data"; //email data table at db

    public static final String DB_PARAM_ITEM_DB_NAME = "item_db_name"; //item db name
    public static final String DB_PARAM_DISABLE_EZS_PROC = "DisableEZSProcessing"; //disable EZS processing parameter

    public static int CHANGES_ADD = 1; //add row state
    public static int CHANGES_DEL = 2; //del row state

    private SQLiteHelper mSqlHelper = null; //sql data helper
    private String[] mHeaders = null; //grid col names
    private ArrayList<String[]> mData = null; //current grid data
    private ArrayList<String[]> mImage = null; //image data
    private ArrayList<int[]> mColor = null; //colors data
    private ArrayList<int[]> mFontStyle = null; //font style data bold italic underline
    private ArrayList<int[]> mPersistent = null; //empty data persistent
    private int mRowNumber = 0; //rows number
    private int mColNumber = 0; //columns number

    //открывает рабочую базу данных грида //opens list database
    public boolean openGrid(String strListname, boolean bCreate){
        String strDB = GRID_DB_PATH + strListname + ".sql";
        MainActivity.gLogger.putt("GridManager.openGrid db: %s\n", strDB);
        if(mSqlHelper != null) {
            if (mSqlHelper.isOpened())
                mSqlHelper.closeDB();
        }
        mSqlHelper = new SQLiteHelper(strDB, bCreate, true);
        if (!bCreate) {
            String[] data = mSqlHelper.getHeader(DB_DATA_TABLE_NAME);
            if (data == null) { //grid is broken - headers not found
                MainActivity.gLogger.putt("Grid is broken: headers not detected. loading interruped\n");
                mSqlHelper.closeDB();
                return false; //loading is interrupted
            }
            mHeaders = data.clone();
            for(int i=0;i<mHeaders.length;i++){ //names with special characters are put in quotation marks
                // Only data loaded from disk is quoted here, using a wider set of characters than
                // setHeader checks. The quoted names are later used as SQL column names in where
                // clauses and updates.
                if(mHeaders[i].contains(" ") || mHeaders[i].contains("-") || mHeaders[i].contains("&") || mHeaders[i].contains(",")
                        || mHeaders[i].contains("#") || mHeaders[i].contains("(") || mHeaders[i].contains(")")|| mHeaders[i].contains(":") || mHeaders[i].contains("/"))
                    mHeaders[i] = '\"' + mHeaders[i] + '\"'; //add quotation mark

            }
            mColNumber = mHeaders.length;
            MainActivity.gLogger.putt("detected %d columns\n", mColNumber);
            // mHeaders was assigned from a non-null clone above, so this branch does not run;
            // loading always goes through loadAllData.
            if(mHeaders == null) {
                mSqlHelper.closeDB();
            }
            else if( loadAllData())
                MainActivity.gLogger.putt("data loaded\n");


        }
        else //clear existing data grid
        {
            if(mData != null)
                mData.clear();
            if(mImage != null) mImage.clear();
            if(mColor != null) mColor.clear();
            if(mFontStyle != null) mFontStyle.clear();
            if(mPersistent!= null) mPersistent.clear();
            mRowNumber = 0;
        }

        // For an existing grid this is false after broken headers or when the helper failed to
        // open; for a new grid the lists are only emptied, and the headers and tables must be set
        // up by the caller.
        return mSqlHelper.isOpened();
    }

    //создает таблицы
    public void createTables(boolean data_tbl, boolean img_tbl, boolean styles_tbl)
    {
        if(mSqlHelper != null) {
            if (mSqlHelper.isOpened()) {
                ArrayList<String> lst_fields_var = new ArrayList<>();
                ArrayList<String> lst_field_names = new ArrayList<>();
                ArrayList<String> lst_fields_color_var = new ArrayList<>();
                ArrayList<String> lst_fields_style_var = new ArrayList<>();
                ArrayList<String> lst_fields_persistent_var = new ArrayList<>();
                ArrayList<String> lst_fields_changes_var = new ArrayList<>();
                ArrayList<String> lst_field_changes = new ArrayList<>();
                ArrayList<String> lst_field_params = new ArrayList<>();
                ArrayList<String> lst_field_params_var = new ArrayList<>();
                ArrayList<String> lst_field_email_var = new ArrayList<>();
                ArrayList<String> lst_expected_header_email = new ArrayList<>();

                lst_fields_var.add("int");
                lst_fields_color_var.add("int");
                lst_fields_style_var.add("int");
                lst_fields_persistent_var.add("int");
                lst_fields_changes_var.add("int");
                // The changes table has two int columns: the row index and the state value
                // CHANGES_ADD or CHANGES_DEL.
                lst_fields_changes_var.add("int");
                // Every table keyed by row uses the first header as its int index column, so
                // mHeaders must be set, with N first, before this is called.
                lst_field_names.add(mHeaders[0]);
                lst_field_changes.add(mHeaders[0]);
                lst_field_changes.add(COLUMN_CHANGES);
                lst_field_params.add("param");
                lst_field_params.add("value");
                lst_field_params_var.add("VARCHAR");
                lst_field_params_var.add("VARCHAR");
                lst_expected_header_email.add(mHeaders[0]);
                lst_expected_header_email.add("key");
                lst_expected_header_email.add("value");
                lst_field_email_var.add("int");
                lst_field_email_var.add("VARCHAR");
                lst_field_email_var.add("VARCHAR");

                //formation of parameters
                for (int t = 1;t<mHeaders.length;t++) {
                    lst_fields_var.add("VARCHAR");
                    lst_field_names.add(mHeaders[t]);
                    lst_fields_color_var.add("int");
                    lst_fields_style_var.add("int");
                    lst_fields_persistent_var.add("int"); //variable for checking persistance
                }
                if(data_tbl) mSqlHelper.createTable(DB_DATA_TABLE_NAME, lst_field_names, lst_fields_var);
                if(img_tbl)mSqlHelper.createTable(DB_IMAGE_TABLE_NAME, lst_field_names, lst_fields_var);
                if(styles_tbl) {
                    mSqlHelper.createTable(DB_COLOR_TABLE_NAME, lst_field_names, lst_fields_color_var);
                    mSqlHelper.createTable(DB_FONT_TABLE_NAME, lst_field_names, lst_fields_style_var);
                }
                // Changes, persistent, params and email tables are created on every call, whatever
                // the flags say.
                mSqlHelper.createTable(DB_CHANGES_TABLE_NAME, lst_field_changes, lst_fields_changes_var);
                mSqlHelper.createTable(DB_PERSISTENT_TABLE_NAME, lst_field_names, lst_fields_persistent_var);
                mSqlHelper.createTable(DB_PARAMS_TABLE_NAME, lst_field_params, lst_field_params_var);
                mSqlHelper.createTable(DB_EMAIL_DATA_TABLE_NAME, lst_expected_header_email, lst_field_email_var);
            }
        }
    }

    //очищает таблицу //empties the table
    public void clearTable(String strTblName){
        if( mSqlHelper != null) mSqlHelper.emptyTable(strTblName);
    }

    //writes key/value pairs into the email data table
    public boolean putMapToEmailData(Map<String, String> m){
        ContentValues[] vContent = new ContentValues[m.size()];
        ArrayList<String> lst_fields_names = new ArrayList<>();
        lst_fields_names.add(ROW_INDEX_COLUMN_NAME);
        lst_fields_names.add("key");
        lst_fields_names.add("value");
        List<String> keys = new ArrayList<>(m.keySet());
        MainActivity.gLogger.putt("putMapToEmailData\n");
        for(int i = 0; i < keys.size();i++){
            vContent[i] = new ContentValues();
            // Rows are numbered from 1 in the order of the map's key set, so the numbering follows
            // the map's iteration order. An empty map gives an empty array.
            vContent[i].put(lst_fields_names.get(0), i + 1);
            vContent[i].put(lst_fields_names.get(1), keys.get(i));
            vContent[i].put(lst_fields_names.get(2), m.get(keys.get(i)));
            MainActivity.gLogger.putt("%s%s\n", keys.get(i),m.get(keys.get(i)) );
        }

        if (mSqlHelper != null) {

            return mSqlHelper.insertBulkData(DB_EMAIL_DATA_TABLE_NAME, vContent);
        }
        return false;

    }

    //копирует определенное кол-во строк в другую базу для выгрузки
    //copies a certain number of rows to another database for unloading
    @SuppressLint("DefaultLocale")
    public boolean copyRows(int nStartRow, int nNumberRows, String strNewListName){
        MainActivity.gLogger.putt("try to upload rows: %d-%d\n", nStartRow, nStartRow + nNumberRows);
        boolean bRes = false;
        String strDB = GRID_DB_PATH + strNewListName + ".sql";
        // Creates the target file first, so it must be closed before it can be attached to the
        // main database below.
        SQLiteHelper rx_db = new SQLiteHelper(strDB, true, true); //create new db
        String[] strFieldType = new String[mHeaders.length];
        strFieldType[0] = "int";
        for(int i=1;i<strFieldType.length;i++){
            strFieldType[i] = "VARCHAR";
        }
        //create table with headers of main table
        if(rx_db.createTable(DB_DATA_TABLE_NAME, mHeaders, strFieldType))
        {
            // The new database is closed before the attach so that only the main connection has
            // the file open.
            rx_db.closeDB();
            if(mSqlHelper.attachDatabase(strDB, "db1")){
                // The range is half-open on N: start 5 with 3 rows copies N 5, 6 and 7. It selects
                // by stored N, so gaps after removals give fewer rows.
                String strWhereExpr = String.format("%s >= %d and %s < %d", ROW_INDEX_COLUMN_NAME, nStartRow, ROW_INDEX_COLUMN_NAME, nStartRow + nNumberRows);
                bRes = mSqlHelper.copyTable(DB_DATA_TABLE_NAME, "db1."+DB_DATA_TABLE_NAME, "*", strWhereExpr);
                mSqlHelper.detachDatabase("db1");
            }

        }
        return bRes;
    }

    //проверяет является строка пустой
    //checks if the row is empty
    public boolean isEmptyRow(int nRowNumber){
        boolean bRes = true;
        if(mData != null)
        {
            if(nRowNumber < mData.size() && nRowNumber >= 0){
                String[] strRow = mData.get(nRowNumber);
                for(int i=1;i<strRow.length;i++)
                {
                    // Column 0 holds the index and is skipped; a row counts as empty when every
                    // other cell is an empty string. An index out of range is also reported as
                    // empty.
                    if(strRow[i].length() > 0) return false;
                }

            }
        }
        return bRes;
    }
    //позиция первой пустой строки в таблице
    //position of the first empty line in the table
    public int getEmptyRow(){
        String strWhereExpr;
        ArrayList<String[]> res;
        int nRes = -1;
        int nBeginColumn = 1; //column of data - необходимо скорректировать, если поле N на основной таблице не будет первым
        if(mHeaders != null) { //index col name is always on the first position
            if(mSqlHelper != null){
                // Builds a condition that every column after N is an empty string; N is assumed to
                // be column 0, so nBeginColumn must change if the index column moves.
                strWhereExpr = mHeaders[nBeginColumn] + "=''";
                for(int i=nBeginColumn+1;i<mHeaders.length;i++){
                        // The joined condition has no space before "and"; it relies on the
                        // previous term ending in a quote character, as in ''and.
                        strWhereExpr += "and " + mHeaders[i] + "=''";
                }
                res = mSqlHelper.select(DB_DATA_TABLE_NAME, "*", strWhereExpr, false);
                if(res != null){
                    // Takes the N of the first matching row; the result is a database index, not a
                    // list position. A non-null result with no rows would fail here, so the helper
                    // is expected to return null when nothing matches.
                    String strN = res.get(0)[0];
                    nRes = Integer.parseInt(strN);
                }
            }

        }
        return nRes;
    }

    //возвращает кол-во строк //return number of rows
    public int getRowNumber(){
        return mRowNumber;
    }
    //возвращает кол-во столбцов //return number of columns
    public int getColumnNumber(){
        return mColNumber;
    }

    //устанавливает кол-во столбцов - очищает таблицу
    //sets column number - zeroed table
    public void setColumnNumber(int nColumnNumber){
        mColNumber = nColumnNumber;
        mRowNumber = 0;
        mData = new ArrayList<>();
        mImage = new ArrayList<>();
        mColor = new ArrayList<>();
        mFontStyle = new ArrayList<>();
        mPersistent= new ArrayList<>();
        // Headers become an array of nulls; setHeader must fill each slot before tables are
        // created or rows added.
        mHeaders = new String[mColNumber]; //create empty header
    }

    //устанавливает имя колонки заголовка //sets the name of the column header
    public void setHeader(int nColumn, String strColumn){
        // Quotes only for spaces, or for hyphens and hashes when the name has no double quote yet;
        // other characters are left to setRow's own quoting.
        if (strColumn.contains(" ") || ((strColumn.contains("-") || strColumn.contains("#") || strColumn.contains("/")
                || strColumn.contains(":") || strColumn.contains(",") || strColumn.contains("&")
                || strColumn.contains("(") || strColumn.contains(")"))
                && !strColumn.contains("\"")))
            mHeaders[nColumn] = '\"' + strColumn + '\"';
        else mHeaders[nColumn] = strColumn; //if the name contains spaces or special characters we add quotation marks
    }
    //установка имен заголовков таблицы //installing table headers' names
    public void setHeader(String[] headers){
        setColumnNumber(headers.length);
        for (int i = 0; i < headers.length; i++)
            setHeader(i, headers[i]);
    }
    //сброс имен колонок //reset of column names
    public void resetHeader(){
        mHeaders = null;
    }

    //закрывает базу данных на запись //closes the database for recording
    public void closeGrid(){
        if(mSqlHelper != null) {
            if (mSqlHelper.isOpened()) mSqlHelper.closeDB();
        }
    }

    //добавляет строку в таблицу //adds row in the table
    public void addRow(){
        String strNewDataRow[], strNewImageRow[], strNextIndex = new String();
        int nNewColorRow[], nNewFontStyleRow[], nNewPersistetFlag[];
        if(mColNumber > 0){
            strNewDataRow = new String[mColNumber];
            strNewImageRow = new String[mColNumber];
            nNewColorRow = new int[mColNumber];
            nNewFontStyleRow = new int[mColNumber];
            nNewPersistetFlag = new int[mColNumber];
            ContentValues contData = new ContentValues();
            ContentValues contColor = new ContentValues();
            ContentValues contFontStyle = new ContentValues();
            ContentValues contPersistent = new ContentValues();
            ContentValues contChanges = new ContentValues();

            // The change flag goes on the row that was last before this call, not on the row being
            // created, so the newest row is marked only when a later row is added after it.
            if(mRowNumber > 0)
                setRowChangeStatus(mRowNumber - 1, CHANGES_ADD); //устанавливаем признак оба новой строке
            mRowNumber++;
            MainActivity.gLogger.putt("GridManager.addRow, new row number: %d\n", mRowNumber);

            // Default index used only while mData is null or empty; with one or more loaded rows
            // the index is taken from the last row's N instead.
            strNextIndex = String.valueOf(mRowNumber);

            if(mData != null){ //если данные есть расчитываем индекс новой записи //if the data is we calculate the index of a new entry
                if(mData.size() > 0) {
                    // mRowNumber was already incremented above, so the previous last row is at
                    // index mRowNumber - 2; the new index is that row's N plus one. Example: rows
                    // with N 1, 2, 5 give mRowNumber 4 after the increment, index 2 is read and
                    // the new N is 6, not 4.
                    int nNextIndex = Integer.parseInt(mData.get(mRowNumber - 2)[0]) + 1;
                    strNextIndex = String.valueOf(nNextIndex);
                }
            }

            strNewDataRow[0] = new String(strNextIndex);
            nNewColorRow[0] = Integer.parseInt(strNextIndex);
            nNewFontStyleRow[0] = Integer.parseInt(strNextIndex);
            nNewPersistetFlag[0] = Integer.parseInt(strNextIndex);
            // Column 0 of every table gets the computed index, so all tables hold the same N for
            // the same grid row.
            contData.put(mHeaders[0], Integer.parseInt(strNextIndex));
            contColor.put(mHeaders[0], nNewColorRow[0]);
            contFontStyle.put(mHeaders[0], nNewFontStyleRow[0]);
            contPersistent.put(mHeaders[0], nNewPersistetFlag[0]);

            contChanges.put(mHeaders[0], Integer.parseInt(strNextIndex));
            // A new row starts with an empty change state; it becomes CHANGES_ADD only when the
            // next row is added.
            contChanges.put(COLUMN_CHANGES, "");

            for (int i=1;i<mColNumber;i++){
                // Cells after the index column start fully opaque black in ARGB form; column 0
                // keeps the row number instead of a color.
                nNewColorRow[i] = 0xFF000000;
                strNewDataRow[i] = new String();
                contData.put(mHeaders[i], strNewDataRow[i]);
                contColor.put(mHeaders[i], nNewColorRow[i]);
                contFontStyle.put(mHeaders[i], nNewFontStyleRow[i]);
                contPersistent.put(mHeaders[i], nNewPersistetFlag[i]);
            }
            // The image row starts as a copy of the data row, so its column 0 holds the same index
            // and the other cells are empty strings; the same contData is inserted into the image
            // table below.
            strNewImageRow = strNewDataRow.clone(); //клонируем для картинок
            mData.add(strNewDataRow);
            mImage.add(strNewImageRow);
            mColor.add(nNewColorRow);
            mFontStyle.add(nNewFontStyleRow);
            mPersistent.add(nNewPersistetFlag);

            if (mSqlHelper != null){
                if(mSqlHelper.isOpened()){
                    mSqlHelper.insertData(DB_DATA_TABLE_NAME, contData);
                    mSqlHelper.insertData(DB_IMAGE_TABLE_NAME, contData);
                    mSqlHelper.insertData(DB_COLOR_TABLE_NAME, contColor);
                    mSqlHelper.insertData(DB_FONT_TABLE_NAME, contFontStyle);
                    mSqlHelper.insertData(DB_PERSISTENT_TABLE_NAME, contPersistent);
                    mSqlHelper.insertData(DB_CHANGES_TABLE_NAME, contChanges);

                }
            }
        }
    }

    //вставляет массив строк в таблицу //inserts array of rows into table
    public void setBatch(ArrayList<String> rows){
        for (int i = 0; i < rows.size(); i++)
        {

        }
    }

    //возвращает массив заголовков//return array of headers
    public String[] getHeaders(){
        return mHeaders;
    }

    //возвращает данные строки//return row data
    public String[] getRow(int nRowNumber){
        ArrayList<String[]> lstItemRow;
        String[] strRes = null;
        if(mData != null){
            if(nRowNumber < mData.size()){
                strRes = mData.get(nRowNumber).clone(); //clone the row
                // The returned copy replaces the stored N with the 1-based position, so after
                // removals the caller sees positions, not database indexes; the stored row is left
                // unchanged because a clone is edited.
                strRes[0] = String.valueOf(nRowNumber + 1); //выставляем значения счетчика
                return strRes;
            }
        }
        // This path is reached only when the row is past the loaded data; it returns null either
        // way, because strRes stays null and the selected rows are not used.
        if(mSqlHelper != null){
            if(mSqlHelper.isOpened()){
                String strWhereExpr = ROW_INDEX_COLUMN_NAME + "=" + String.valueOf(nRowNumber + 1);
                lstItemRow = mSqlHelper.select(DB_DATA_TABLE_NAME, "*", strWhereExpr, false);
                if(lstItemRow == null) return null; //empty reference
            }
        }
        return strRes;
    }

    //удаляет указанную строку//removes the specified row
    public void removeRow(int row){
        if(mData != null){
            if(row < mData.size()){
                // Nothing is removed when there is no helper or image list, so memory and database
                // stay in step; mColor, mFontStyle and mPersistent must be non-null too when
                // mImage is.
                if(mSqlHelper != null && mImage != null){
                        mSqlHelper.deleteRow(DB_DATA_TABLE_NAME, ROW_INDEX_COLUMN_NAME + "=" + mData.get(row)[0]);
                        mSqlHelper.deleteRow(DB_IMAGE_TABLE_NAME, ROW_INDEX_COLUMN_NAME + "=" + mData.get(row)[0]);
                        mSqlHelper.deleteRow(DB_COLOR_TABLE_NAME, ROW_INDEX_COLUMN_NAME + "=" + mData.get(row)[0]);
                        mSqlHelper.deleteRow(DB_FONT_TABLE_NAME, ROW_INDEX_COLUMN_NAME + "=" + mData.get(row)[0]);
                        mSqlHelper.deleteRow(DB_PERSISTENT_TABLE_NAME, ROW_INDEX_COLUMN_NAME + "=" + mData.get(row)[0]);
                        // The changes row is kept and marked CHANGES_DEL rather than deleted, so
                        // deletions stay recorded while every other table loses the row.
                        mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, CHANGES_DEL, mHeaders[0] + "=" + mData.get(row)[0]);
                        // Lists are removed only after the database deletes, because the where
                        // clauses read N from mData.get(row) before the entry is gone. The
                        // position check accepts only rows below mData.size(); a negative row is
                        // not rejected here.
                        mData.remove(row);
                        mImage.remove(row);
                        mColor.remove(row);
                        mFontStyle.remove(row);
                        mPersistent.remove(row);
                        mRowNumber--;
                        MainActivity.gLogger.putt("GridManager.removeRow, new row number: %d\n", mRowNumber);
                }
            }
        }
    }

    //sets cell data
    public void setData(int nRowNumber, int nColumnNum, String strData){
        mData.get(nRowNumber)[nColumnNum] = strData;
        updateData(DB_DATA_TABLE_NAME, nRowNumber, nColumnNum, strData); //update data in db
    }

    //устанавливает исходную строку данных //sets initial data row
    public void setRow(int nRowNumber, int nBeginColumn, String[] strRow){
        String strWhereExpr;
        String[] strColumns = new String [strRow.length];
        for(int i=0;i<strRow.length;i++){
            // strRow[i] maps to header i + nBeginColumn, so nBeginColumn + strRow.length must not
            // exceed the header count.
            strColumns[i] = mHeaders[i + nBeginColumn];
            if((strColumns[i].contains("/")) || (strColumns[i].contains(":")) || (strColumns[i].contains("&")) || (strColumns[i].contains(","))|| (strColumns[i].contains("(")) || (strColumns[i].contains(")")))
            {
                // A name already wrapped in single or double quotes on either end is left as is,
                // so headers quoted by setHeader or openGrid are not quoted twice.
                if( !( strColumns[i].startsWith("\"") || strColumns[i].endsWith("\"") || strColumns[i].startsWith("'") || strColumns[i].endsWith("'"))) {
                    //not allowed symbols and not quoted yet
                    strColumns[i] = '\"' + strColumns[i] + '\"';
                }
            }
            mData.get(nRowNumber)[i+nBeginColumn] = strRow[i];
        }
        // The database row is found by the N stored in column 0, not by the list position, since N
        // values can have gaps after removals.
        int nNumberIndex = Integer.parseInt(mData.get(nRowNumber)[0]);
        strWhereExpr = ROW_INDEX_COLUMN_NAME + " = " + String.valueOf(nNumberIndex);
        if(mSqlHelper != null) {
            if (mSqlHelper.isOpened())
                mSqlHelper.updateData(DB_DATA_TABLE_NAME, strColumns, strRow, strWhereExpr); //update data in database
        }

    }

    //возвращает данные ячейки //returns data cell
    public String getData(int nRowNumber, int nColumnNum){
        return mData.get(nRowNumber)[nColumnNum];
    }

    //устанавливает значение картинки //sets value of the image
    public void setImage(int nRowNumber, int nColumnNum, String strImagePath){
        MainActivity.gLogger.putt("GridManager.setImage (%d,%d):%s\n", nRowNumber, nColumnNum, strImagePath);
        mImage.get(nRowNumber)[nColumnNum] = strImagePath;
        updateData(DB_IMAGE_TABLE_NAME, nRowNumber, nColumnNum, strImagePath);
    }

    //возвращает значение картинки //returns value of the image
    public String getImage(int nRowNumber, int nColumnNum){
        if(mImage != null) {
            if (nRowNumber < mImage.size())
                return mImage.get(nRowNumber)[nColumnNum];
            else return null;
        }
        else return null;
    }

    //установка цвета ячейки //set cell color
    public void setColor(int nRowNumber, int nColumnNum, int nColor){
        MainActivity.gLogger.putt("GridManager.setColor (%d,%d):%d\n", nRowNumber, nColumnNum, nColor);
        mColor.get(nRowNumber)[nColumnNum] = nColor;
        updateData(DB_COLOR_TABLE_NAME, nRowNumber, nColumnNum, String.valueOf(nColor));
    }

    //возвращает цвет ячейки //returns the color of cell
    public int getColor(int nRowNumber, int nColumnNum){
        if(mColor!= null) {
            if (nRowNumber < mColor.size())
                return mColor.get(nRowNumber)[nColumnNum];
            else return 0;
        }
        else return 0;
    }


    //установка стиля шрифта //set font style
    public void setFontStyle(int nRowNumber, int nColumnNum, int nFontStyle){
        MainActivity.gLogger.putt("GridManager.setFontStyle (%d,%d):%d\n", nRowNumber, nColumnNum, nFontStyle);
        mFontStyle.get(nRowNumber)[nColumnNum] = nFontStyle;
        updateData(DB_FONT_TABLE_NAME, nRowNumber, nColumnNum, String.valueOf(nFontStyle));
    }

    //возвращает стиль шрифта //returns font style
    public int getFontStyle(int nRowNumber, int nColumnNum){
        if(mFontStyle!= null){
            if(nRowNumber < mFontStyle.size())
                return mFontStyle.get(nRowNumber)[nColumnNum];
            else return 0;
        }
        else return 0;
    }

    //установка признака постоянства ячейки таблицы //installing the flag persistence of the table cell
    public void setPersistent(int nRowNumber, int nColumnNum, int nPersistent){
        MainActivity.gLogger.putt("GridManager.setPersistent (%d,%d):%d\n", nRowNumber, nColumnNum, nPersistent);
        mPersistent.get(nRowNumber)[nColumnNum] = nPersistent;
        updateData(DB_PERSISTENT_TABLE_NAME, nRowNumber, nColumnNum, String.valueOf(nPersistent));
    }

    //возвращает признание постоянства ячейки таблицы //identify  the persistence of the table cell
    public int getPersistent(int nRowNumber, int nColumnNum){
        if(mPersistent!= null) {
            if (nRowNumber < mPersistent.size())
                return mPersistent.get(nRowNumber)[nColumnNum];
            else return 0;
        }
        else return 0;
    }

    //set parameters of grid
    public void setParam(String strParam, String strValue){
        //escape single quotes for the SQL literal
        String strWhereExpr = "param LIKE '" + String.valueOf(strParam).replace("'", "''") + "'";
        // A LIKE match treats % and _ in the name as wildcards, so one call can update several
        // params. The value is inserted only when the select returns a null cursor; a non-null
        // cursor with no rows leads to neither update nor insert.
        Cursor cursor = mSqlHelper.selectCursor(DB_PARAMS_TABLE_NAME,"value", strWhereExpr, false);
        if(cursor !=null){
            if (cursor.getCount() > 0) //if exists
                    mSqlHelper.updateData(DB_PARAMS_TABLE_NAME, "value", strValue, strWhereExpr);
            cursor.close();
        }
        else mSqlHelper.insertData(DB_PARAMS_TABLE_NAME,
                new String[] {"param", "value"}, new String[] {strParam, strValue}, true);
    }

    //очищает данные //deletes the data
    public void clearData(){
        if(mSqlHelper != null) {
            if (mSqlHelper.isOpened()) mSqlHelper.closeDB();
        }
        if(mData != null)mData.clear();
        if(mImage != null)mImage.clear();
        if(mColor != null)mColor.clear();
        if(mFontStyle != null)mFontStyle.clear();
        if(mPersistent != null)mPersistent.clear();
        mRowNumber = 0;
    }

    //подгружает все данные сразу из базы данных //loads all the data immediately from the database
    public boolean loadAllData(){
        boolean bRes = true;
        MainActivity.gLogger.putt("GridManager.loadAllData\n");
        if(mSqlHelper != null){
            if(mSqlHelper.isOpened()){
                // Each select may return null when a table is missing; later steps rebuild missing
                // tables and fill the lists to match mRowNumber.
                mData = mSqlHelper.select(DB_DATA_TABLE_NAME, "*", null, false);
                mImage = mSqlHelper.select(DB_IMAGE_TABLE_NAME, "*", null, false);
                mColor = mSqlHelper.selectInt(DB_COLOR_TABLE_NAME, "*", null, false);
                mFontStyle = mSqlHelper.selectInt(DB_FONT_TABLE_NAME, "*", null, false);
                mPersistent = mSqlHelper.selectInt(DB_PERSISTENT_TABLE_NAME, "*", null, false);
                // set number of rows
                if (mData != null) mRowNumber = mData.size();
                MainActivity.gLogger.putt("loaded grid has %d rows\n", mRowNumber);
                //create missing tables
                if (mData != null && mImage == null) {
                    createTables(false, true, false); //create only new table for image
                    mImage = new ArrayList<String[]>();
                    String strRow[] = new String[mColNumber];
                    // Each image row is a separate clone of empty strings, so editing one row
                    // never changes another.
                    for (int i = 0; i < mColNumber; i++) strRow[i] = new String();
                    for (int i=0;i<mRowNumber; i++)
                        mImage.add(strRow.clone());
                    insertDefaultRows(DB_IMAGE_TABLE_NAME, "");
                }
                // The font and persistent checks are not limited by mData, so a missing font or
                // persistent table triggers creating tables even for an empty grid.
                if ((mData != null && mColor == null) || (mFontStyle == null) || (mPersistent == null)) {
                    createTables(false, false, true); //create only color and font style tables
                    if(mColor == null){
                        mColor = new ArrayList<>();
                        int nRow[] = new int[mColNumber];
                        // Same default as addRow: opaque black, with column 0 also set to this
                        // value instead of a row number.
                        for (int i = 0; i < mColNumber; i++) nRow[i] = 0xFF000000;
                        for (int i=0;i<mRowNumber; i++)
                            mColor.add(nRow.clone());
                        insertDefaultRows(DB_COLOR_TABLE_NAME, String.valueOf(0xFF000000));
                    }
                    if(mFontStyle == null){
                        mFontStyle = new ArrayList<>();
                        int nRow[] = new int[mColNumber];
                        for (int i=0;i<mRowNumber; i++)
                            mFontStyle.add(nRow.clone());
                        insertDefaultRows(DB_FONT_TABLE_NAME, "0");
                    }
                    if(mPersistent == null){
                        mPersistent = new ArrayList<>();
                        int nRow[] = new int[mColNumber];
                        for (int i=0;i<mRowNumber; i++)
                            mPersistent.add(nRow.clone());
                        insertDefaultRows(DB_PERSISTENT_TABLE_NAME, "0");
                    }
                }
                // All five lists end up non-null, so the other methods may use them without null
                // checks once loading succeeds.
                if(mData == null) mData = new ArrayList<>();
                if(mImage == null) mImage = new ArrayList<>();
                if(mColor == null) mColor = new ArrayList<>();
                if(mFontStyle == null) mFontStyle = new ArrayList<>();
                if(mPersistent == null) mPersistent = new ArrayList<>();

            }
            else bRes = false;
        }
        else bRes = false;
        return bRes;
    }

    //inserts a row with default values for every loaded data row into a newly created table
    private void insertDefaultRows(String strTable, String strValue){
        for (int r = 0; mData != null && r < mData.size(); r++) {
            ContentValues cont = new ContentValues();
            cont.put(mHeaders[0], Integer.parseInt(mData.get(r)[0]));
            for (int i = 1; i < mColNumber; i++) cont.put(mHeaders[i], strValue);
            mSqlHelper.insertData(strTable, cont);
        }
    }

    //обновляет данные в базе //updates the data in a database
    public void updateData(String strTablename, int nRowNumber, int nColumnNum, String strData){
        String strWhereExpr;
        String strColumns[];
        MainActivity.gLogger.putt("update table %s (%d:%d) data: %s\n", strTablename, nRowNumber, nColumnNum, strData);
        if(mSqlHelper!= null)
            if(mSqlHelper.isOpened())
                if(strData != null){
                    // Rows are matched by their stored N value; nRowNumber is a list position and
                    // is only used to read that N from mData. A null strData skips the database
                    // write, while the callers have already changed memory.
                    strWhereExpr = ROW_INDEX_COLUMN_NAME + " = " + mData.get(nRowNumber)[0];
                    strColumns = mHeaders;
                    mSqlHelper.updateData(strTablename, strColumns[nColumnNum], strData, strWhereExpr); //update data in db
                }
    }
    //начинает транзакцию
    public void beginTransaction(){
        if(mSqlHelper != null)
            if(mSqlHelper.isOpened())
                mSqlHelper.beginTransaction();
    }
    //завершает транзакцию
    public void endTransaction(){
        if(mSqlHelper != null)
            if(mSqlHelper.isOpened())
                mSqlHelper.endTransaction();
    }
    //возвращает выборку по указанному запросу
    public ArrayList<String[]> selectRows(String strWhat, String strWhereExpr){
        MainActivity.gLogger.putt("selectRows %s where %s\n", strWhat, strWhereExpr);
        if(mSqlHelper != null && mSqlHelper.isOpened())
            return mSqlHelper.select(DB_DATA_TABLE_NAME, strWhat, strWhereExpr, false);
        MainActivity.gLogger.putt("grid is empty\n");
        return null;
    }
    //установка признака изменений строки //set the flag of changes of the line
    public void setRowChangeStatus(int iRowNumber, int iChangesNewState){
        String strWhereExpr;
        if(mSqlHelper!= null) {
            if (mSqlHelper.isOpened()) {
                MainActivity.gLogger.putt("setRowChangeStatus %d\n", iRowNumber);
                // Reads the N of that list row, so the status is tied to the row's index value
                // rather than to its position.
                strWhereExpr = ROW_INDEX_COLUMN_NAME + " = " + mData.get(iRowNumber)[0];
                mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, String.valueOf(iChangesNewState), strWhereExpr); //update data in db
            }
        }
    }
    //создает и записывает новые данные в новую БД для выгрузки //creates and writes new data to the new database for unloading
    @SuppressLint("DefaultLocale")
    public boolean exportNewData(String strDestDB){
        boolean bRes = false;
        if(mSqlHelper != null){
            if(mSqlHelper.isOpened()) {
                MainActivity.gLogger.putt("try to export only new rows from grid to %s\n", strDestDB);
                String strDB = GRID_DB_PATH + strDestDB + ".sql";
                SQLiteHelper rx_db = new SQLiteHelper(strDB, true, true); //create new db
                String[] strFieldType = new String[mHeaders.length];
                strFieldType[0] = "int";
                for(int i=1;i<strFieldType.length;i++){
                    strFieldType[i] = "VARCHAR";
                }
                //create daughter table with headers of main table
                if(rx_db.createTable(DB_DATA_TABLE_NAME, this.mHeaders, strFieldType))
                {
                    rx_db.createTable(DB_IMAGE_TABLE_NAME, this.mHeaders, strFieldType);
                    rx_db.closeDB();
                    if(mSqlHelper.attachDatabase(strDB, "db1")){
                        // Picks rows whose N appears in the changes table with state CHANGES_ADD;
                        // rows never marked, including the newest, are not exported.
                        String strWhereExpr = String.format("%s in (select %s from %s where %s = %d)", mHeaders[0], mHeaders[0],
                                COLUMN_CHANGES, COLUMN_CHANGES, CHANGES_ADD);
                        bRes = mSqlHelper.copyTable(DB_DATA_TABLE_NAME, "db1."+DB_DATA_TABLE_NAME, "*", strWhereExpr);
                        // bRes keeps only the image copy result; a failed data copy followed by a
                        // working image copy still returns true.
                        bRes = mSqlHelper.copyTable(DB_IMAGE_TABLE_NAME, "db1."+DB_IMAGE_TABLE_NAME, "*", strWhereExpr);
                        mSqlHelper.detachDatabase("db1");
                    }

                }
            }
        }
        return bRes;
    }
    //clears all the new data
    @SuppressLint("DefaultLocale")
    public void clearNewDataState() {
        if (mSqlHelper != null) {
            if (mSqlHelper.isOpened()) {
                MainActivity.gLogger.putt("clear all uploaded rows state\n");
                String[] strFieldType = new String[mHeaders.length];
                strFieldType[0] = "int";
                for (int i = 1; i < strFieldType.length; i++) {
                    strFieldType[i] = "VARCHAR";
                }
                String strWhereExpr = String.format("%s in (select %s from %s where %s = %d)", mHeaders[0], mHeaders[0],
                        COLUMN_CHANGES, COLUMN_CHANGES, CHANGES_ADD);
                // Only the state is cleared; rows stay in the changes table, so a later removeRow
                // can still mark them CHANGES_DEL.
                mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, "", strWhereExpr);
            }
        }
    }
}
