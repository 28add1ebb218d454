/*
 * Groups radio buttons in a vector with an index and a state. getSelectedIndex returns the
 * position of the first selected button, or -1 when none is selected.
 */
package com.game.bubble;

import com.ui.RadioButton;
import java.util.Vector;

public final class SelectionGroup {
	public Vector items = new Vector();
	public int index;
	public int state;

	public SelectionGroup(int index) {
		this.index = index;
	}

	public SelectionGroup(int index, int state) {
		this.index = index;
		this.state = state;
	}

	public final int getSelectedIndex() {
		for (int i = 0; i < this.items.size(); ++i) 
			if(((RadioButton) this.items.elementAt(i)).isSelected() ) 
				return i;

		return -1;
	}
}
