package javax.microedition.lcdui;

import com.ibm.ive.midp.IMIDletPermissions;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

class UserPermission extends UserPermissionAgent implements IMIDletPermissions {
    private String fMidletVendor;

    UserPermission(String midletVendor) {
	/*
	 * Only bootstrap classes may create this agent, so we check.
	 */
	fMidletVendor = midletVendor;
	
	// fMidletVendor is assigned before the caller check, but construction still fails by throwing.
	if (!VM.callerIsBootstrap()) {
	    throw new SecurityException();
	}
    }

    public int checkPermission(String suiteName, String permissionName, int[] modes, int defaultMode) {
	/*
	 * This function asks the suite metadata if it has a pre-configured answer for the given
	 * permission.  We then map the answer to a permission mode.
	 */
	
	String preferredWholeAnswer = MidletLoader.getMetadataEntry(suiteName, "com.ibm.ive.midp.IMIDletPermissions", permissionName);

	// Stored answers 0 to 3 map to modes 1, 3, 4 and 5. Any other number leaves defaultMode
	// unchanged, and text that is not a number throws NumberFormatException.
	if (preferredWholeAnswer != null) {
	    int preferredAnswer = Integer.parseInt(preferredWholeAnswer);

	    switch (preferredAnswer) {
	    case 0:
		defaultMode = 1; // deny
		break;
	    case 1:
		defaultMode = 3; // grant once
		break;
	    case 2:
		defaultMode = 4; // grant for the session
		break;
	    case 3:
		defaultMode = 5; // blanket
		break;
	    }
	}

	// Deny and blanket are returned without showing a dialog.
	if (defaultMode == 5 || defaultMode == 1) {
	    /*
	     * There's really nothing further to do here.
	     */
	    return defaultMode;
	}
	
	int offset = 0;
	String dialogTitle = "";
	String[] choices;
	if (PermissionMsg.getString("query_allow_interaction_mode").equals("y")) {
	    
	    /*
	     * We have a default offset and title.
	     */
	    
	    dialogTitle = PermissionMsg.getIndirectString("query_" + permissionName,
							  new String[] {
							      suiteName, // {0} suiteName
							  });
	    
	    // choices runs parallel to modes. A mode outside 1 to 6 leaves its entry null. The dialog
	    // starts at the last entry equal to defaultMode, or at 0 if none match.
	    choices = new String[modes.length];
	    
	    /*
	     * Generate dialog choices based on the modes the user wants us to display.  The possibilities are:
	     * 
	     * 1 deny
	     * 2 deny once
	     * 3 grant once
	     * 4 grant for the session
	     * 5 blanket
	     * 6 deny for the session
	     */
	    
	    for (int i = 0; i < modes.length; i++) {
		switch(modes[i]) {
		case 1:
		    choices[i] = PermissionMsg.getString("user_deny");
		    break;
		case 2:
		    choices[i] = PermissionMsg.getString("user_deny_once");
		    break;
		case 3:
		    choices[i] = PermissionMsg.getString("user_grant_once");
		    break;
		case 4:
		    choices[i] = PermissionMsg.getString("user_grant_session");
		    break;
		case 5:
		    choices[i] = PermissionMsg.getString("user_blanket");
		    break;
		case 6:
		    choices[i] = PermissionMsg.getString("user_deny_session");
		    break;
		}
		
		/*
		 * If this was the recommended answer, we must make sure the dialog starts
		 * with it. 
		 */
		
		if (modes[i] == defaultMode)
		    offset = i;
	    }
	} else {
	    
	    /*
	     * Plain yes/no choices
	     */
	    
	    choices = new String[] {
		PermissionMsg.getString("yes"),
		    PermissionMsg.getString("no"),
		    };
	    
	    // "yes" is index 0 and "no" is index 1, so modes is replaced to make yes grant and no
	    // deny. For any other defaultMode, the title stays empty and the caller's modes are used
	    // as they are.
	    if (defaultMode == 4 || defaultMode == 6) {
		dialogTitle = PermissionMsg.getIndirectString("query_session_" + permissionName,
							      new String[] {
								  suiteName, // {0} suiteName
							      });
		modes = new int[] {
		    4,
			6,
			};
	    }
	    
	    if (defaultMode == 2 || defaultMode == 3) {
		dialogTitle = PermissionMsg.getIndirectString("query_oneshot_" + permissionName,
							      new String[] {
								  suiteName, // {0} suiteName
							      });
		modes = new int[] {
		    3,
			2,
			};
	    }
	}
	
	// The chosen index is used directly as an index into modes.
	int realOffset = PermissionDialog.open(dialogTitle, choices, offset);
	return modes[realOffset];
    }
}
