package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;

/**
 * Alert is a { @link Screen} that shows information to the user,
 * and waits for a certain period of time before proceeding to the
 * next { @link Displayable}. Alert has a type, which is an
 * indication of the nature of the Alert (e.g., ERROR, CONFIRMATION,
 * INFO, etc). The type is used by the implementation to select an
 * appropriate sound to play when the Alert is shown.  An
 * implementation may use other cues to the type, such as different
 * colors when presenting to the user.
 *  <P>
 * Alert contents may consist only of a String of text, only an Image,
 * or both.  If the contents include both String and Image, the
 * implementation may arrange them in either order
 * (i.e., Image first or the String first), but the presentation
 * will be consistent for all Alerts in the MIDlet. 
 *  <P>
 * Alert may also have a gauge as the indicator.  If the indicator
 * is shown, then the container of the Gauge is non-interactive, 
 * i.e., the Gauge is non-interactive.
 * The Gauge must be in incremental updating mode, and have a maximum value of INDEFINITE.
 * The purpose of this is to allow applications to show some action
 * is taking place, while some operation is performed.
 *  <P>
 * Alert will use the specified default time to automatically advance to
 * the next screen after it has been presented. Alert also accepts a special
 * timeout value of { @link #FOREVER}, which indicates that it will not
 * automatically advance to the next screen.  Applications are urged to use the
 * default timeout unless there are specific reasons for it not to advance,
 * and in particular to use the default time for short informational messages.
 * <P>
 * As long as no application commands are present, the implementation 
 * keeps the { @link #DISMISS_COMMAND} so that the user is able to dismiss the Alert.
 * If no listener has been set with { @link #setCommandListener}, the implementation
 * will supply a default listener. In other words, all alerts have a listener.
 * <p>
 * An Alert is shown, like all other Screens, by calling 
 * { @link Display#setCurrent(javax.microedition.lcdui.Screen) 
 * Display.setCurrent}.  
 *  
 */
public class Alert extends Screen {

    //-----------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------
	/**
	 * The time interval constant to be used in
	 * { @link #setTimeout} that indicates a permanent Alert.
	 * <p>The value of FOREVER is negative.
	 */
    public static final int FOREVER = -2;
    
    private static final int DEFAULT_TIMEOUT = FOREVER;

    //-----------------------------------------------------------------
    // Members of class Alert
    //-----------------------------------------------------------------
	private Image fImage;						 //alert's image
	private Image fSnapshot;					 //snapshot of alert's image
	private String fText;						 //alert's string
	AlertType fType;							 //alert's type
	private static CommandListener gDefaultListener = new DefaultCommandListener();
	private int fTimeout;						 //alert's timeout period
	private Alarm fAlarm;						 //thread for handling timeout
	FastVector fItems;						     //vector of alert's items
	private ImageItem fImageItem;				 //alert's image wrapped as an Item
	private StringItem fStringItem;			     //alert's text wrapped as an Item
	private Gauge fIndicator;					 //gauge used as a progress indicator
	private int fIndicatorPosition;				 //position of indicator (always last element of Alert)
	private boolean fCommandModal;				 //boolean flag: are there commands beyond DISMISS?
	private boolean fHasDismissCommand;			 //boolean flag: does Alert have DISMISS among its commands?

	/**
	 * The default command used to dismiss the Alert.
	 */
	public static final Command DISMISS_COMMAND = new Command(AlertPeer.getDismissLabel(), Command.OK, 0);
	
    //-----------------------------------------------------------------
    /**
	 * Creates a new Alert with a String for the title and a DISMISS
	 * command added and with DEFAULT_TIMEOUT as the timeout period.
	 *  <P>
	 * @param   title       The Alert's title 
	 */    
	public Alert(String title) {
		this(title, null, null, null);
	}
	
