package de.evromex.semanco.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * FlowLayout whose preferred size counts every row the components wrap into
 * within the width of the parent (e.g. the viewport of a scroll pane).
 */
public class WrapLayout extends FlowLayout {

	private static final long serialVersionUID = 1L;

	public WrapLayout(int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	/**
	 * Sums up the rows the components need within the available width
	 * 
	 * @param target
	 *            the container to lay out
	 * @param preferred
	 *            uses the preferred sizes of the components, else the minimum sizes
	 * @return the size of all rows
	 */
	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Container parent = target.getParent();
			int availableWidth = (parent != null) ? parent.getWidth() : target.getWidth();
			if (availableWidth <= 0) {
				availableWidth = Integer.MAX_VALUE;
			}
			Insets insets = target.getInsets();
			int maxRowWidth = availableWidth - insets.left - insets.right - 2 * getHgap();

			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxRowWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + getVgap();
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
			return new Dimension(width + insets.left + insets.right + 2 * getHgap(),
					height + insets.top + insets.bottom + 2 * getVgap());
		}
	}
}
