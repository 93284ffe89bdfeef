package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.IMIDletPermissions;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This page allows users to manage security permissions for MIDlets.
 * Each permission group that needs a user decision appears as a bold
 * question followed by an exclusive choice of deny, oneshot, session
 * and blanket options, as far as the domain allows them.
 *
 */
public class PermissionsPage extends Form implements CommandListener, IMIDletPermissions {
	
	protected Command fSaveCommand;
	protected Command fCancelCommand;
	protected Command fBackCommand;
	
	protected String fMidletName;
	protected String fMidletVendor;

	protected Display fDisplay;
	protected Displayable fPreviousDisplayable;
	protected ProtectionDomain fDomain;
	
	protected Hashtable fPermissionGroups;
	
	/**
	 * This constructor requires that the caller be bootstrap code.
	 */
	public PermissionsPage(Display display, Displayable previous, MidletEntry midletEntry) {
		super(MidpMsg.getString("PermissionsPage.constructor.title"));
		// Checked before any field is set, so a caller that is not bootstrap code gets the
		// exception before any domain lookup happens.
		if (!VM.callerIsBootstrap())
			throw new SecurityException();

		fDisplay = display;
		fPreviousDisplayable = previous;
		String domainName = midletEntry.getSecurityDomain();
		fDomain = SecurityPolicy.getInstance().getProtectionDomain(domainName); 
		fMidletName = midletEntry.getName();
		fMidletVendor = midletEntry.getVendor();
		buildForm();		
	}

	protected void buildForm() {
		// Clears earlier items so each group's append index starts fresh and still matches what
		// get() reads in saveUserChoices.
		deleteAll();
		buildChoices();
        // Groups append their own items during buildChoices. If every permission is always allowed
        // or always denied, nothing was appended, so only the empty message and a Back command
        // appear.
        if (checkEmpty()) {
        	fBackCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.back"), Command.BACK, 0);
            this.addCommand(fBackCommand);
        } else {
            fSaveCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.save"), Command.SCREEN, 0);
            this.addCommand(fSaveCommand);
            fCancelCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.cancel"), Command.SCREEN, 1);
            this.addCommand(fCancelCommand);
        }
        setCommandListener(this);
	}
	
	protected void buildChoices() {
		 Enumeration e = fDomain.getPermissionNames();
		 fPermissionGroups = new Hashtable();
		 while (e.hasMoreElements()) {
		 	String permissionName = (String)e.nextElement();
		 	// Each permission name is used as its own group key.
		 	String groupName = permissionName;
		 	// The key equals the permission name, so an existing group is found only when the
		 	// domain lists the same name twice.
		 	PermissionsGroupChoice group = (PermissionsGroupChoice)fPermissionGroups.get(groupName);
		 	if (group == null) {
		 		group = new PermissionsGroupChoice(permissionName);
		 		fPermissionGroups.put(groupName, group);
		 	} else {
                if (! group.addPermission(permissionName) ) {
                    String err = PermissionMsg.getString("permission.grouping.error",permissionName,groupName);
                    System.err.println(err);
                    // Back-up to original method of showing one permission
                    group = new PermissionsGroupErrorChoice(permissionName);
		 		    fPermissionGroups.put(permissionName, group);                    
		 	    }
		 	} 		 	
		 }
	}
	
    private boolean checkEmpty() {
        if (size() == 0) {
            String emptyMessage = PermissionMsg.getString("permission.interaction.empty",fMidletName);
            StringItem emptyText = new StringItem(null,emptyMessage);
            append(emptyText);
            return true;
        } else {
            return false;
        }
    }
    	
	/**
	 * Switch on commands and handle them. Commands are the buttons at the bottom
	 * of the screen.
	 */
	public void commandAction(Command aCommand, Displayable aDisplayable) {
		// Cancel and Back both leave without calling saveUserChoices, so no selection is stored.
		if (aCommand == fCancelCommand) { 
			handleCancel();
			return;
		} 
		if (aCommand == fSaveCommand) {
			handleSave();
			return;
		}
		if (aCommand == fBackCommand) {
			handleCancel();
			return;
		}
	}
	
	protected void handleCancel() {
		returnToPreviousDisplayable();	
	}
	
	protected void returnToPreviousDisplayable() {
		fDisplay.setCurrent(fPreviousDisplayable);		
	}
	
	protected void handleSave() {
		// Each group writes only the permissions it holds, so the unspecified Hashtable order does
		// not change the result.
		Enumeration e = fPermissionGroups.keys();
		while (e.hasMoreElements()) {
			String groupName = (String)e.nextElement();
			PermissionsGroupChoice group = (PermissionsGroupChoice)fPermissionGroups.get(groupName);
			group.saveUserChoices();
		}
		returnToPreviousDisplayable();
	}
	
	// One or more related security permissions are shown to the user as
	// a single user interface element.  This keeps the UI from getting
	// too cluttered.
	class PermissionsGroupChoice {
		private Vector fPermissions;   
		private int fDefaultPermission;
		private int fHighestPermission;
		private boolean fAllowedPermission;
		private boolean fDeniedPermission; 
		private int fQuestionNumber;
        private Font boldFont;
        
        /**
         * Leaves the levels and the permission list unset; init must run before addChoiceGroup or
         * saveUserChoices.
         */
        private PermissionsGroupChoice() {
            // Expect sub-class to init
            fAllowedPermission = false;
            fDeniedPermission = false;
            boldFont  = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        }
        
        PermissionsGroupChoice (String permission) {
            this();
            init(permission);
            // The message key is "pref_" plus the permission name, filled in with the MIDlet name.
            String titleQuestion = PermissionMsg.getString("pref_"+permission,new String[]{fMidletName}); 
		    addChoiceGroup(titleQuestion);
        }
		