    /** 
	 * Creates a new Alert with a String for the title and a DISMISS
	 * command added, with DEFAULT_TIMEOUT as the timeout period, and with
	 * the other instance variables initialized to the specified values.
	 *  <P>
	 * @param   title       The Alert's title 
	 * @param   alertText  The Alert's String
	 * @param   alertImage  The Alert's image
	 * @param   alertType   The Alert's type
     */    
   public Alert(String title, String alertText, 
            Image alertImage, AlertType alertType) {
        
 		// A null title becomes an empty string before reaching the superclass.
 		super(title==null? "" : title);
		
        fImage = alertImage;
		// Text is capped at 1500 characters; null stays null.
		fText = enforceStringBounds(alertText);
		fType = alertType;
		fIndicator = null;
		fItems = new FastVector();

		//Create image & text.  A mutable image is shown through a snapshot so
		//that later drawing on it does not change the alert.  The image is
		//centered, the text starts on a new line below it.
		if (fImage != null && fImage.isMutable()) {
			fSnapshot = Image.createImage(fImage);
			fImageItem = new ImageItem(null, fSnapshot, Item.PLAIN, null);
		} else {
			fImageItem = new ImageItem(null, fImage, Item.PLAIN, null);
		}
		fImageItem.setLayout(Item.LAYOUT_CENTER);
		
		fStringItem = new StringItem(null, fText);
		fStringItem.setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_BEFORE);
		fStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
		                                 Font.SIZE_MEDIUM));

		// Item order is fixed: the image is at index 0 and the text at index 1. fIndicatorPosition
		// therefore becomes 2, and any indicator always sits at index 2.
		fItems.addElement(fImageItem);
		fItems.addElement(fStringItem);
		fIndicatorPosition = fItems.size();
		
		// The superclass method is used because this class's addCommand ignores DISMISS_COMMAND;
		// fHasDismissCommand then records that it is present.
		super.addCommand(DISMISS_COMMAND);
		super.setCommandListener(gDefaultListener);
		// DEFAULT_TIMEOUT is FOREVER, so a new alert never auto-advances until setTimeout is given
		// a positive value.
		setTimeout(DEFAULT_TIMEOUT);
		fHasDismissCommand = true;
    }
 	
    //-----------------------------------------------------------------
    // Methods of class Alert
    //-----------------------------------------------------------------
       
    /** 
	 * Adds a command to the Alert.  Adding the first application command
	 * removes the default command { @link #DISMISS_COMMAND}; adding
	 * { @link #DISMISS_COMMAND} itself is ignored.
	 * <P>
	 * If there are at least two other commands, besides
	 * { @link #DISMISS_COMMAND}, added before the Alert is
	 * shown, then the timeout
	 * behavior will be ignored (that is, the Alert will have a timeout of
	 * { @link #FOREVER}).  The user decides how to transfer control to the
	 * next screen.
	 *  <P>
	 * @param   command the Command to be added 
	 * @exception NullPointerException  if command is null
     */
	public void addCommand(Command command) {
		synchronized(Device.gLibraryLock) {
			if (command == null) {
				throw new NullPointerException();
			}
			
			// DISMISS_COMMAND is managed only by the alert itself; callers cannot add it next to
			// application commands.
			if (command == DISMISS_COMMAND) {
				return;
			}
			
			// The first application command replaces DISMISS_COMMAND, so DISMISS_COMMAND and
			// application commands are never present together.
			if (fHasDismissCommand) {
				fHasDismissCommand = false;
				super.removeCommand(DISMISS_COMMAND);
			}
			
			super.addCommand(command);
	    
			//Once two application commands are present, the alert becomes
			//command modal and any pending alarm is cancelled.
			if (numApplicationCommands() == 2) {
				// The test is == 2, so this runs on the transition to two application commands;
				// later additions find fCommandModal already true.
				fCommandModal = true;
				cancelAlarm();
			}
		}
	}

	private void cancelAlarm() {
		// fAlarm stays null until the alert is opened with a finite timeout and no command
		// modality.
		if (fAlarm != null) {
       		fAlarm.cancel();
		}
	}
	
    /** 
	 * Gets the time period that will elapse before the Alert advances
	 * to the next Displayable.
	 * <P>
	 * @return  DEFAULT_TIMEOUT, which is FOREVER
     */    
	public int getDefaultTimeout() {
		synchronized(Device.gLibraryLock) {
			// Always FOREVER (-2).
			return DEFAULT_TIMEOUT;  
		}
	}
    
    /** 
	 * Gets the Alert's image. 
	 *  <P>
	 * @return Image Returns the Image value, or null if no image is present.
     */    
	public Image getImage() {
		synchronized(Device.gLibraryLock) {
			return fImage;
		}
	}
 	
    
    /** 
	 * Gets the Alert's String value. 
	 * <P>
	 * @return String Returns the String value, or null if no String is present.
     */    
	public String getString() {
		synchronized(Device.gLibraryLock) {
			return fText;
		}
	}
 	
    /** 
	 * Gets the time period that will elapse before the Alert advances
	 * to the next Displayable.
	 * <P>
	 * @return int value of time period, or FOREVER in the case of permanent Alert.
     */    
	public int getTimeout() {
		synchronized(Device.gLibraryLock) {
			return fTimeout;
		}
	}
 	
    /** 
	 * Returns the AlertType for this Alert.
	 * <P>
	 * @return  AlertType value, which could be null if no type is present. 
	 * The AlertType returned will be a valid AlertType or null. 
     */    
	public AlertType getType() {
	    synchronized(Device.gLibraryLock) {
	        return fType;
	    }
	}
 	
    /** 
	 * Adds a CommandListener to the Alert.
	 *  <P>
	 * CommandListener behavior is described in { @link Displayable} and { @link CommandListener}.
	 * If a CommandListener is specified with this call, then any commands added to 
	 * the underlying Alert will be automatically added as selectable options to the
	 * Alert display.  If user selects a command option, then the command will be posted
	 * to the listener as  { @link CommandListener#commandAction}.  
	 *  <P>
	 * If no CommandListener is specified by the application, then the implementation
	 * will still automatically provide options for any commands that were added,
	 * but will supply a default listener.
	 *  <P>
	 * @param   listener       The object to receive command messages.
     */        
	public void setCommandListener(CommandListener listener) {
		synchronized(Device.gLibraryLock) {
			if (listener == null) {
				// A null listener restores the default one, so the alert always has a listener
				// that dismisses it.
				super.setCommandListener(gDefaultListener);
			} else {
				super.setCommandListener(listener);
			}
		}
	}
 	
    /**
	 * Sets the Alert's image.
     */
	public void setImage(Image alertImage) {
		synchronized(Device.gLibraryLock) {
			if ((alertImage != null) && (alertImage.isMutable())) {
				//When we get mutable image, we make a snapshot of it, so that
				//the image state at this instant is drawn, not what it may be later.
				fImage = alertImage;
				
				// The previous snapshot is released before a new one is taken. The caller's image
				// is kept in fImage and returned by getImage.
				if (fSnapshot != null) {
					fSnapshot.dispose();
				}
				fSnapshot = Image.createImage(alertImage);
				
				fImageItem.setImage(fSnapshot);
			} else {
				// An immutable image cannot change, so it is shown directly without a snapshot.
				fImage = alertImage;
				fImageItem.setImage(fImage);
			}
		}
	}
 	
    /** 
	 * Sets the Alert's String value. 
	 * <P>
	 * @param   alertText       String value
     */    
	public void setString(String alertText) {
		synchronized(Device.gLibraryLock) {
			fText = enforceStringBounds(alertText);
			fStringItem.setText(fText);
		}
	}

	private String enforceStringBounds(String s) {
		if (s == null) {
			return null;
		}
		// Example: a 2000-character string keeps its first 1500 characters.
		final int StringMaxLength = 1500;
		if (s.length() > StringMaxLength) {
			return s.substring(0, StringMaxLength);
		}
		return s;
	}
	
    /** 
	 * Sets the time period that will elapse before the Alert advances
	 * to the next Displayable.  This period is given in units of milliseconds.
	 * If timeout is zero or a negative number other than FOREVER,
	 * { @link IllegalArgumentException} is thrown.
	 *  <P>
	 * @param   time       The time, in milliseconds	 
	 * @exception IllegalArgumentException  if time is zero or a negative number other than FOREVER 
     */    
	public void setTimeout(int time) {
		synchronized(Device.gLibraryLock) {
			// Only positive values or FOREVER (-2) are accepted; 0 or -1 throw. A new value
			// applies at the next opening; an alarm already running keeps its old delay.
			if ((time != FOREVER) && (time <= 0)) {
				throw new IllegalArgumentException();
			}
			
			fTimeout = time;
		}
	}
 	
    /** 
	 * Sets the AlertType for this Alert.
	 *  <P>
	 * @param   alertType       the AlertType value
     */    
	public void setType(AlertType alertType) {
		synchronized(Device.gLibraryLock) {
			fType = alertType;
			// The peer is told only when one exists, so a type change shows while the alert is
			// displayed.
			if (fPeer != null) {
				((PalmAlertPeer)fPeer).changeType();
			}
		}
	}
	
	/**
	 * Removes the previously added Command object from this Alert.
	 * Ignore the request if the command is not in the Alert.
	 * If the requested command is DISMISS_COMMAND, nothing is done,
	 * and return immediately.
	 * <p>
	 * If at most one application command remains after the specified command
	 * is removed, then the timeout behavior will be honored (that is, the next
	 * Displayable will be automatically advanced to).  
	 * <p>
	 * If after the specified command is removed no application commands
	 * remain, then DISMISS_COMMAND will be appended to the Alert.
	 * @param command the Command to be removed
	 */
	public void removeCommand(Command command) {
		synchronized(Device.gLibraryLock) {
			if (command == Alert.DISMISS_COMMAND) {
				return;
			}
				
			super.removeCommand(command);
			
			// Removing the last application command brings DISMISS_COMMAND back, so the user can
			// still leave the alert.
			if (numApplicationCommands() == 0) {
				fHasDismissCommand = true;
				super.addCommand(Alert.DISMISS_COMMAND);
			}
			
			// fCommandModal clears at one command or none, but no alarm is started here; the
			// timeout takes effect again only at the next opening.
			if (numApplicationCommands() <= 1) {
				fCommandModal = false;
			}
		}
	}

    
	/** 
	 * Sets the Alert's Gauge indicator.
	 * <p>
	 * The Gauge must be in incremental updating mode, and have a maximum value of { @link Gauge#INDEFINITE}.
	 * When a Gauge is set inside an Alert, it becomes non-interactive, i.e., the Gauge cannot be interacted
	 * with by the user.  If 'gauge' is null, the indicator is removed.
	 * <p>
	 * The purpose of this is to allow applications to show some action
	 * is taking place, while an operation is performed (e.g., downloading a file, waiting
	 * for an event to occur, etc).  
	 *  <P>
	 * @param   gauge        The Gauge to be added
	 * @exception IllegalArgumentException   if gauge is not setup correctly  
	 * (i.e., interactivity is not Item.NON_INTERACTIVE, maximum value is not Gauge.INDEFINITE, and gauge
	 * is not in incremental updating mode).
	 */    
	public void setIndicator(Gauge gauge) {
		synchronized(Device.gLibraryLock) {
			boolean isAppendOperation;

			if (gauge == null) {
				if (fIndicator != null) {
					//Release the old indicator and tell the peer to remove it.
					fIndicator.setScreen(null);
					fIndicator.setLayout(Item.LAYOUT_DEFAULT);
					Gauge doomedGauge = fIndicator;
					// The indicator always occupies index fIndicatorPosition, so removing it there
					// leaves the image and text items in place.
					fItems.removeElementAt(fIndicatorPosition);
					if (fPeer != null) {
						((AlertPeer)fPeer).delete(fIndicatorPosition, doomedGauge);
					} 
				}
				fIndicator = null;
			} else {
			
				if (!gauge.isAlertCompatible()) {
					throw new IllegalArgumentException();
				}
			
				//Check if another indicator is already being used by the alert.
				//If so, it is replaced rather than a new one appended.
				Item oldIndicator = (fIndicator != gauge ? fIndicator : null);
				isAppendOperation = false;

				fIndicator = gauge;
			
				//Add our indicator to end of item list
				if (fItems.size() == fIndicatorPosition && fIndicator != null) {
					isAppendOperation = true;
					fItems.addElement(fIndicator);
				} else {
					// the new indicator takes the place of the old one
					fItems.setElementAt(fIndicator, fIndicatorPosition);
				}
			
				//Set the indicator's layout and ensure it's contained within the alert.
				fIndicator.setLayout(Item.LAYOUT_2|Item.LAYOUT_NEWLINE_BEFORE|Item.LAYOUT_CENTER);
				// setScreen ties the gauge to this alert; removal resets it to null and restores
				// the default layout.
				fIndicator.setScreen(this);
			
				if (fPeer != null) {
					if (isAppendOperation) {
						((AlertPeer)fPeer).append(fIndicator);
					} else {
						//When replacing an existing indicator, delete the old one
						//from the peer and append the new one.
						if (oldIndicator != null) {
							((AlertPeer)fPeer).delete(fIndicatorPosition, oldIndicator);
							((AlertPeer)fPeer).append(fIndicator);
						}
					}
				}
				// the old indicator is free again, shown or not
				if (oldIndicator != null) {
					oldIndicator.setScreen(null);
					oldIndicator.setLayout(Item.LAYOUT_DEFAULT);
				}
		
			}

		}
	}
 	
	/** 
	 * Gets the Alert's Gauge. 
	 *  <P>
	 * @return the Gauge set as the indicator that was supplied by setIndicator, or null if no Gauge is an indicator for the Alert.
	 */    
	public Gauge getIndicator() {
		synchronized(Device.gLibraryLock) {
			return fIndicator;
		}
	}
 	
	//-----------------------------------------------------------------
    // Methods of class Screen
    //-----------------------------------------------------------------
	int getDisplayableType() {
		return TYPE_ALERT;
	}
	
	int getItemCount() {
		return fItems.size();
	}

	Item getItem(int i) {
		return (fItems == null) ? null : (Item)fItems.elementAt(i);
	}
	
 	//-----------------------------------------------------------------
    // Methods of class Alert
    //-----------------------------------------------------------------
 		
	////////////////////////////////////////////////////////////////////
	private void timeoutOccurred() {
	
		//if there is only a single command, then it must be the DISMISS_COMMAND, and we may
		//therefore pop off the current alert.  If there is a second command, then we may not
		//pop automatically (we shouldn't leave the user able to 
		//transition without notifying the app).
	
    	if (fCommands.size() == 1) {
			super.sendCommand((Command)fCommands.elementAt(0));
    	}
	}
	
	///////////////////////////////////////////////////////////////
	private void advance() {
		if (fPeer == null) {
			return;
		}
		
		// Going back returns to the displayable that was current before the alert.
		Display display = fPeer.getDisplay();
		display.setCurrent(display.getPrevious());
	}
				
	///////////////////////////////////////////////////////////////
	void isOpening(Display display) {
	
		//play sound if specified
		if (fType != null) {
			fType.playSound(display);
		}
		
		//if no timeout given, or the alert is command modal, do not run alarm
		if (fTimeout != FOREVER && !fCommandModal) {
			// A fresh alarm thread starts on every opening, in place of one still pending.
			// fTimeout is positive here, because setTimeout rejects every non-positive value
			// except FOREVER.
			cancelAlarm();
			fAlarm = new Alarm(fTimeout, this);
			fAlarm.start();
		}
	}	
	
	///////////////////////////////////////////////////////////////
	void setContentModal(boolean contentModal) {
		if (contentModal) {
			// Content taller than the visible area cancels any running alarm and sets the timeout
			// to FOREVER for good; a later, shorter layout does not restore the old value.
			cancelAlarm();
			setTimeout(FOREVER);
		}
	}
	

	//------------------------------------------------------------
	// Our command listener
	static class DefaultCommandListener implements CommandListener {
		/**
		 * The pending alarm is stopped first so it cannot fire after the alert has already
		 * advanced; then the display goes back.
		 */
		public void commandAction(Command c, Displayable d) {
			((Alert)d).cancelAlarm();
			((Alert)d).advance();
		}
	}
	
	//------------------------------------------------------------
	// Our alarm thread: sleeps for the timeout, then fires unless cancelled
	static class Alarm extends Thread {
		private int timeout;
		private Alert alert;
		private boolean cancelled = false;
		
		Alarm(int timeout, Alert alert) {
			this.timeout = timeout;
			this.alert = alert;
		}
        
        public void cancel() {
        	cancelled = true;
        }
		
		/**
		 * Cancel does not shorten the sleep; it only suppresses the callback once the sleep ends.
		 * An interrupt ends the sleep early, and the alert still fires unless cancelled.
		 */
		public void run() {
        	try {
				Thread.sleep(timeout);
        	} catch(InterruptedException e) {}
			if (!cancelled) {
				alert.timeoutOccurred();
			}
		}
	}
	///////////////////////////////////////////////////////////////
	void changePeerSize(int w, int h) {
		// Only a live peer is rebuilt. The displayable peer is disposed and recreated with the new
		// width and height, with fSizeInitialized cleared in between.
		if ((fPeer != null) && !fPeer.fDisposed) {

			//Recreate the displayable peer with the new size.
			((PalmAlertPeer)fPeer).disposeDisplayablePeerOnly();
			((PalmAlertPeer)fPeer).fSizeInitialized = false;
			
			fPeer.fWidth = w;
			fPeer.fHeight = h;
		    
			((PalmAlertPeer)fPeer).createDisplayablePeerOnly();
			
			if (Device.getTriggerEnabled()) {
				Device.setInputAreaState(true, false);
			}
		}
	}
}
