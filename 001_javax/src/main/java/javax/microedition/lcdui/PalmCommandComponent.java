package javax.microedition.lcdui;

/**
 * The command buttons of a displayable, in a row along the bottom of the screen.
 */
class PalmCommandComponent extends CommandComponent {
	PalmCommandComponent(DisplayablePeer displayablePeer) {
		super(displayablePeer);
	}
}
