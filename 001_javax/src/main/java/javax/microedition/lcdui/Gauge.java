/*
 * Holds a gauge's interactive flag, maximum and value, checks each against the rules for
 * interactive and non-interactive gauges, and passes changes to the peer when one is attached. The
 * getters and setters hold Device.gLibraryLock. For a non-interactive gauge whose maximum is
 * INDEFINITE, the value is one of the four state constants 0 to 3 rather than a level; otherwise
 * it is clamped to 0..max.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class Gauge extends Item {
	public static final int CONTINUOUS_IDLE = 0;
    public static final int CONTINUOUS_RUNNING = 2;
    public static final int INCREMENTAL_IDLE = 1;
    public static final int INCREMENTAL_UPDATING = 3;
    public static final int INDEFINITE = -1;
    boolean fInteractive;
    int fMax;
    int fValue;
	GaugePeer fPeer;

	public Gauge(String label, boolean interactive, int max, int initial) {
		super(label);
		fInteractive = interactive;
		if (fInteractive) {
			if (max <= 0) {
				throw new IllegalArgumentException();
			}
		} 
		else {
			if (max <= 0 && max != INDEFINITE) {
				throw new IllegalArgumentException();
			}
			if (max == INDEFINITE) {
				if (initial < CONTINUOUS_IDLE || initial > INCREMENTAL_UPDATING) {
					throw new IllegalArgumentException();
				}
			}
		}
		fMax = max;
		// The test reduces to non-interactive with INDEFINITE max; then the already-checked state
		// is stored as given, otherwise it is clamped: max 10 with initial 15 gives 10, initial -3
		// gives 0.
		if (!fInteractive && (fInteractive || fMax == INDEFINITE)) {
			fValue = initial;
		} else {
			fValue = initial > fMax ? fMax : initial;
			fValue = fValue < 0 ? 0 : fValue;
		}
        if (fPeer != null) {
            fPeer.newMaxValue(fMax);
        }
        if (fPeer != null) {
            fPeer.newValue(fValue);
        }
	}
	public int getMaxValue() {
		synchronized(Device.gLibraryLock) {
			return fMax;
		}
	}
	public int getValue() {
		synchronized(Device.gLibraryLock) {
			return fValue;
		}
	}
	public boolean isInteractive() {
		synchronized(Device.gLibraryLock) {
			return fInteractive;
		}
	}
	public void setMaxValue(int max) {
		synchronized(Device.gLibraryLock) {
			if (fInteractive) {
				if (max <= 0) {
					throw new IllegalArgumentException();
				}
			} 
			else {
				if (max <= 0) {
					if (max != INDEFINITE) {
						throw new IllegalArgumentException();
					}
				}
			}
			// Turning a non-interactive gauge indefinite resets the value to CONTINUOUS_IDLE;
			// otherwise a value above the new max is lowered, value 8 with max 5 becoming 5. A
			// gauge that stays indefinite keeps its state.
			if (!fInteractive && fMax != INDEFINITE && max == INDEFINITE) {
				fValue = CONTINUOUS_IDLE;
			}
			else if (fInteractive || !fInteractive && max != INDEFINITE) {
				if (fValue > max) {
					fValue = max;
				}
			}
            fMax = max;
            if (fPeer != null) {
                fPeer.newMaxValue(fMax);
            }
		}
	}
	public void setValue(int value) {
		synchronized(Device.gLibraryLock) {
            // Only a non-interactive indefinite gauge takes a state, which must be 0 to 3; every
            // other gauge clamps to 0..fMax.
            if (!fInteractive && (fInteractive || fMax == INDEFINITE)) {
                if (!fInteractive && fMax == INDEFINITE) {
                    if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING) {
                        throw new IllegalArgumentException();
                    }
                    fValue = value;
                }
            } else {
                fValue = value > fMax ? fMax : value;
                fValue = fValue < 0 ? 0 : fValue;
            }
            if (fPeer != null) {
                fPeer.newValue(fValue);
            }
		}
	}

	/**
	 * True only for a non-interactive gauge with no screen, commands, listener or label, no locked
	 * preferred size (both -1) and the default layout.
	 */
	boolean isAlertCompatible() {
		
		if (isInteractive()) {
			return false;
		}
		else if ((getScreen() == null) &&
					((fCommands == null) || (fCommands.size() == 0)) &&
					(fCommandListener == null)
					&& (getLabel() == null &&
					fPreferredHeight == -1 &&
					fPreferredWidth == -1)
					&& (getLayout() == Item.LAYOUT_DEFAULT)) {
			return true;
		}
		else {
			return false;
		}
	}

	int getType() {
		return TYPE_GAUGE;
	}
	
	/**
	 * The inherited alignment is used only when LAYOUT_2 is set; otherwise the gauge aligns left.
	 */
	int getHAlignment()
    {
	    if((fLayout & Item.LAYOUT_2) != 0)
			return super.getHAlignment();
		else
			return Item.LAYOUT_LEFT;
    }
	
	ItemPeer getItemPeer() {
		return fPeer;
	}
}
