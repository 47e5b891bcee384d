/*
 * Runs on a background thread through an image column of a local SQLite roster database and
 * downloads each referenced image that is not yet stored locally, under a horizontal progress
 * dialog with a Stop button. Callers set a context and then call download, which starts the task.
 * onPreExecute builds the dialog and records the start time, doInBackground walks the cursor and
 * fetches files over HTTP, and onPostExecute shows a summary with elapsed time and counts. The
 * counters and the list of missed URLs are fields shared by the background pass and the result
 * dialogs.
 */
package com.garrobex.mobileattendance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class DownloadImagesTask extends AsyncTask<Void, Void, Boolean> 
{
	ProgressDialog 		dlgProgress = null;
	private String 		m_strDbname = null; 
	Context 			m_context;
	private String 		m_strImageField = null;
	/**
	 * URL prefix from the most recent row that contained a slash; rows holding only a bare file
	 * name are fetched from this prefix, so row order matters.
	 */
	private String		m_strLastUsedURL = null;
	private boolean		m_bWorking = false;
	private int			m_iDownloadedNum = 0;
	private int			m_iTotalFiles = 0;
	/**
	 * Incremented only when downloadImage catches an exception; it drives the Not found line and
	 * the extra summary button.
	 */
	private int			m_iErrorDownload = 0;
	private ArrayList<String> m_arMissedFiles = new ArrayList<String>();
	Date m_BeginTime =null;
	
	public void setContext(Context context)
	{
		m_context = context;
	}
	
	/**
	 * Starts the task only for a non-empty database name, and the context must already be set
	 * because onPreExecute builds the dialog from it; as an AsyncTask an instance can be executed
	 * only once.
	 */
	public void download(String strDbname, String strImageField)
	{
		if(strDbname != null && strDbname.length() > 0)
		{
			m_strDbname = strDbname;
			m_strImageField = strImageField;
			execute(new Void[0]);
		}
	}
	
	public boolean isWorking()
	{
		return m_bWorking;
	}
	
	@Override
    protected Boolean doInBackground(Void... v1) 
	{
		MainActivity.gLogger.putt("try to download images from DB\n");
		SQLiteHelper sqlHelper = new SQLiteHelper(m_strDbname, false, true);
		// Opens the database under the roster folder when the helper did not open it itself.
		if(!sqlHelper.isOpened())
			sqlHelper.openDB(Constants.ROSTER_PATH + "/" + m_strDbname, true);
		// Reads one column from the mainFTS table; getString(0) below relies on it being the only
		// column.
		Cursor imageCursor = sqlHelper.selectColumnCursor("mainFTS", m_strImageField, null);
		// A cancellation during the query still returns true, after closing the database.
		if(isCancelled())
		{
			MainActivity.gLogger.putt("downloading images canceled\n");
			sqlHelper.closeDB();
			return true;
		}
		if(imageCursor == null)
		{
			MainActivity.gLogger.putt("no items to download\n");
			sqlHelper.closeDB();
			return false;
		}
		else if(imageCursor.getCount() > 0)
		{
			dlgProgress.setMax(imageCursor.getCount());
			MainActivity.gLogger.putt("DB has %d images\n", imageCursor.getCount());
			int iNum = 0;
			imageCursor.moveToFirst();
			m_iTotalFiles = 0;
			String strImageURL = null;
			// Handles one row per pass and stops as soon as the Stop button cancels the task.
			while(!imageCursor.isAfterLast() && !isCancelled())
			{
				String strImageName = imageCursor.getString(0);
				MainActivity.gLogger.putt("image from DB %s\n", strImageName);
				if(strImageName != null && strImageName.length() > 0)
				{
					m_iTotalFiles++;
					if(isUrlPresent(strImageName))
					{
						m_strLastUsedURL = extractURLPath(strImageName);
						strImageName = strImageName.replace(m_strLastUsedURL, "");
					}
				}
				// The full URL is the last stored prefix plus the bare name.
				if(strImageName != null && !isFilepresent(strImageName))
				{
					dlgProgress.setProgress(iNum);
					MainActivity.gLogger.putt("file is not found on SD\n");
					strImageURL = m_strLastUsedURL + strImageName;
					if(downloadImage(strImageURL))
					{
						MainActivity.gLogger.putt("image downloaded\n");
						m_iDownloadedNum++;
					}
					else
					{
						MainActivity.gLogger.putt("image NOT downloaded\n");
						m_arMissedFiles.add(strImageURL);
					}
				}
				imageCursor.moveToNext();
				iNum++;
			}
			// Leaves the bar at the number of rows visited, which is all of them unless the loop
			// was cancelled.
			dlgProgress.setProgress(iNum);
		}
		imageCursor.close();
		sqlHelper.closeDB();
		return true;
	}
	
	@Override
	protected void onPreExecute() 
	{
		m_bWorking = true;
		Calendar cal = Calendar.getInstance();
		m_BeginTime = new Date(cal.getTimeInMillis());
		// Only the error counter is reset here; the other counters and the missed list keep their
		// values from construction.
		m_iErrorDownload = 0;		
		dlgProgress = new ProgressDialog(m_context);
		dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgProgress.setMessage("Downloading images...");
		dlgProgress.setIndeterminate(false);
		// The back key cannot close the dialog, so Stop is the way to interrupt: it cancels the
		// task with interruption and closes the dialog.
		dlgProgress.setCancelable(false);
		dlgProgress.setButton("Stop", new DialogInterface.OnClickListener() 
		{
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	MainActivity.gLogger.putt("user canceled downloading\n");
            	cancel(true);
            	dlgProgress.cancel();
            }
        });
		dlgProgress.show();
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		m_bWorking = false;
		
		dlgProgress.dismiss();
		
		Calendar cal = Calendar.getInstance(); 				
		Date currentTime = new Date(cal.getTimeInMillis());
		// Elapsed milliseconds wrapped in a Date so the deprecated getters can split them into
		// fields.
		Date spentTime = new Date(currentTime.getTime() - m_BeginTime.getTime());
		
		@SuppressWarnings("deprecation")
		Time time1 = new Time(cal.getTimeZone().getID());
		time1.set(currentTime.getTime() - m_BeginTime.getTime());
		// getHours reads the elapsed time in the local zone, so the zone offset in hours is
		// subtracted; 90 seconds in a UTC+2 zone gives 2 minus 2 hours, printed as 00:01:30.
		String strDownloadMsg = String.format("Image download: %02d:%02d:%02d\nTotal: %d\nDownloaded: %d", 
												spentTime.getHours() - cal.getTimeZone().getOffset(spentTime.getTime())/(60 * 60 * 1000),
												spentTime.getMinutes(), 
												spentTime.getSeconds(),
												m_iTotalFiles,
												m_iDownloadedNum);
		if(m_iErrorDownload > 0)
			strDownloadMsg += "\nNot found: " + m_iErrorDownload;
		showDownloadFinish("Grid-In-Hand\u00ae Mobile Attendance", strDownloadMsg);
	}
	
	private void showDownloadFinish(String strTitle, String strContent)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);
		alertDialog.setTitle(strTitle);
		alertDialog.setMessage(strContent);
		alertDialog.setPositiveButton("OK", null);
		// The Show not found button, offered only after errors, passes the missed URLs to
		// MissedImagesActivity under the missed_files key.
		if(m_iErrorDownload > 0)
		{
			alertDialog.setNeutralButton("Show not found", new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	Intent intent = new Intent(m_context, MissedImagesActivity.class);
        	        Bundle bundle = new Bundle();
        	        bundle.putStringArrayList("missed_files", m_arMissedFiles);
        	        intent.putExtras(bundle);
        	        m_context.startActivity(intent);
                }
            });
		}
		alertDialog.show();		
	}
	
	private void fillMissedFiles(String strTest, int iCnt)
	{
		for(int i=0; i < iCnt; i++)
			m_arMissedFiles.add(strTest);
	}
	
	private boolean isUrlPresent(String strFilename)
	{
		if(strFilename.contains("/"))
			return true;
		return false;
	}
	
	/**
	 * Checks only the part after the last slash, though a slash at index 0 is left in place.
	 */
	private boolean isFilepresent(String strFilename)
	{
		String strPureName = strFilename;
		int iPos = strPureName.lastIndexOf('/');
		if(iPos > 0 )
			strPureName = strPureName.substring(iPos + 1);
		return HashImageTool.isFilePresent(strPureName);
	}
	
	private String extractURLPath(String strFilename)
	{
		// Keeps everything up to and including the last slash.
		int iLastPos = strFilename.lastIndexOf('/');
		String strPath = strFilename.substring(0, iLastPos + 1);
		return strPath;
	}
	
	/**
	 * Returns the text after the last slash, or the whole string when there is none.
	 */
	public static String getURLFile(String strURL)
	{
		int iLastPos = strURL.lastIndexOf('/');
		return strURL.substring(iLastPos+1);
	}
	
	/**
	 * Returns true both when the file was written and when the server copy is not newer than the
	 * local one; any exception returns false and increments m_iErrorDownload.
	 */
	private boolean downloadImage(String strURL)
	{
		boolean bRes = false;
        MainActivity.gLogger.putt("try to download file: %s\n", strURL);
		int count;
    	try 
        {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setAllowUserInteraction(true);
			connection.connect();
			String strLastModified = connection.getHeaderField("Last-Modified");
			MainActivity.gLogger.putt("last modification time: %s\n", strLastModified);
			// The first connection only reads Last-Modified; the body is read through a second
			// stream from url.openStream.
			if(isFileNew(strURL, strLastModified))
			{
				InputStream input = new BufferedInputStream(url.openStream());			
				String strPureFile = getURLFile(strURL);
				// HashImageTool chooses the target folder from the bare file name, and data is
				// copied in 1 KB chunks until end of stream.
				OutputStream output = new FileOutputStream(HashImageTool.getOutputFolderForFile(strPureFile) + strPureFile);
				byte data[] = new byte[1024];
				while ((count = input.read(data)) != -1) 
				{
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			}
			bRes = true;
		}
		catch (Exception e) 
		{
            MainActivity.gLogger.putt("exception during downloading image: %s\n", e.toString());
            m_iErrorDownload++;
        } 
		return bRes;		
	}
	
	/**
	 * Parses the Last-Modified header with the deprecated Date.parse, which throws on a null
	 * header and is caught by downloadImage; returns true only when the remote date is strictly
	 * after the local file's date.
	 */
	private boolean isFileNew(String strFilename, String strTimestamp)
	{
		Date date = new Date(Date.parse(strTimestamp));
		int iPos = strFilename.lastIndexOf('/');
		String strFile = strFilename.substring(iPos + 1);
		Date filedate = HashImageTool.getLastMidifiedDate(strFile);
		MainActivity.gLogger.putt("local file date: %s, remote file date: %s\n", filedate.toString(), date.toString());
		return date.after(filedate);
	}
}
