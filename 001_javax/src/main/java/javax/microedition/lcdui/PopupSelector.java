package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Lets the user pick an element of a POPUP choice group in a select box.
 */
class PopupSelector {
	static void selectChoice(ChoiceComponent choice) {
		ChoiceImpl model = choice.fChoice;
		if (model.fStrings == null) {
			return;
		}
		String[] strings = new String[model.fStrings.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = (String) model.fStrings.elementAt(i);
		}
		int selected = model.getSelectedIndex();
		int index = Device.standardSelectBox(choice.fItem.getLabel(), "", strings, selected);
		if (index != selected) {
			choice.toggleSelection(index);
		}
	}
}