		void init(String permissionName) {
			fDefaultPermission = fDomain.getDefaultPermissionLevel(permissionName);  // Default available without questions
			
			// If a mode is preset for this permission in the suite - use that
	
			int presetInteractionMode = MidletLoader.getPermissionMode(fMidletName, permissionName);
			// Zero means the suite has no preset mode; any other value replaces the domain
			// default.
			if (presetInteractionMode == 0) {
				// no preset mode found
			} else {
				if(presetInteractionMode != fDefaultPermission){
					// Prefer the preset mode to the domain default
					fDefaultPermission = presetInteractionMode;
				}
			}
			
			fHighestPermission = fDomain.getHighestPermissionLevel(permissionName);
			// Highest levels 5 and 1 leave nothing to ask. These flags make addChoiceGroup and
			// saveUserChoices skip the group.
			if (fHighestPermission == 5) {
				// DO NOT SHOW THIS ONE - There is no user question to be asked
				fAllowedPermission = true;
			}
			if (fHighestPermission == 1) { 
				// DO NOT SHOW THIS ONE - There is no user question to be asked
				fDeniedPermission = true;
			}
			fPermissions = new Vector();
			fPermissions.addElement(permissionName);
		}
		
		public boolean addPermission(String permissionName) {
			// Group this permission with other similar permissions
		    // if and only if they have similar default and highest 
		    // security levels
		    
			int defaultPermissionLevel = fDomain.getDefaultPermissionLevel(permissionName);
			int highestPermissionLevel = fDomain.getHighestPermissionLevel(permissionName);
			if (defaultPermissionLevel == fDefaultPermission && highestPermissionLevel == fHighestPermission) {
				fPermissions.addElement(permissionName);	
				return true;
			}
			return false;
		}
		
		void addChoiceGroup(String label) {	
			if (fAllowedPermission || fDeniedPermission) {
				// There will not be a question.  No choice will be shown.
				return;
			}
			
			// The number of choices follows the highest level. Level 4 gives deny, oneshot,
			// session and blanket; level 3 drops blanket; any other level keeps only deny and
			// oneshot.
			String[] setNames = new String[2];
		 
			// Set choices

			if (fHighestPermission == 4) {
				setNames = new String[4];
				setNames[3] = PermissionMsg.getString("interaction_blanket");
				setNames[2] = PermissionMsg.getString("interaction_session");
			} else if (fHighestPermission == 3) {
				setNames = new String[3];
				setNames[2] = PermissionMsg.getString("interaction_session");
			}
			setNames[0] = PermissionMsg.getString("interaction_deny");
			setNames[1] = PermissionMsg.getString("interaction_oneshot");
			
			int setSelection = 0;
			
			// Map Permission Levels to one of the Choices
			if (fDefaultPermission == 4) {
				setSelection = 3;
			} else if (fDefaultPermission == 3) {
				setSelection = 2;
			} else if (fDefaultPermission == 2) {
				setSelection = 1;
			}			
			// The choice the user saved shows again.
			String savedChoice = MidletLoader.getMetadataEntry(fMidletName, "com.ibm.ive.midp.IMIDletPermissions", (String) fPermissions.elementAt(0));
			if (savedChoice != null) {
				setSelection = Integer.parseInt(savedChoice);
			}
			StringItem title = new StringItem(null,label);
			title.setFont(boldFont);
			append(title);
			ChoiceGroup choice = new ChoiceGroup(null, Choice.EXCLUSIVE, setNames, null);
			choice.setSelectedIndex(setSelection,true);
			// This is the form index of the ChoiceGroup, which saveUserChoices reads back. Items
			// must not be inserted or removed before it afterwards.
			fQuestionNumber = append(choice);
		}
	
		public void saveUserChoices() {
			if (fAllowedPermission || fDeniedPermission) {
				return;   // No user interaction occurred here, nothing to get from user
			}
			ChoiceGroup g2 = (ChoiceGroup) get(fQuestionNumber);
			int selectedOption = g2.getSelectedIndex();
		
			// Deny, oneshot, session and blanket are the modes 1 to 4
			int mode = selectedOption + 1;
			// Save the changes
			for (int i = 0; i < fPermissions.size(); ++i) {
				String permissionName = (String) fPermissions.elementAt(i);
				
				// Store the index the user selected for this permission
				
				// See if we need to make an update to the suite pref file
				String cookie = MidletLoader.getMetadataEntry(fMidletName,"com.ibm.ive.midp.IMIDletPermissions",permissionName);
				// The entry is written only when it is missing or differs from the new index, so
				// unchanged entries are not rewritten.
				if (cookie == null || (selectedOption != Integer.parseInt(cookie))) {
					// Not set before or changed since then
					String choice = Integer.toString(selectedOption);
					MidletLoader.setMetadataEntry(fMidletName,"com.ibm.ive.midp.IMIDletPermissions",permissionName,choice);
				} 
				
				// See if we need to alter the security manager state
				int previousMode = MidletLoader.getPermissionMode(fMidletName, permissionName);
				// The mode is set only when it differs from the current one.
				if (mode == previousMode) {
					continue;
				}
				MidletLoader.setPermissionMode(fMidletName, permissionName, mode);
			}
		}	
	}
	
    // If the group splitting didn't work for some reason show one option per message	
	class PermissionsGroupErrorChoice extends PermissionsGroupChoice {
	    PermissionsGroupErrorChoice (String permission) {
	        super();
            init(permission);
            String err = PermissionMsg.getString("permission.interaction.error.txt",fMidletName,permission);
            addChoiceGroup(err);
        }
	}
}
