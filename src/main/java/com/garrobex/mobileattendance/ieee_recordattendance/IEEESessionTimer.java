/*
 * Parses a session's date and start time, derives two later instants from its minute offsets, and
 * schedules one-shot java.util.Timer tasks that move the session status through 0 to 3, reporting
 * each change to the IEEESessionCountdown callback. run must come first, because it fills the
 * shared date fields that the process methods and timer setters read. Which timers get scheduled
 * depends on where the current time falls among the three instants. Timer tasks run on each
 * Timer's own background thread, so tick calls from them arrive off the caller's thread. dismiss
 * cancels whatever was scheduled.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.annotation.SuppressLint;

import com.garrobex.mobileattendance.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IEEESessionTimer 
{
	private static final String FORMAT = "%02d:%02d:%02d";
    private long m_lSessionBegin;
    private long m_lSessionLapse1;
    private long m_lSessionLapse2;
    private IEEESession m_ieeeSession;
    
    private TimerTask taskSessionBegin = null;
    private TimerTask taskLapse1 = null;
    private TimerTask taskLapse2 = null;
    private TimerTask taskCountdown = null;
    private Timer timerBegin = null;
    private Timer timerLapse1 = null;
    private Timer timerLapse2 = null;
    private Timer timerCountdown = null;
    private Date dateSessionBegin = null;
    private Date dateSessionLapse1 = null;
    private Date dateSessionLapse2 = null;
    /**
     * Formats the times handed to tick as a 12-hour clock with seconds and no AM/PM marker; run
     * uses its own local parser with a different pattern.
     */
    private SimpleDateFormat sdfFullDateTime = new SimpleDateFormat("hh:mm:ss");
    private IEEESessionCountdown tickCallback;
    
    public IEEESessionTimer(IEEESessionCountdown tickCallback){
    	this.tickCallback = tickCallback;
    }
    
    /**
     * Suppresses the lint warning about creating SimpleDateFormat without an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
	public void run( IEEESession ieeeSession){
    	MainActivity.gLogger.putt("IEEESessionTimer. run\n");
        m_ieeeSession = ieeeSession;
    	// This local shadows the field; parsing expects the date as dd.MM.yyyy and the time as
    	// hh:mm with an AM/PM marker, joined by one space.
    	SimpleDateFormat sdfFullDateTime = new SimpleDateFormat ("dd.MM.yyyy hh:mm a");
    	String strDateSessionBegin = ieeeSession.getDate() + " " + ieeeSession.getStartTime();
        try {
        	MainActivity.gLogger.putt("IEEESessionTimer. run, try block\n");
			dateSessionBegin = sdfFullDateTime.parse(strDateSessionBegin);
			// Lapses are whole minutes after the start, e.g. "15" adds 15 * 1000 * 60 = 900,000
			// ms; a non-numeric value lands in the NumberFormatException handler with no timers
			// scheduled.
			dateSessionLapse1 = new Date(dateSessionBegin.getTime() + ( Integer.parseInt(ieeeSession.getLapse1()) * 1000 * 60 ));
			dateSessionLapse2 = new Date(dateSessionBegin.getTime() + ( Integer.parseInt(ieeeSession.getLapse2() )* 1000 * 60 ));
			
			m_lSessionBegin = dateSessionBegin.getTime();
			m_lSessionLapse1 = dateSessionLapse1.getTime();
			m_lSessionLapse2 = dateSessionLapse2.getTime();
			
			
			long lCurDate = Calendar.getInstance().getTimeInMillis();
			long beginTime = sdfFullDateTime.parse(strDateSessionBegin).getTime();
			long lapse1 = dateSessionLapse1.getTime();
			long lapse2 = dateSessionLapse2.getTime();
			// Timer.schedule with a Date already past runs the task at once, so in the middle
			// branches the begin or lapse-1 step fires immediately and then the later ones follow
			// on time.
			if ( lCurDate <= beginTime ){
				MainActivity.gLogger.putt("IEEESessionTimer. lCurDate <= beginTime\n");
				// Before the start, status 0 is reported right away with the start time, then all
				// three steps are queued.
				processStartAt();
				setBeginTimer();	
				setLapse1Timer();
				setLapse2Timer();
			} else if (( lCurDate > beginTime ) && ( lCurDate <= lapse1) ){
				MainActivity.gLogger.putt("IEEESessionTimer. lCurDate > beginTime && lCurDate <= lapse1\n");
				setBeginTimer();
				setLapse1Timer();
				setLapse2Timer();
			} else if (( lCurDate > lapse1) && ( lCurDate <= lapse2) ){
				MainActivity.gLogger.putt("IEEESessionTimer. lCurDate > lapse1 && lCurDate <= lapse2\n");
				setLapse1Timer();
				setLapse2Timer();
			} else {
				MainActivity.gLogger.putt("IEEESessionTimer. Timer not set ( time is over)\n");
			}
			
		} catch (ParseException e) {
			MainActivity.gLogger.putt("IEEESessionTimer. parse exception: %s\n",e.toString());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			MainActivity.gLogger.putt("IEEESessionTimer. parse number exception: %s\n",e.toString());
			e.printStackTrace();
		}
    }		
        
    protected void processStartAt(){
    	MainActivity.gLogger.putt("IEEESessionTimer. processStartAt\n");
    	m_ieeeSession.setSessionStatus(0);
    	this.tickCallback.tick(m_ieeeSession, sdfFullDateTime.format(dateSessionBegin));
    }
    
    protected void processBegin(){
    	MainActivity.gLogger.putt("IEEESessionTimer. processBegin\n");
    	m_ieeeSession.setSessionStatus(1);
    	// Begin and both lapse steps all report the lapse-2 time, not their own instant.
    	this.tickCallback.tick(m_ieeeSession, sdfFullDateTime.format(dateSessionLapse2));
    }
    
    protected void processLapse1(){
    	MainActivity.gLogger.putt("IEEESessionTimer.processLapse1\n");
    	m_ieeeSession.setSessionStatus(2);
    	this.tickCallback.tick(m_ieeeSession, sdfFullDateTime.format(dateSessionLapse2));
    }
    
    protected void processLapse2(){
    	MainActivity.gLogger.putt("IEEESessionTimer. processLapse2\n");
    	m_ieeeSession.setSessionStatus(3);
    	this.tickCallback.tick(m_ieeeSession, sdfFullDateTime.format(dateSessionLapse2));
    }
    
    private void setBeginTimer(){
    	MainActivity.gLogger.putt("IEEESessionTimer. setBeginTimer\n");
	  	taskSessionBegin = new TimerTask() {
	        @Override
	        public void run() {
	        	processBegin();            
	        }
        };

        // Each step gets its own Timer, and so its own thread; dismiss must cancel all three.
        timerBegin = new Timer();
        timerBegin.schedule(taskSessionBegin, dateSessionBegin);
    }
    
    private void setLapse1Timer(){
    	MainActivity.gLogger.putt("IEEESessionTimer. setLapse1Timer\n");
    	taskLapse1 = new TimerTask() {
            @Override
            public void run() {
            	processLapse1();            
            }
        };

        timerLapse1 = new Timer();
        timerLapse1.schedule(taskLapse1, dateSessionLapse1);
    }
    
    private void setLapse2Timer(){
    	MainActivity.gLogger.putt("IEEESessionTimer. setLapse2Timer\n");
    	taskLapse2 = new TimerTask() {
            @Override
            public void run() {
            	processLapse2();            
            }
        };

        timerLapse2 = new Timer();
        timerLapse2.schedule(taskLapse2, dateSessionLapse2);
    }
    
    /**
     * Null checks let this run before run, after a failed parse, or when a branch skipped some
     * timers.
     */
    public void dismiss(){
	  	MainActivity.gLogger.putt("IEEESessionTimer. stop session timer\n");
         if ( timerBegin != null )
            timerBegin.cancel();
        if ( taskSessionBegin != null ){
            taskSessionBegin.cancel();
        }
        if ( timerLapse1 != null ){
            timerLapse1.cancel();
        }
        if ( taskLapse1 != null ){
            taskLapse1.cancel();
        }
        if ( timerLapse2 != null ){
            timerLapse2.cancel();
        }
        if ( taskLapse2 != null ){
            taskLapse2.cancel();
        }
    }
}
