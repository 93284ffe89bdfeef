/*
 * Checks Gauge, ChoiceGroup and Form state rules by direct calls, without running a MIDlet.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The state rules of gauges, choices and forms, without a screen.
 */
public class ItemStateTest {
	@Test
	public void gaugeValuesStayInRange() {
		// An initial value of 15 above the maximum 10 is clamped to 10.
		Gauge gauge = new Gauge("G", true, 10, 15);
		assertEquals(10, gauge.getValue());
		gauge.setValue(-3);
		assertEquals(0, gauge.getValue());
		gauge.setValue(8);
		// Lowering the maximum to 5 pulls the value 8 down to 5.
		gauge.setMaxValue(5);
		assertEquals(5, gauge.getValue());

		Gauge busy = new Gauge(null, false, 20, 7);
		busy.setMaxValue(Gauge.INDEFINITE);
		// Turning a gauge indefinite replaces its value with CONTINUOUS_IDLE.
		assertEquals(Gauge.CONTINUOUS_IDLE, busy.getValue());
		busy.setValue(Gauge.INCREMENTAL_UPDATING);
		assertEquals(Gauge.INCREMENTAL_UPDATING, busy.getValue());
	}

	@Test(expected = IllegalArgumentException.class)
	public void indefiniteGaugeTakesOnlyItsStates() {
		new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_IDLE).setValue(4);
	}

	@Test
	public void singleChoicesKeepOneSelection() {
		ChoiceGroup group = new ChoiceGroup("E", Choice.EXCLUSIVE, new String[] {"a", "b", "c"}, null);
		assertEquals(0, group.getSelectedIndex());
		group.setSelectedIndex(2, false);
		// Deselecting in an exclusive group is ignored, so the selection stays 0.
		assertEquals(0, group.getSelectedIndex());
		group.setSelectedIndex(2, true);
		group.insert(0, "z", null);
		// Inserting at 0 shifts the selected "c" from index 2 to 3.
		assertEquals(3, group.getSelectedIndex());
		group.delete(3);
		// Deleting the selected element moves the selection to 0.
		assertEquals(0, group.getSelectedIndex());
		group.deleteAll();
		assertEquals(-1, group.getSelectedIndex());

		ChoiceGroup multiple = new ChoiceGroup("M", Choice.MULTIPLE, new String[] {"x", "y"}, null);
		multiple.setSelectedFlags(new boolean[] {false, true});
		boolean[] flags = new boolean[2];
		assertEquals(1, multiple.getSelectedFlags(flags));
		assertTrue(flags[1] && !flags[0]);
		// A MULTIPLE group has no single selection, so getSelectedIndex answers -1.
		assertEquals(-1, multiple.getSelectedIndex());
	}

	@Test
	public void emptyPopupStaysEmptyUntilAppended() {
		ChoiceGroup popup = new ChoiceGroup("P", Choice.POPUP, new String[0], null);
		assertEquals(0, popup.size());
		assertEquals(-1, popup.getSelectedIndex());
		popup.append("first", null);
		assertEquals(0, popup.getSelectedIndex());
		assertTrue(popup.isSelected(0));
	}

	@Test
	public void anItemAFormRefusesStaysFree() {
		Form form = new Form(null);
		StringItem item = new StringItem(null, "a");
		try {
			// Index 1 is out of range for an empty form. The failed insert must leave the item
			// unowned, or the append below would be refused.
			form.insert(1, item);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		form.append(item);
		assertEquals(item, form.get(0));
	}
}
